/*
 * Prints a list of winning tickets for a date range with the static Printer buffer. The list holds
 * a title, the range, and then one row per ticket.
 */
package com.solrinex.app.helper.printer;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.model.cuadre.CuadreTicket;

import java.util.List;

public class PrinterTicketsGanadores
{
    public String fecha_hasta;
    public String fecha_desde;
    public List tickets;

    public PrinterTicketsGanadores(String fecha_desde, String fecha_hasta, List tickets)
    {
        this.fecha_desde  = fecha_desde;
        this.fecha_hasta  = fecha_hasta;
        this.tickets      = tickets;
    }

    public void print()
    {
        CuadreTicket tk;
        String fecha;

        Printer.reset();
        Printer.linefeed();
        Printer.linefeed();
        Printer.font_a();
        Printer.center();
        Printer.addLine(String.format("%s\n", Co.get(R.string.ticketes_ganadores_m)));
        Printer.addLine(String.format("%s\n", this.fecha_desde + " - " + this.fecha_hasta));
        Printer.linefeed();

        Printer.left();
        for (int i = 0; i < this.tickets.size(); i++) {
            // Every element must be a CuadreTicket. Any other type fails this cast.
            tk = (CuadreTicket)this.tickets.get(i);
            fecha = "";
            // Only a value with exactly one "/" gives a third column, its part after the slash.
            // For example, "A/B" prints "B", while "A/B/C" or a value without a slash prints
            // nothing there.
            if (tk.getFecha().split("/").length == 2) {
                fecha = tk.getFecha().split("/")[1];
            }
            // Each row has a 12-character left-aligned code, a 6-character right-aligned value and
            // a 12-character right-aligned date part.
            Printer.addLine(String.format("%-12s %6s %12s\n", tk.getCodigo(), tk.getValor(), fecha));
        }

        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.print();
    }
}
