/*
 * Describes one lottery: its id, number format, names, daily opening and closing times in 24-hour
 * "HH:mm" text, and an enabled flag. The format string drives the boolean format checks used
 * elsewhere to lay out numbers. isOpen compares zero-padded times as strings against the current
 * time taken from Time.getHHMM.
 */
package com.solrinex.app.model.venta;

import com.solrinex.app.helper.Notify;
import com.solrinex.app.util.StringUtils;
import com.solrinex.app.util.Time;

public class Loteria {

    public String id;

    public String formato; // "americana", "dominicana", "cash3", "play4", "borlette"

    public String nombre; // Nombre completo

    public String abreviado; // Nombre abreviado

    public String apertura; // Hora de apertura en formato 24 hr

    public String cierre; // Hora de cierre en formato 24 hr

    public int estatus; // 1: habilitado

    public Loteria(String id, String formato, String abreviado, String nombre, String apertura, String cierre, int estatus) {
        this.id = id;
        this.formato = formato;
        this.abreviado = abreviado;
        this.nombre = nombre;
        // Both times are trimmed so the length check in the getters sees only the digits and
        // colon; a null time throws here.
        this.apertura = apertura.trim();
        this.cierre = cierre.trim();
        this.estatus = estatus;

        // An id containing letters raises a Notify error, but the object is still constructed with
        // that id.
        if (StringUtils.containsLetters(this.id)) {
            Notify.error("Loter\u00c3\u00ada no v\u00c3\u00a1lida (01)");
        }
    }

    public String getId() {
        return id;
    }

    public String getFormato() {
        return formato;
    }

    public String getNombre() {
        return nombre;
    }

    public String getAbreviado() {
        return this.abreviado;
    }

    public String getApertura() {
        // Any length other than 5 gets one leading zero, e.g. "9:00" becomes "09:00". This padding
        // makes the string comparison in isOpen order times correctly.
        return apertura.length() == 5 ? apertura : "0" + apertura;
    }

    public String getCierre() {
        return cierre.length() == 5 ? cierre : "0" + cierre;
    }

    public boolean isDominicana() { return "dominicana".equals(this.formato); }

    public boolean isCash3() { return "cash3".equals(this.formato); }

    public boolean isPlay4() { return "play4".equals(this.formato); }

    public boolean isBorlette() { return "borlette".equals(this.formato); }

    public boolean isAmericana() { return "americana".equals(this.formato); }

    public boolean isEnabled() { return estatus == 1; }

    public boolean isOpen() {
        if (!this.isEnabled()) {
            return false;
        }

        String hora_actual = Time.getHHMM(); // "16:20"
        String hora_apertura = this.getApertura();
        String hora_cierre = this.getCierre();

        // Both bounds are strict. With apertura "08:00" and cierre "20:00", a current time of
        // "08:00" or "20:00" counts as closed and "08:01" counts as open. When cierre sorts before
        // apertura, no time satisfies both tests.
        return (hora_actual.compareTo(hora_apertura) > 0 && hora_actual.compareTo(hora_cierre) < 0);
    }

}
