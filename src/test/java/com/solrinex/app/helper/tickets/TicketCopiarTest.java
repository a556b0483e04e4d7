/*
 * Copies a sold ticket's plays onto the sale page through drawer Copiar and through the ticket
 * detail. copy walks the menu to the choice dialog, and the tests then pick plain copy or copy
 * into other lotteries. plays reads the sale page's list so a test can compare it as one string.
 * The first test copies with the server stopped. The second merges duplicates created by the
 * lottery change. The third starts the copy from a HolderActivity detail.
 */
package com.solrinex.app.helper.tickets;

import static com.solrinex.app.host.SalesDesk.dialog;
import static com.solrinex.app.host.SalesDesk.drawer;
import static com.solrinex.app.host.SalesDesk.pick;
import static com.solrinex.app.host.SalesDesk.sell;
import static com.solrinex.app.host.SalesDesk.type;
import static com.solrinex.app.host.SalesDesk.waitFor;
import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.activity.HolderActivity;
import com.solrinex.app.fragment.TicketsFragment;
import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.host.SalesDesk;
import com.solrinex.app.host.StartSalesApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.SalesServer.Ticket;

/** Copying a ticket's plays into the sale page (drawer "Copiar"). */
@RunWith(RobolectricTestRunner.class)
public class TicketCopiarTest {

    @After
    public void stop() {
        SalesDesk.close();
    }

    /** The rows of the sale page's play list: type, number, lotteries, amount. */
    public static String plays() {
        // Each row's view is built from the adapter with no convertView, and its texts are joined
        // with spaces; the result reads like "[Q 23 NAC 5.00, Q 45 LEI 10.00]".
        List<String> rows = new ArrayList<>();
        // mAct is static, so the sale page must have been shown at least once in the test.
        ListView list = VentaFragment.mAct.findViewById(R.id.jugadas_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            StartSalesApp.collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" ", texts));
        }
        return rows.toString();
    }

    /** Drawer Copiar, "Número", the ticket number: the dialog offering Copiar / Copiar y cambiar loterías. */
    static void copy(Main main, Ticket t) {
        drawer(main, R.id.menu_copiar);
        pick(0);
        type(t.numero);
        // Waits until the dialog offering both copy choices is on screen.
        waitFor(main, main.getString(R.string.ticket_copiar_cambiar_loteria));
    }

    @Test
    public void aTicketSoldOnThisDeviceIsCopiedFromItsOwnStoreIntoTheSalePage() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5", "45", "LEI", "10");
        Ticket t = server.tickets().get(0);
        // Leaves the sale page first; the title check later shows that the copy brings it back.
        drawer(main, R.id.menu_tickets);
        // The server is out of reach: the plays come from the copy the device kept when it sold the ticket.
        server.stop();
        StartSalesApp.server = null;

        copy(main, t);
        // pick(0) is plain Copiar.
        pick(0);
        waitFor(main, "$15.00");
        assertEquals(main.getString(R.string.str_vender), main.getTitle());
        // Total 5 + 10 = $15.00, with both plays kept in their own lotteries.
        assertEquals("[Q 23 NAC 5.00, Q 45 LEI 10.00]", plays());
    }

    @Test
    public void copyingIntoOtherLotteriesAsksWhatToDoWithDuplicates() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5", "23", "LEI", "10");
        Ticket t = server.tickets().get(0);

        copy(main, t);
        // pick(1) is the choice to change lotteries.
        pick(1);
        // The open lotteries: Nacional, Leidsa, Real, ...; both plays go to Real, where they are the same play.
        pick(2);
        // Confirms the lottery choice; the duplicate question follows.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        waitFor(main, main.getString(R.string.ticket_modal_copiar_duplicado_titulo));
        // pick(1) in the duplicate dialog merges the two 23 plays into one of 5 + 10 = 15.00.
        pick(1);

        waitFor(main, "$15.00");
        assertEquals("[Q 23 REA 15.00]", plays());
    }

    @Test
    public void copyingFromTheTicketDetailClosesItAndLoadsTheSalePage() throws Exception {
        Main main = SalesDesk.open();
        // The play 1234 is listed on the sale page as "P 12-34".
        sell(main, "23", "NAC", "5", "1234", "LEI", "2");
        drawer(main, R.id.menu_tickets);
        waitFor(main, server.tickets().get(0).numero);
        // Opens the first ticket's detail, which runs in a HolderActivity.
        TicketsFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        HolderActivity detail = SalesDesk.openHolder(main);

        shadowOf(detail).clickMenuItem(R.id.icon_copy);
        idle();
        // pick(0) is plain Copiar; the detail then finishes itself.
        pick(0);
        assertTrue(detail.isFinishing());
        SalesDesk.closeHolder();
        // 5 + 2 = $7.00 once both plays are on the sale page.
        waitFor(main, "$7.00");
        assertEquals("[Q 23 NAC 5.00, P 12-34 LEI 2.00]", plays());
    }
}
