/*
 * Pays tickets through drawer Pagar by number and, when asked, code. pay repeats the menu path; a
 * null code stops after the number, for answers that come without a code prompt. The first test
 * pays a winner and prints its receipt. The second covers a loser, a wrong code, a winner whose
 * dialog is closed without printing, and a ticket already paid.
 */
package com.solrinex.app.helper.tickets;

import static com.solrinex.app.host.SalesDesk.drawer;
import static com.solrinex.app.host.SalesDesk.pick;
import static com.solrinex.app.host.SalesDesk.printedText;
import static com.solrinex.app.host.SalesDesk.sell;
import static com.solrinex.app.host.SalesDesk.type;
import static com.solrinex.app.host.SalesDesk.waitFor;
import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.server;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.host.SalesDesk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.SalesServer.Ticket;

/** Paying a ticket by its number and code (drawer "Pagar"), against the sales server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TicketPagarTest {

    @After
    public void stop() {
        SalesDesk.close();
    }

    /** Drawer Pagar, "Número", the ticket number, then the code. */
    static void pay(Main main, Ticket t, String code) {
        drawer(main, R.id.menu_pagar);
        pick(0);
        type(t.numero);
        // Losing or already-paid tickets are answered right after the number, so no code is typed.
        if (code == null) return;
        waitFor(main, main.getString(R.string.str_write_code));
        type(code);
    }

    @Test
    public void payingAWinningTicketShowsThePrizeAndPrintsTheReceipt() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5");
        Ticket t = server.tickets().get(0);
        // Lottery "11" draws 23 first today, which makes the NAC ticket a winner with a 300.00
        // prize on screen.
        server.setResult("11", server.today(), "23", "45", "67");

        pay(main, t, t.codigo);
        waitFor(main, main.getString(R.string.ticket_estatus_ganador));
        waitFor(main, "300.00");
        // The winner dialog also shows the ticket's code.
        waitFor(main, t.codigo);
        assertTrue(server.ticket(t.numero).paid);

        AlertDialog winner = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button prints the payment receipt; "Firma" marks that it has been printed.
        winner.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> printedText().contains("Firma"));
        // Cutting at the last "Banca Demo" drops the sale receipts printed earlier into the same
        // buffer.
        String receipt = printedText().substring(printedText().lastIndexOf("Banca Demo"));
        assertTrue(receipt, receipt.contains("Ticket No.  " + t.numero));
        assertTrue(receipt, receipt.contains("TICKET GANADOR"));
        assertTrue(receipt, receipt.contains("Monto: $300.00"));
        assertFalse(winner.isShowing());
    }

    @Test
    public void losingAndPaidTicketsGetTheServersMessageAndAWrongCodeIsRefused() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5");
        sell(main, "45", "LEI", "5");
        Ticket winner = server.tickets().get(0), loser = server.tickets().get(1);
        server.setResult("11", server.today(), "23", "45", "67");
        // Lottery "12" draws no 45, so the LEI ticket loses.
        server.setResult("12", server.today(), "01", "02", "03");

        pay(main, loser, null);
        waitFor(main, "Ticket no ganador");

        // Same wrong-code rule as in the cancel test; the prize must stay unpaid.
        pay(main, winner, winner.codigo.equals("1111") ? "2222" : "1111");
        waitFor(main, "Codigo incorrecto");
        assertFalse(server.ticket(winner.numero).paid);

        pay(main, winner, winner.codigo);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Closes the winner dialog without printing; the payment itself has already been made.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // A second payment of the same ticket is answered with str_ticket_pagado.
        pay(main, winner, null);
        waitFor(main, main.getString(R.string.str_ticket_pagado));
    }
}
