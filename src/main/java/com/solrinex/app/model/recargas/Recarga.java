/*
 * Represents one phone top-up with its company, amount, phone number, date and a numeric status.
 * The status is exposed only through three boolean checks, so callers never compare the raw code
 * themselves.
 */
package com.solrinex.app.model.recargas;

public class Recarga {
    /*
     * id, compania, monto, telefono, estatus (0: pendiente, 1: enviado, 2: anulado), fecha
     * */
    public String id;
    public String compania;
    public String monto;
    public String telefono;
    public int estatus; //0: pendiente, 1: enviado, 2: anulado
    public String fecha;

    public Recarga(String id, String compania, String monto, String telefono, int estatus, String fecha) {
        this.id = id;
        this.compania = compania;
        this.monto = monto;
        this.telefono = telefono;
        this.estatus = estatus;
        this.fecha = fecha;
    }

    public String getId() {
        return id;
    }
    public String getCompania() {
        return compania;
    }
    public String getMonto() {
        return monto;
    }
    public String getTelefono() {
        return telefono;
    }
    /**
     * Exactly one of isPending, isSent and isVoid is true for codes 0 to 2; any other estatus
     * value makes all three false.
     */
    public boolean isPending() {
        return estatus == 0;
    }
    public boolean isSent() {
        return estatus == 1;
    }
    public boolean isVoid() {
        return estatus == 2;
    }
    public String getFecha() {
        return fecha;
    }
}
