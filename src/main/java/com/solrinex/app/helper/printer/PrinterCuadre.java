package com.solrinex.app.helper.printer;

import com.solrinex.app.R;
import com.solrinex.app.helper.Co;
import com.solrinex.app.holder.CuadreData;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;

/**
 * Prints the last cuadre or balance (the static CuadreData) in the order the screen shows it; the
 * has_* flags leave out the rows the screen hides.
 */
public class PrinterCuadre {

    public PrinterCuadre() {

    }

    public void print() {
        if (!Printer.isReady()) return;

        Printer.reset();

        Printer.center();
        Printer.font_h();
        Printer.underline_1dot_on();
        Printer.addLine(String.format("%s", Empresa.getNombre()));
        Printer.underline_off();

        Printer.font_a();
        Printer.addLine(String.format("%s\n", Empresa.getEslogan()));
        Printer.addLine(String.format("%s", Co.get(R.string.str_cuadre)));
        Printer.addLine(String.format("%s", CuadreData.fecha));
        Printer.addLine(String.format("%s", Co.get(R.string.str_vendedor) + ": " + Vendedor.m().getNombre()));
        Printer.linefeed();

        Printer.center();
        Printer.addLine(String.format("%s", "----------------------------"));
        Printer.left();

        // Label right-aligned in 18 columns and amount in 12, as in PrinterReporte.
        if (CuadreData.has_reargas) line(R.string.str_recargas, CuadreData.recargas);
        line(R.string.str_ventas, CuadreData.ventas);
        line(R.string.str_premios, CuadreData.premios);
        line(R.string.cuadre_resultado, CuadreData.resultado);
        if (CuadreData.has_pagos_premios) line(R.string.cuadre_pagos_premios, CuadreData.pagos_premios);
        if (CuadreData.has_prestamos) line(R.string.cuadre_prestamos, CuadreData.prestamos);
        line(R.string.cuadre_deuda_anterior, CuadreData.deuda_anterior);
        line(R.string.str_sub_total, CuadreData.subtotal);
        if (CuadreData.has_comision_ventas) line(R.string.cuadre_comision_ventas, CuadreData.comision_ventas);
        if (CuadreData.has_comision_recargas) line(R.string.cuadre_comision_recargas, CuadreData.comision_recargas);
        if (CuadreData.has_pagos_deudas) line(R.string.cuadre_pagos_deudas, CuadreData.pagos_deudas);

        Printer.emphasized_on();
        line(R.string.str_balance, CuadreData.balance);
        Printer.emphasized_off();
        line(R.string.cuadre_balance_fecha, "$" + CuadreData.balance_fecha);

        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();
        Printer.linefeed();

        Printer.print();
    }

    public final void line(int label, String value) {
        Printer.addLine(String.format("%18s %12s", Co.get(label) + ":", value));
    }
}
