/*
 * Holds one prize entry of a settlement report as a date and an amount, both kept as strings.
 */
package com.solrinex.app.model.cuadre;

public class CuadrePremio {

    public String fecha;
    public String valor;

    public CuadrePremio(String fecha, String valor) {
        this.fecha = fecha;
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
    public String getFecha() {
        return fecha;
    }
}
