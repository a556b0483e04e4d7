/*
 * Builds and prints a lottery sale ticket. The constructor parses the "data" object of a JSON
 * response into totals, a list of Jugada and a map of lottery legend lines, and records the
 * configured printer. print() then calls the section methods in a fixed order (header, lottery
 * legend, column headings, plays, total, footer lines, QR code) before Printer.print(). Column
 * widths switch between a 48-column layout for "80mm" printers and a 31-column layout otherwise.
 */
package com.solrinex.app.helper.printer;

import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.model.Device;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.model.venta.Jugada;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterTicket {

    public String fecha;
    public String ticket_numero;
    public String ticket_codigo;
    public String ticket_barcode;
    /**
     * Keyed by lottery abbreviation, with the printable line "abbreviation -> name" as the value,
     * so a lottery used by several plays appears only once.
     */
    public Map loterias_head;
    public List jugadas;
    public int total_jugadas;
    public String total_valor;
    public String printer_mac;
    public String printer_tipo;

    public PrinterTicket(JSONObject dato) {
        // The list and the map are created before parsing, so they are never null, even when the
        // JSON fails to parse.
        this.jugadas = new ArrayList();
        this.loterias_head = new HashMap();

        try {
            JSONObject newD = dato.getJSONObject("data");
            this.fecha = newD.getString("fecha");
            this.ticket_numero = newD.getString("ticket");
            this.ticket_codigo = newD.getString("codigo");
            this.ticket_barcode = newD.getString("barcode");
            this.total_jugadas = newD.getInt("tjugadas");
            this.total_valor = StringUtils.formatDouble(newD.getDouble("tmonto"));
            JSONArray jugadas = newD.getJSONArray("jugadas");

            for (int i = 0; i < jugadas.length(); i++) {
                JSONObject jugadasJSONObject = jugadas.getJSONObject(i);
                this.jugadas.add(new Jugada(jugadasJSONObject.getString("numero"), jugadasJSONObject.getString("loteria"), jugadasJSONObject.getString("valor"), jugadasJSONObject.getString("jugstr")));
            }

            // A play's loteria field may hold several codes separated by commas. Each code is
            // looked up through Loterias.get and put into the legend map, and a repeated code
            // overwrites the same key.
            for (Object objJugada : this.jugadas) {
                Jugada jugada = ((Jugada) objJugada);
                String[] lots = jugada.getLoteria().split(",");
                for (int i = 0; i < lots.length; i++) {
                    loterias_head.put(Loterias.get(lots[i]).getAbreviado(), Loterias.get(lots[i]).getAbreviado() + " -> " + Loterias.get(lots[i]).getNombre());
                }
            }

            // These two assignments come after all the parsing, so they stay null when any earlier
            // key is missing.
            this.printer_mac = App.getPrinter();
            this.printer_tipo = App.getPrinterTipo();
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }

    }


    /**
     * The call order is the order of the sections on paper. Each text section sets its own font
     * and alignment before adding lines.
     */
    public void print() {
        if (Device.isTypeUnknown()) Printer.isReady();
        Printer.reset();
        header();
        labelLoterias();
        Printer.linefeed();
        jugadasHeader();
        jugadas();
        footer();
        pie();
        qrcode();
        Printer.linefeed();
        Printer.linefeed();
        Printer.print();
    }

    public final void header() {

        Printer.printLogo();
        Printer.linefeed();

        Printer.center();
        Printer.font_h();
        Printer.underline_1dot_on();
        Printer.addLine(String.format("%s", Empresa.getNombre()));
        Printer.underline_off();

        Printer.center();
        Printer.font_a();
        Printer.addLine(String.format("%s", Empresa.getEslogan()));


        Printer.left();
        // The telephone line is printed only when Empresa.getUseVenTel() is below 2. Devices of
        // unknown type get an extra blank line before it.
        if (Empresa.getUseVenTel() < 2) {
            if (Device.isTypeUnknown()) Printer.linefeed();
            Printer.addLine(String.format("%s", Co.get(R.string.str_tel) + ": " + Empresa.getTelefono()));
        }

        if (Empresa.isVendedorInTicket())
            Printer.addLine(String.format("%s", Co.get(R.string.str_vendedor) + ": " + Vendedor.getNombre()));

        Printer.left();

        Printer.addLine(String.format("%s", Co.get(R.string.str_fecha) + ": " + this.fecha));
        Printer.linefeed();

        Printer.addLine(String.format("%s", Co.get(R.string.str_ticket) + ": " + this.ticket_numero + " - Cod: " + this.ticket_codigo));
        Printer.linefeed();

        Printer.center();
        Printer.addLine(String.format("%s", Co.get(R.string.tickete_venta_loteria)));
    }

    public final void labelLoterias() {
        Printer.font_a();
        Printer.left();
        // The lines come from a HashMap's values, so they print in the map's iteration order, not
        // in the order of the plays.
        Iterator it = this.loterias_head.values().iterator();
        String obj;
        while (it.hasNext()) {
            obj = (String) it.next();
            Printer.addLine(String.format("%s", obj));
        }
    }

    public final void jugadasHeader() {

        Printer.font_a();
        Printer.left();

        // The 80mm heading totals 8+1+12+1+15+1+10 = 48 columns and the other layout
        // 2+1+9+1+10+1+7 = 31, matching the dash rule under each. Widths are minimums, so a longer
        // text pushes the later columns right.
        if ("80mm".equals(App.getPrinterTipo())) {
            Printer.addLine(String.format("%-8s %-12s %-15s %10s",
                    "PR",
                    Co.get(R.string.str_numeros),
                    Co.get(R.string.str_loterias),
                    Co.get(R.string.str_valor)));
            Printer.addLine(String.format("%s", "------------------------------------------------"));
        } else {
            Printer.addLine(String.format("%-2s %-9s %-10s %7s",
                    "PR", Co.get(R.string.str_numeros), Co.get(R.string.str_loterias), Co.get(R.string.str_valor)));
            Printer.addLine(String.format("%s", "-------------------------------"));
        }
    }

    public void jugadas() {

        Printer.font_h();
        Printer.left();

        for (Object object : this.jugadas) {
            Jugada jugada = (Jugada) object;

            // On 80mm, the rows narrow the lottery column to 13 and widen the value to 12, so the
            // value still ends at column 48 under the heading. The value is prefixed with a dollar
            // sign.
            if ("80mm".equals(App.getPrinterTipo())) {
                Printer.addLine(String.format("%-8s %-12s %-13s %12s",
                        jugada.getJugstr(), jugada.getNumero2(), jugada.getLoteriasAbreviado(), "$" + jugada.getValor()));
            } else {
                Printer.addLine(String.format("%-2s %-9s %-10s %7s",
                        jugada.getJugstr(), jugada.getNumero2(), jugada.getLoteriasAbreviado(), "$" + jugada.getValor()));
            }
        }
    }

    public void footer() {

        Printer.left();
        Printer.font_a();

        String tj = String.valueOf(this.total_jugadas);

        // The layout here comes from printer_tipo, captured in the constructor, while the heading
        // and rows ask App.getPrinterTipo() at print time. If parsing failed, printer_tipo is null
        // and this block uses the 31-column layout.
        if ("80mm".equals(this.printer_tipo)) {
            Printer.addLine(String.format("%s", "------------------------------------------------"));
            Printer.font_h();
            // The play count is left-padded with zeros to three digits: 7 becomes "00" + "7" =
            // "007", and 42 becomes "042". The count must have at most three digits, or substring
            // throws.
            Printer.addLine(String.format("%-20s %-16s %10s",
                    Co.get(R.string.str_total) + ":",
                    "000".substring(tj.length()) + tj, "$" + this.total_valor));
        } else {
            Printer.addLine(String.format("%s", "-------------------------------"));
            Printer.font_h();
            Printer.addLine(String.format("%-12s %-10s %7s",
                    Co.get(R.string.str_total) + ":",
                    "000".substring(tj.length()) + tj, "$" + this.total_valor));
        }

        Printer.linefeed();
    }

    public void pie() {

        Printer.font_a();
        Printer.center();

        // Each of the three configured footer lines is added only when it is non-empty.
        if (!Empresa.getTicketPie1().isEmpty())
            Printer.addLine(String.format("%s", Empresa.getTicketPie1()));
        if (!Empresa.getTicketPie2().isEmpty())
            Printer.addLine(String.format("%s", Empresa.getTicketPie2()));
        if (!Empresa.getTicketPie3().isEmpty())
            Printer.addLine(String.format("%s", Empresa.getTicketPie3()));
    }

    public void qrcode() {
        // The QR code encodes ticket_barcode, not ticket_codigo.
        Printer.qrCode(this.ticket_barcode);
    }

}
