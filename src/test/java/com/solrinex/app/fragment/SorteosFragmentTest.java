/*
 * Picks yesterday on the draws page, queries it, and checks that the results shown and the printed
 * sheet carry each lottery's numbers. The server's draw data holds only that day, so the date must
 * be set before consultar is clicked. SalesDesk is opened by the test and closed by stop.
 */
package com.solrinex.app.fragment;

import static com.solrinex.app.host.SalesDesk.drawer;
import static com.solrinex.app.host.SalesDesk.printedText;
import static com.solrinex.app.host.SalesDesk.waitFor;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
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

/** Draw results of a date (drawer "Sorteos"). */
@RunWith(RobolectricTestRunner.class)
public class SorteosFragmentTest {

    @After
    public void stop() {
        SalesDesk.close();
    }

    @Test
    public void theResultsOfADateShowAndPrint() throws Exception {
        Main main = SalesDesk.open();
        // The stand-in's sorteos.txt has the results of the day before.

        drawer(main, R.id.menu_sorteos);
        SorteosFragment page = (SorteosFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        SalesDesk.pickDate(main, page.input_fecha, server.today().minusDays(1));
        page.consultar.performClick();
        // New York is waited for as the sign that the list has been drawn; the other lotteries are
        // checked after it.
        waitFor(main, "New York");
        List<String> texts = screenTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Nacional", "23", "45", "67", "482", "1937")));

        shadowOf(main).clickMenuItem(R.id.icon_print);
        // Printing is asynchronous; the wait ends when the printed text reaches New York.
        idleUntil(() -> printedText().contains("New York"));
        String printed = printedText();
        assertTrue(printed, printed.contains("Fecha: " + page.input_fecha.getText()));
        // The name and numbers sit in fixed columns, so the spaces here must match the printed
        // layout.
        assertTrue(printed, printed.contains("Nacional     23   45   67"));
    }
}
