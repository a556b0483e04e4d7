package com.solrinex.app.model.cuadre;

/**
 * Debt payment entry for a settlement report; amount and date are kept as text, with no parsing.
 */
public class CuadrePagoDeuda {

    public String valor;
    public String fecha;

    public CuadrePagoDeuda(String valor, String fecha) {
        this.valor = valor;
        this.fecha = fecha;
    }

    public String getValor() {
        return valor;
    }
    public String getFecha() {
        return fecha;
    }
}
