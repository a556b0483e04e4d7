/*
 * Prints an end-of-period summary report from static data. The header comes from Empresa, Vendedor
 * and ReporteData, followed by a summary block whose rows depend on ReporteData.has_recargas, then
 * an emphasized result line. The class holds no state of its own and reads the ReporteData fields
 * at print time, so they must be filled before print() is called.
 */
package com.solrinex.app.helper.printer;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.holder.ReporteData;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;

public class PrinterReporte {


    public PrinterReporte() {

    }

    public void print() {
        // Returns without sending anything when Printer.isReady() reports false, so no partial
        // report is started.
        if (!Printer.isReady()) return;

        Printer.reset();

        Printer.center();
        Printer.font_h();
        Printer.underline_1dot_on();
        Printer.addLine(String.format("%s", Empresa.getNombre()));
        Printer.underline_off();

        Printer.font_a();
        Printer.addLine(String.format("%s\n", Empresa.getEslogan()));
        Printer.addLine(String.format("%s", Co.get(R.string.str_tel) + ": " + Empresa.getTelefono()));
        Printer.addLine(String.format("%s", ReporteData.fecha));
        Printer.addLine(String.format("%s", Co.get(R.string.str_vendedor) + ": " + Vendedor.m().getNombre()));
        Printer.linefeed();

        Printer.center();
        Printer.addLine(String.format("%s", "----------------------------"));
        Printer.linefeed();

        Printer.center();
        Printer.emphasized_on();
        Printer.addLine(String.format("%s", Co.get(R.string.str_resumen)));
        Printer.emphasized_off();
        // Summary rows use "%18s %12s": the label is right-aligned in 18 columns and the value
        // right-aligned in 12, 31 columns in all, so the values line up on their right edge.
        Printer.left();

        // With top-ups, the block lists top-ups, sales, prizes and two separate commissions.
        // Without them, it shows sales, prizes and a single commission row that prints
        // comision_ventas.
        if (ReporteData.has_recargas) {
            Printer.addLine(String.format("%18s %12s",
                    Co.get(R.string.str_recargas) + ":",
                    ReporteData.recargas));
            Printer.addLine(String.format("%18s %12s",
                    Co.get(R.string.str_ventas) + ":",
                    ReporteData.ventas));
            Printer.addLine(String.format("%18s %12s",
                    Co.get(R.string.str_premios) + ":",
                    ReporteData.premios));
            Printer.addLine(String.format("%18s %12s",
                    Co.get(R.string.cuadre_comision_ventas) + ":",
                    ReporteData.comision_ventas));
            Printer.addLine(String.format("%18s %12s",
                    Co.get(R.string.cuadre_comision_recargas) + ":",
                    ReporteData.comision_recargas));

        } else {
            Printer.addLine(String.format("%18s %12s",
                    Co.get(R.string.str_ventas) + ":",
                    ReporteData.ventas));
            Printer.addLine(String.format("%18s %12s",
                    Co.get(R.string.str_premios) + ":",
                    ReporteData.premios));
            Printer.addLine(String.format("%18s %12s",
                    Co.get(R.string.str_comision) + ":",
                    ReporteData.comision_ventas));
        }

        // The result row is printed in both cases, between emphasis on and off, so only that row
        // is emphasized.
        Printer.emphasized_on();
        Printer.addLine(String.format("%18s %12s",
                Co.get(R.string.cuadre_resultado) + ":",
                ReporteData.resultado));
        Printer.emphasized_off();

        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();


        Printer.print();
    }
}
