/*
 * Holds one sold ticket as raw strings and turns some of them into display values on read. The
 * delivery type code is mapped to a channel word, the stored timestamp is reformatted through Time
 * in the configured time zone, and the status text decides whether the ticket won.
 */
package com.solrinex.app.model.tickets;

import com.solrinex.app.util.Time;

public class Ticket {
    public String id;
    public String type;
    public String ticket;
    public String codigo;
    public String fecha;
    public String monto;
    public String estatus;
    public String contacto;
    public String premio;

    public Ticket(String id, String type, String ticket, String codigo, String fecha, String monto, String estatus, String contacto, String premio) {
        this.id = id;
        this.type = type;
        this.ticket = ticket;
        this.codigo = codigo;
        this.fecha = fecha;
        this.monto = monto;
        this.estatus = estatus;
        this.contacto = contacto;
        this.premio = premio;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        // Code "3" maps to "none" and "1" maps to "whatsapp"; every other value, including null,
        // maps to "printer".
        return "3".equals(type) ? "none" : ("1".equals(type) ? "whatsapp" : "printer");
    }

    public String getTicket() {
        return ticket;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getFecha() {
        // fecha must be in "yyyy-MM-dd HH:mm:ss", the pattern Time.dateToFecha parses with. The
        // result is lowercased so the AM/PM marker reads "am" or "pm".
        return Time.dateToFecha(fecha, "dd/MM/yyyy h:mm a").toLowerCase();
    }

    public String getHora() {
        return Time.dateToFecha(fecha, "h:mm a").toLowerCase();
    }

    public String getMonto() {
        return monto;
    }

    public String getEstatus() {
        return estatus;
    }

    public String getContacto() {
        return contacto;
    }

    public boolean isPremiado() {
        // The comparison is exact and case-sensitive; estatus must not be null here.
        return  estatus.equals("Ganador");
    }

    public String getPremio() {
        return premio;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }
}
