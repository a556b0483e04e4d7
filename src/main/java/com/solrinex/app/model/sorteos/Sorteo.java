/*
 * Holds the winning numbers of one draw, first through third, together with the name of the
 * lottery they belong to.
 */
package com.solrinex.app.model.sorteos;

import com.solrinex.app.helper.venta.Loterias;

public class Sorteo {

    public String loteria;
    public String primera;
    public String segunda;
    public String tercera;

    public Sorteo(String loteria, String primera, String segunda, String tercera) {
        // The constructor argument is a lottery id resolved through Loterias, so the stored field
        // and getLoteria hold the display name, not the id.
        this.loteria = Loterias.get(loteria).getNombre();
        this.primera = primera;
        this.segunda = segunda;
        this.tercera = tercera;
    }
    public String getLoteria() {
        return loteria;
    }
    public String getPrimera() {
        return primera;
    }
    public String getSegunda() {
        return segunda;
    }
    public String getTercera() {
        return tercera;
    }
}
