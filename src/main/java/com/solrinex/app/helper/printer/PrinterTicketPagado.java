/*
 * Prints a receipt for a prize that has already been paid, through the static Printer command
 * buffer. The constructor takes date, ticket number, code and prize from a JSON object. print()
 * resets the buffer, adds the header, the winner and paid labels and the amount, then sends it. If
 * Printer.isReady() is false, nothing is queued.
 */
package com.solrinex.app.helper.printer;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterTicketPagado
{
    public String ticket_codigo;
    public String ticket_numero;
    public String fecha;
    public String premio;

    public PrinterTicketPagado(JSONObject ticket)
    {
        // On a missing key, the fields read before it keep their values and the rest stay null.
        try {
            this.fecha          = ticket.getString("fecha");
            this.ticket_numero  = ticket.getString("ticket");
            this.ticket_codigo  = ticket.getString("codigo");
            this.premio         = ticket.getString("premio");
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    public void print()
    {
        if (!Printer.isReady()) {
            return;
        }

        Printer.reset();
        header();
        Printer.linefeed();

        labelTipoGanador();
        labelTipoPagado();
        Printer.linefeed();
        montoPremio();

        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.print();
    }

    public final void header()
    {
        Printer.center();
        Printer.font_h();
        Printer.underline_1dot_on();
        Printer.addLine(String.format("%s", Empresa.getNombre()));
        Printer.underline_off();

        Printer.center();
        Printer.font_a();
        Printer.addLine(String.format("%s", Empresa.getEslogan()));

        Printer.left();
        // The phone line is printed only when the company setting is below 2.
        if (Empresa.getUseVenTel() < 2) {
            Printer.addLine(String.format("%s", Co.get(R.string.str_tel) + ": " + Empresa.getTelefono()));
        }
        Printer.addLine(String.format("%s", Co.get(R.string.str_vendedor) + ": " + Vendedor.getNombre()));
        Printer.addLine(String.format("%s", Co.get(R.string.str_fecha) + ": " + this.fecha));

        Printer.linefeed();
        // The label is padded to 11 characters so the values line up under each other.
        Printer.addLine(String.format("%-11s %-10s", Co.get(R.string.str_ticket_no), this.ticket_numero));
        Printer.addLine(String.format("%-11s %-10s", Co.get(R.string.str_code) + ": ", this.ticket_codigo));
        Printer.linefeed();
    }

    public void labelTipoGanador()
    {
        Printer.font_a();
        Printer.center();
        Printer.addLine(String.format("%s\n", Co.get(R.string.str_ticket_ganador)));
    }

    public static void labelTipoPagado()
    {
        Printer.font_a();
        Printer.center();
        Printer.addLine(String.format("%s\n", Co.get(R.string.str_ticket_pagado)));
    }

    public void montoPremio()
    {
        Printer.font_a();
        Printer.center();
        // The prize string is printed exactly as received from the JSON, after a literal "$".
        Printer.addLine(String.format("%s\n", Co.get(R.string.str_monto) + ": $" + this.premio));
    }
}
