/*
 * Holds one day's row of a settlement report: date, sales, prizes and balance. All four are plain
 * strings, and nothing here derives the balance from sales and prizes, so the balance holds
 * whatever the caller passed.
 */
package com.solrinex.app.model.cuadre;

public class CuadreVentaDia {
    public String fecha;
    public String venta;
    public String premio;
    public String balance;

    public CuadreVentaDia(String fecha, String venta, String premio, String balance) {
        this.fecha = fecha;
        this.venta = venta;
        this.premio = premio;
        this.balance = balance;
    }

    public String getFecha() {
        return fecha;
    }
    public String getVenta() {
        return venta;
    }
    public String getPremio() {
        return premio;
    }
    public String getBalance() {
        return balance;
    }

}
