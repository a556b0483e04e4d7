/*
 * Prints the lottery draw results for one day. The constructor stores the date and the list, and
 * print() writes a centered title and date, then one left-aligned row per draw.
 */
package com.solrinex.app.helper.printer;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.model.sorteos.Sorteo;

import java.util.List;

public class PrinterSorteos {

    public String fecha;
    public List sorteos;

    public PrinterSorteos(String dia, List sorteos) {
        this.fecha = dia;
        this.sorteos = sorteos;
    }

    public void print() {

        Printer.reset();
        Printer.linefeed();
        Printer.linefeed();

        Printer.font_a();
        Printer.center();
        Printer.addLine(String.format("%s\n", Co.get(R.string.sorteos_resultado_loterias)));
        Printer.addLine(String.format("%s\n", Co.get(R.string.str_fecha) + ": " + this.fecha));
        Printer.linefeed();

        Printer.left();

        // Every element of the raw list must be a Sorteo, or the cast in this loop throws
        // ClassCastException. Each row starts with two blank columns, then a 12-column lottery
        // name and three 4-column results.
        for (Sorteo sorteo : (List<Sorteo>) this.sorteos) {
            Printer.addLine(String.format("%2s %-12s %-4s %-4s %-4s\n", "", sorteo.getLoteria(), sorteo.getPrimera(), sorteo.getSegunda(), sorteo.getTercera()));
        }

        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();

        Printer.print();
    }
}
