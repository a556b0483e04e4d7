/*
 * Describes one play type: its code, short label, full name and whether it is enabled.
 */
package com.solrinex.app.model.venta;

public class Combinacion {

    public String combinacion; // S, N, MA, TR, PL etc...

    public String abreviado;

    public String nombre;

    public int estatus; // 1: activa

    public Combinacion(String combinacion, String abreviado, String nombre, int estatus) {
        this.combinacion = combinacion;
        this.abreviado = abreviado;
        this.nombre = nombre;
        this.estatus = estatus;
    }

    public String getAbreviado() {
        return abreviado;
    }

    /**
     * Only the status value 1 counts as active; every other value counts as inactive.
     */
    public boolean isActive() {
        return estatus == 1;
    }

}
