/*
 * Opens the reports page, sets a date range and checks the totals the server returns, both on
 * screen through the fragment's static TextViews and on the printed summary. A second test sets an
 * end date before the start and expects the server's refusal message while the totals stay at
 * zero. SalesDesk holds the app, server and printer for each test, and stop closes it.
 */
package com.solrinex.app.fragment;

import static com.solrinex.app.host.SalesDesk.drawer;
import static com.solrinex.app.host.SalesDesk.printedText;
import static com.solrinex.app.host.SalesDesk.sell;
import static com.solrinex.app.host.SalesDesk.waitFor;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.host.SalesDesk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The report of a date range (drawer "Reportes"): totals the server computes from the seller's sales. */
@RunWith(RobolectricTestRunner.class)
public class ReportesFragmentTest {

    @After
    public void stop() {
        SalesDesk.close();
    }

    /**
     * Looked up on every call because the fragment in fragment_container is whichever one the
     * drawer put there last.
     */
    static ReportesFragment page(Main main) {
        return (ReportesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theReportOfADateRangeShowsTheTotalsAndPrintsThem() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5");
        sell(main, "45", "LEI", "10");
        server.setResult("11", server.today(), "23", "45", "67");

        drawer(main, R.id.menu_reportes);
        // The start goes three days back and the end keeps its default, so today's two sales fall
        // inside the range.
        SalesDesk.pickDate(main, page(main).input_fecha_desde, server.today().minusDays(3));
        shadowOf(main).clickMenuItem(R.id.icon_search);
        // The header shows the two chosen dates joined by " - "; waiting for it shows the answer
        // has been drawn.
        waitFor(main, page(main).input_fecha_desde.getText() + " - " + page(main).input_fecha_hasta.getText());
        // ventas 15, premios 300 (23 first on Nacional: 5 x 60), comision 10%, resultado = 15 - 300 - 1.50
        assertEquals("15.00", ReportesFragment.ventas.getText().toString());
        assertEquals("300.00", ReportesFragment.premios.getText().toString());
        assertEquals("1.50", ReportesFragment.comision_ventas.getText().toString());
        assertEquals("-286.50", ReportesFragment.resultado.getText().toString());
        // The same 1.50 commission, shown with a dollar sign.
        assertEquals("$1.50", ReportesFragment.valor_comision.getText().toString());
        List<String> texts = screenTexts(main);
        // Nacional 5 - 300 - 0.50 = -295.50 and Leidsa 10 - 1.00 = 9.00, each with its own 10%
        // commission.
        assertTrue(texts.toString(), texts.containsAll(List.of("Nacional", "-295.50", "Leidsa", "9.00")));

        shadowOf(main).clickMenuItem(R.id.icon_print);
        idleUntil(() -> printedText().contains("RESUMEN"));
        String printed = printedText();
        assertTrue(printed, printed.contains("           Ventas:        15.00"));
        assertTrue(printed, printed.contains("        Resultado:      -286.50"));
    }

    @Test
    public void aRangeEndingBeforeItStartsGetsTheServersMessage() throws Exception {
        Main main = SalesDesk.open();
        drawer(main, R.id.menu_reportes);
        // The page queries once when it opens; waiting for 0.00 lets that finish before the range
        // is changed.
        waitFor(main, "0.00");

        // Only the end moves, to yesterday, so it falls before the default start and the server
        // refuses the range.
        SalesDesk.pickDate(main, page(main).input_fecha_hasta, server.today().minusDays(1));
        shadowOf(main).clickMenuItem(R.id.icon_search);
        waitFor(main, "Rango de fechas no valido");
        // The refused query leaves the totals as they were.
        assertEquals("0.00", ReportesFragment.ventas.getText().toString());
    }
}
