/*
 * Holds a per-lottery summary line of a settlement report: sales, commission, prizes and balance,
 * each as an unparsed string, tagged with the lottery it belongs to.
 */
package com.solrinex.app.model.cuadre;

public class ResumenLoteria {
    public String venta;
    public String comision;
    public String premios;
    public String balance;
    public String loteria;

    /**
     * The lottery comes first in the argument list even though it is declared last among the
     * fields; the remaining arguments follow the field order venta, comision, premios, balance.
     */
    public ResumenLoteria(String loteria, String venta, String comision, String premios, String balancce) {
        this.loteria = loteria;
        this.venta = venta;
        this.comision = comision;
        this.premios = premios;
        this.balance = balancce;
    }

    public String getVenta() {
        return venta;
    }
    public String getComision() {
        return comision;
    }
    public String getPremios() {
        return premios;
    }
    public String getBalance() {
        return balance;
    }
    public String getLoteria() {
        return loteria;
    }
}
