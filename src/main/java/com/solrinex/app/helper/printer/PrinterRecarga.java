/*
 * Builds and prints a receipt for a phone top-up. The constructor copies five string fields out of
 * a JSON object, and print() sends a fixed sequence of layout commands and lines to the static
 * Printer, ending with Printer.print(). The object must be constructed first, since print() only
 * reads the fields the constructor filled.
 */
package com.solrinex.app.helper.printer;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterRecarga {

    public String company;
    public String telefono;
    public String monto;
    public String idTransaction;
    public String fecha;

    /**
     * Reads the keys in this order. If one is missing, getString throws and the trace is logged,
     * so that field and every later one stay null; print() then formats each of them as the text
     * null.
     */
    public PrinterRecarga(JSONObject data) {
        try {
            this.company = data.getString("company");
            this.telefono = data.getString("telefono");
            this.monto = data.getString("monto");
            this.idTransaction = data.getString("id_transaccion");
            this.fecha = data.getString("fecha");
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    public void print() {

        Printer.reset();
        Printer.center();
        Printer.font_h();
        Printer.underline_1dot_on();
        Printer.addLine(String.format("%s", Empresa.getNombre()));
        Printer.underline_off();
        Printer.linefeed();
        Printer.font_a();
        Printer.addLine(String.format("%s", this.fecha));
        Printer.linefeed();

        Printer.center();
        Printer.addLine(String.format("%s", "--------------------------------"));
        Printer.addLine(String.format("%s", Co.get(R.string.recargas_recarga_electronica)));
        Printer.addLine(String.format("%s", "--------------------------------"));

        Printer.left();
        // Each detail row right-aligns the label in 18 columns and left-aligns the value in 12,
        // for 31 columns in total. A 6-character label gets 12 leading spaces, and a value longer
        // than 12 characters simply extends the line.
        Printer.addLine(String.format("%18s %-12s", Co.get(R.string.str_recarga) + ":", this.company));
        Printer.addLine(String.format("%18s %-12s", Co.get(R.string.str_telefono) + ":", this.telefono));
        Printer.addLine(String.format("%18s %-12s", Co.get(R.string.str_monto) + ":", this.monto));
        Printer.addLine(String.format("%18s %-12s", Co.get(R.string.str_id) + ":", this.idTransaction));

        Printer.center();
        Printer.addLine(String.format("%s", "--------------------------------"));
        Printer.linefeed();

        Printer.addLine(String.format("%s", Co.get(R.string.recarga_realizada)));

        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.print();

    }

}
