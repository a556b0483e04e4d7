/*
 * Sells tickets through SalesDesk and checks the tickets page: the list for a date, the type
 * filter spinner, and the detail screen that a row opens in a HolderActivity. The detail test
 * chains a WhatsApp share, linking a contact and requesting a void, and checks each on the
 * server's copy of the ticket. The page's adaptador, recyclerView and viewEmpty are static fields
 * that the tests read directly, and page looks the fragment up again after each drawer move.
 */
package com.solrinex.app.fragment;

import static com.solrinex.app.host.SalesDesk.dialog;
import static com.solrinex.app.host.SalesDesk.drawer;
import static com.solrinex.app.host.SalesDesk.sell;
import static com.solrinex.app.host.SalesDesk.waitFor;
import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.activity.HolderActivity;
import com.solrinex.app.helper.contactos.Contactos;
import com.solrinex.app.host.SalesDesk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubs.SalesServer.Ticket;

/** The seller's tickets of a date (drawer "Tickets") and a ticket's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TicketsFragmentTest {

    @After
    public void stop() {
        SalesDesk.close();
    }

    static TicketsFragment page(Main main) {
        return (TicketsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Picks a ticket type in the spinner and waits for the list (or the empty view) to come back. */
    static void filter(Main main, int position) {
        // Positions follow the spinner order listed in the test; the idle below must outlast the
        // list's delay, or the screen still shows the previous filter.
        page(main).ticket_type.setSelection(position);
        // The list shows again 1.2 s after it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    @Test
    public void theListForADateShowsEachTicketAndFiltersByType() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5");
        sell(main, "45", "LEI", "10");
        // Index 0 is taken as the first sale, 5 on 23 in NAC, which wins with the result set next;
        // index 1 is the 10 on 45 in LEI, which stays pending.
        Ticket won = server.tickets().get(0), pending = server.tickets().get(1);
        server.setResult("11", server.today(), "23", "45", "67");

        drawer(main, R.id.menu_tickets);
        waitFor(main, pending.numero);
        List<String> texts = screenTexts(main);
        // The winner shows its 5.00 stake and 300.00 prize; the other shows 10.00 and Pendiente.
        assertTrue(texts.toString(), texts.containsAll(List.of(won.numero, "5.00", "300.00", pending.numero, "10.00", "Pendiente")));

        // Todos, Impresora, WhatsApp, Ninguno, Premiados
        filter(main, 4);
        texts = screenTexts(main);
        assertTrue(texts.contains(won.numero));
        assertFalse(texts.contains(pending.numero));
        filter(main, 2);
        // Both tickets show under position 1 and none under position 2, so this filter empties the
        // adapter and shows the empty view.
        assertEquals(0, TicketsFragment.adaptador.getItemCount());
        assertEquals(View.VISIBLE, TicketsFragment.viewEmpty.getVisibility());
        filter(main, 1);
        assertTrue(screenTexts(main).containsAll(List.of(won.numero, pending.numero)));

        // The day before: no tickets.
        SalesDesk.pickDate(main, page(main).input_fecha, server.today().minusDays(1));
        // The new date takes effect only when consultar is clicked.
        page(main).consultar.performClick();
        idleUntil(() -> TicketsFragment.viewEmpty.getVisibility() == View.VISIBLE);
        assertFalse(screenTexts(main).contains(won.numero));
    }

    @Test
    public void theDetailShowsThePlaysResendsByWhatsAppChangesTheContactAndRequestsAVoid() throws Exception {
        Main main = SalesDesk.open();
        // One ticket with two plays: 5 on 23 in NAC and 2 on 1234 in LEI.
        sell(main, "23", "NAC", "5", "1234", "LEI", "2");
        Ticket t = server.tickets().get(0);
        drawer(main, R.id.menu_tickets);
        waitFor(main, t.numero);

        TicketsFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        HolderActivity detail = SalesDesk.openHolder(main);
        // The detail shows 1234 as 12-34, so finding that text means the plays have loaded.
        waitFor(detail, "12-34");
        List<String> texts = screenTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of(t.numero, "23", "NAC", "5.00", "LEI", "2.00")));

        // WhatsApp: the ticket as an image, handed to the share chooser.
        shadowOf(detail).clickMenuItem(R.id.icon_whatsapp);
        idle();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", sent.getType());
        // The text sent along with the image carries the ticket number.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(t.numero));

        // Contact: a new one is saved in the dialog, chosen, and linked to the ticket.
        shadowOf(detail).clickMenuItem(R.id.icon_contact);
        idle();
        View form = dialog().getCustomView();
        ((EditText) form.findViewById(R.id.contact_name)).setText("Maria");
        // The negative button saves the typed name as a contact and leaves the dialog open, which
        // is why the same form is used after it.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        ((Spinner) form.findViewById(R.id.contact_list)).setSelection(1);
        idle();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(detail, "Contacto actualizado en el ticket " + t.numero);
        // The server stores the linked contact by its local id.
        assertEquals(Contactos.get(0).getId(), server.ticket(t.numero).contact);

        // Void request, once confirmed.
        shadowOf(detail).clickMenuItem(R.id.icon_void);
        idle();
        // The void is requested only after this confirm button is pressed.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(detail, "Solicitud de anulacion del ticket " + t.numero + " enviada a la oficina");
        assertTrue(server.ticket(t.numero).voidRequested);
    }
}
