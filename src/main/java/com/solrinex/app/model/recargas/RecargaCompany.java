package com.solrinex.app.model.recargas;

/**
 * A top-up carrier: its key, shown name, logo and the amount sold in the current report.
 */
public class RecargaCompany {

    public String id;
    public String name;
    public int image;
    public int monto = 0;

    public RecargaCompany(String id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public int getImage() {
        return image;
    }
    public int getMonto() {
        return monto;
    }
    public void setMonto(int monto) {
        this.monto = monto;
    }
}
