/*
 * Voids a sold ticket through drawer Anular by number and code. The test first gives a wrong code,
 * which is refused and leaves the ticket unvoided, and then gives the right one. cancel repeats
 * the menu path for each attempt.
 */
package com.solrinex.app.helper.tickets;

import static com.solrinex.app.host.SalesDesk.drawer;
import static com.solrinex.app.host.SalesDesk.pick;
import static com.solrinex.app.host.SalesDesk.sell;
import static com.solrinex.app.host.SalesDesk.type;
import static com.solrinex.app.host.SalesDesk.waitFor;
import static com.solrinex.app.host.StartSalesApp.server;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.host.SalesDesk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SalesServer.Ticket;

/** Cancelling (anular) a ticket by its number and code, against the sales server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TicketAnularTest {

    @After
    public void stop() {
        SalesDesk.close();
    }

    static void cancel(Main main, Ticket t, String code) {
        drawer(main, R.id.menu_anular);
        // pick(0) is the number choice; the code prompt only appears once the number is typed.
        pick(0);
        type(t.numero);
        waitFor(main, main.getString(R.string.str_write_code));
        type(code);
    }

    @Test
    public void cancellingByNumberAndCodeVoidsTheTicketAndAWrongCodeIsRefused() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5");
        Ticket t = server.tickets().get(0);

        // The wrong code always differs from the real one: "2222" when the code is "1111",
        // otherwise "1111".
        cancel(main, t, t.codigo.equals("1111") ? "2222" : "1111");
        waitFor(main, "Codigo incorrecto");
        // A refused code must not void the ticket on the server.
        assertFalse(server.ticket(t.numero).voided);

        cancel(main, t, t.codigo);
        waitFor(main, "Ticket " + t.numero + " anulado");
        assertTrue(server.ticket(t.numero).voided);
    }
}
