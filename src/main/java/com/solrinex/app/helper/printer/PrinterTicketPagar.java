/*
 * Prints a prize-payout voucher with the static Printer command buffer. The header is the same as
 * the paid receipt's. It is followed by the winner label, the prize amount and a signature line
 * for the customer to sign. Unlike the paid receipt, print() does not check Printer.isReady()
 * before resetting and sending the buffer. The constructor takes date, ticket number, code and
 * prize from a JSON object and logs a JSONException instead of throwing it.
 */
package com.solrinex.app.helper.printer;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterTicketPagar
{
    public String ticket_codigo;
    public String ticket_numero;
    public String fecha;
    public String premio;

    public PrinterTicketPagar(JSONObject ticket)
    {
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
        Printer.reset();
        header();
        Printer.linefeed();
        labelTipoGanador();
        Printer.linefeed();
        montoPremio();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        // The three line feeds before this leave blank space above the signature rule.
        firmaCliente();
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
        // The phone line is included only when the company setting is below 2.
        if (Empresa.getUseVenTel() < 2) {
            Printer.addLine(String.format("%s", Co.get(R.string.str_tel) + ": " + Empresa.getTelefono()));
        }
        Printer.addLine(String.format("%s", Co.get(R.string.str_vendedor) + ": " + Vendedor.getNombre()));
        Printer.addLine(String.format("%s", Co.get(R.string.str_fecha) + ": " + this.fecha));

        Printer.linefeed();
        // The label is padded to 11 characters and the value to 10, so ticket number and code line
        // up.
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

    public void montoPremio()
    {
        Printer.font_a();
        Printer.center();
        // The prize is printed as the raw string from the JSON, prefixed with "$".
        Printer.addLine(String.format("%s\n", Co.get(R.string.str_monto) + ": $" + premio));
    }

    public void firmaCliente()
    {
        Printer.font_a();
        Printer.center();
        // This dashed rule is the line for the customer's signature, with the caption printed
        // beneath it.
        Printer.addLine(String.format("%s\n", "----------------------"));
        Printer.addLine(String.format("%s\n", Co.get(R.string.str_firma_comprobante)));
    }
}
