/*
 * Holds one ticket line of a settlement report: its code, amount and date. All three are stored as
 * strings, exactly as they are passed to the constructor.
 */
package com.solrinex.app.model.cuadre;

public class CuadreTicket {

    public String codigo;
    public String valor;
    public String fecha;

    public CuadreTicket(String codigo, String valor, String fecha) {
        this.codigo = codigo;
        this.valor = valor;
        this.fecha = fecha;
    }

    public String getValor() {
        return valor;
    }
    public String getCodigo() {
        return codigo;
    }
    public String getFecha() {
        return fecha;
    }
}
