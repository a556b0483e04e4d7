/*
 * Checks the settlement and balance pages against totals the test server computes from two sales:
 * 5 on number 23 in NAC and 10 on number 45 in LEI, with a result that makes 23 a first prize.
 * sold builds that state through SalesDesk, and stop closes it after each test. The pages publish
 * their figures in static TextViews, so the tests read them from the fragment classes, and those
 * fields keep being written even after the page is left.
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
import com.solrinex.app.helper.cuadre.CuadrePagosDeuda;
import com.solrinex.app.host.SalesDesk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The settlement up to a date (drawer "Cuadre") and the balance (drawer "Balance"), as the server computes them. */
@RunWith(RobolectricTestRunner.class)
public class CuadreFragmentTest {

    @After
    public void stop() {
        SalesDesk.close();
    }

    /**
     * Both sales are made before the result is set for lottery "11" today, so the server counts
     * the prize on the ticket already sold.
     */
    static Main sold() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5");
        sell(main, "45", "LEI", "10");
        server.setResult("11", server.today(), "23", "45", "67");
        return main;
    }

    @Test
    public void theCuadreUpToADateShowsTheTotalsAndPrintsThem() throws Exception {
        Main main = sold();
        drawer(main, R.id.menu_cuadre);
        CuadreFragment page = (CuadreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only the upper date is set; the search runs up to today, which covers both sales.
        SalesDesk.pickDate(main, page.input_fecha_hasta, server.today());
        shadowOf(main).clickMenuItem(R.id.icon_search);
        waitFor(main, "Leidsa");
        // subtotal = ventas - pagos de premios + deuda anterior; balance = subtotal - comisiones
        assertEquals("15.00", CuadreFragment.ventas.getText().toString());
        assertEquals("300.00", CuadreFragment.premios.getText().toString());
        assertEquals("-285.00", CuadreFragment.resultado.getText().toString());
        assertEquals("15.00", CuadreFragment.subtotal.getText().toString());
        assertEquals("13.50", CuadreFragment.balance.getText().toString());
        List<String> texts = screenTexts(main);
        // Per lottery: Nacional 5 - 300 - 0.50 commission = -295.50, Leidsa 10 - 1.00 commission =
        // 9.00.
        assertTrue(texts.toString(), texts.containsAll(List.of("Nacional", "-295.50", "Leidsa", "9.00")));

        shadowOf(main).clickMenuItem(R.id.icon_print);
        idleUntil(() -> printedText().contains("Cuadre"));
        String printed = printedText();
        // Labels and amounts are padded to fixed columns, so the spaces in these strings must
        // match the printed layout exactly.
        assertTrue(printed, printed.contains("           Ventas:        15.00"));
        assertTrue(printed, printed.contains("          Balance:        13.50"));

        // the seller leaves before the answer comes: it fills the page's own lists, and nothing crashes
        CuadreFragment.ventas.setText("");
        // Clearing ventas first makes the wait below prove that a fresh answer arrived, after the
        // drawer has already moved to the sale page.
        shadowOf(main).clickMenuItem(R.id.icon_search);
        drawer(main, R.id.menu_vender);
        idleUntil(() -> "15.00".contentEquals(CuadreFragment.ventas.getText()));
    }

    @Test
    public void aDebtPaymentPushShowsItsDialogBeforeCuadreOrBalanceWasOpened() throws Exception {
        Main main = SalesDesk.open();
        CuadrePagosDeuda.items = null; // as in a run where neither page was opened yet
        // A pushed debt payment of 40 for seller 101 must open the pagos_deudas dialog on Main
        // even though neither page has built its list.
        server.addDebtPayment("101", 40);
        waitFor(main, main.getString(R.string.pagos_deudas));
        assertTrue(screenTexts(main).toString(), screenTexts(main).contains("40.00"));
    }

    @Test
    public void theBalanceShowsTheTotalsAndPrintsThem() throws Exception {
        Main main = sold();
        drawer(main, R.id.menu_balance);
        // 13.50 is the balance, 15.00 sales less 1.50 commission, the same figures as the cuadre
        // test; seeing it means the answer has been drawn.
        waitFor(main, "13.50");
        assertEquals("15.00", BalanceFragment.ventas.getText().toString());
        assertEquals("300.00", BalanceFragment.premios.getText().toString());
        assertEquals("1.50", BalanceFragment.comision_ventas.getText().toString());

        shadowOf(main).clickMenuItem(R.id.icon_print);
        idleUntil(() -> printedText().contains("Cuadre"));
        assertTrue(printedText().contains("          Balance:        13.50"));
    }
}
