/*
 * Drives the sale page as a seller does, on a logged-in Main with the VentaFragment from
 * fragment_container. keys feeds characters to the sale keyboard's listener, and play strings
 * together a number, the lottery picker, an amount and the type choices. rows reads the play list
 * back as "type number lotteries amount" strings to compare. When play gets null lotteries, the
 * previous play's lottery carries over, which the tests rely on. The tests then send the ticket by
 * print, WhatsApp or with no receipt, and check the server's tickets and the state of the page.
 */
package com.solrinex.app.fragment;

import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.loggedIn;
import static com.solrinex.app.host.StartSalesApp.pairPrinter;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.inputmethodservice.Keyboard;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.helper.contactos.Contactos;
import com.solrinex.app.helper.venta.Jugadas;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.host.StartSalesApp;
import com.solrinex.app.util.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.SalesServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Building and sending a ticket on the sale page, as a seller does it, against the sales server stand-in. The screen
 * is tall enough for every play row (the list's smooth scroll to a row out of sight never settles under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VentaFragmentTest {

    Main main;
    VentaFragment sale;

    @Before
    public void start() throws Exception {
        main = loggedIn();
        sale = (VentaFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void stop() {
        StartSalesApp.stopAll();
    }

    /** Taps keys of the sale keyboard; '\n' is its Enter key, '\b' its Borrar key. */
    void keys(String keys) {
        for (char c : keys.toCharArray()) {
            // Enter is sent as key code 13 and Borrar as KEYCODE_DELETE; any other character is
            // sent as its own char value, so '1' arrives as 49.
            VentaFragment.mCustomKeyboard.mOnKeyboardActionListener.onKey(c == '\n' ? 13 : c == '\b' ? Keyboard.KEYCODE_DELETE : c, null);
            // Idling after each key lets any dialog the key opens appear before the next key is
            // sent.
            idle();
        }
    }

    /** Ticks these lotteries in the open lottery picker and accepts it. */
    static void pick(String... names) {
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<Integer> which = new ArrayList<>();
        // indexOf gives -1 for a name the picker does not list, so names must match the picker's
        // items exactly.
        for (String name : names) which.add(picker.getItems().indexOf(name));
        picker.setSelectedIndices(which.toArray(new Integer[0]));
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Taps the item with this text in the latest list dialog. */
    static void choose(String item) {
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            // Every item whose text matches is clicked; if none matches, nothing is clicked and
            // the idle only runs the looper.
            if (item.equals(list.getListView().getItemAtPosition(i).toString())) shadowOf(list).clickOnItem(i);
        }
        idle();
    }

    /** Types a play: number, Enter, (lotteries from the picker), amount, Enter, then the type choices asked. */
    void play(String numero, String lotteries, String valor, String... choices) {
        keys(numero + "\n");
        if (lotteries != null) {
            // If the lottery field already holds a choice, the picker is opened by tapping the
            // field; otherwise pick works on the latest dialog shown after Enter.
            if (!sale.add_loteria.getText().toString().isEmpty()) {
                // A down and then an up touch at (0,0) are sent by hand as the tap that opens the
                // picker.
                sale.add_loteria.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                sale.add_loteria.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            }
            pick(lotteries.split(","));
        }
        keys(valor + "\n");
        // Each choice is a string resource id written as text; it is parsed back and resolved to
        // the label shown in the list dialog.
        for (String choice : choices) choose(main.getString(Integer.parseInt(choice)));
    }

    /** The rows of the play list: type, number, lotteries, amount. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = sale.lista;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row for each position, so rows works
            // even for rows the ListView has not laid out.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            StartSalesApp.collect(row, texts);
            // The texts collect finds in the row are joined with single spaces, giving strings
            // such as "Q 12 NAC 10.00".
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    String total() {
        return VentaFragment.add_total.getText().toString();
    }

    @Test
    public void theSellerAddsEveryKindOfPlayTheLotteriesOffer() {
        // Only the first play names Nacional explicitly; plays with null lotteries reuse the one
        // before, so 3412 lands on NAC and the last three plays on HB.
        play("12", "Nacional", "10");
        play("3412", null, "5");
        // Ticking two lotteries and choosing spale gives one super pale row, 34-12 on NAC LEI.
        play("3412", "Nacional,Leidsa", "2", "" + R.string.spale);
        play("563412", "Nacional", "1");
        play("45", "New York", "1", "" + R.string.frontback_pick3_back);
        play("123", "Florida Cash3", "1", "" + R.string.cash3_straight);
        play("4567", "Florida Play4", "1", "" + R.string.play4_box);
        play("12", "Haiti Bolet", "1");
        play("1234", null, "1", "" + R.string.mariage);
        play("123", null, "1");
        play("12345", null, "1");

        assertEquals(List.of("Q 12 NAC 10.00", "P 12-34 NAC 5.00", "SP 34-12 NAC LEI 2.00", "T 12-34-56 NAC 1.00",
                "3B 45 NY 1.00", "CS 123 FC3 1.00", "PB 4567 FP4 1.00", "BO 12 HB 1.00", "MA 12x34 HB 1.00",
                "L3 123 HB 1.00", "L5 12345 HB 1.00"), rows());
        // The total is the sum of the row amounts: 10 + 5 + 2 + eight plays of 1 = 25.
        assertEquals("$25.00", total());
    }

    @Test
    public void aRepeatedPlayMergesIntoOneRow() {
        play("12", "Nacional", "10");
        // Same number on the same carried lottery as the row before, so the amounts add into one
        // row: 10 + 5 = 15.
        play("12", null, "5");

        assertEquals(List.of("Q 12 NAC 15.00"), rows());
        assertEquals("$15.00", total());
    }

    @Test
    public void anInvalidNumberAndAClosedLotteryAreRefused() {
        play("12", "Nacional", "10");
        // Nacional carries over and a three-digit number is refused there, while the same 123 on
        // Haiti Bolet in the first test became an L3 play.
        play("123", null, "10");
        idleUntil(() -> screenTexts(main).contains(main.getString(R.string.ticket_invalid_numero)));

        // The office closes Nacional: the push reaches the app, which refuses the next play on it and no longer offers it.
        ShadowDialog.getLatestDialog().dismiss();
        // Setting estatus to 0 and touching lottery "11" sends the change as a push; the wait ends
        // once the local Loterias copy reports it closed.
        server.lottery("11").estatus = 0;
        server.touchLottery("11");
        idleUntil(() -> !Loterias.get("11").isOpen());
        // Three Borrar presses clear the field, then 34 and 10 are each typed with Enter, trying a
        // quiniela on the selected lottery that is now closed.
        keys("\b\b\b34\n10\n");
        idleUntil(() -> screenTexts(main).contains("Loteria (Nacional) cerrada!"));
        sale.add_loteria.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The picker opened by this touch no longer lists Nacional.
        assertFalse(((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().contains("Nacional"));
        // accepted as it opened: the closed lottery still typed in the field is not ticked, and nothing breaks
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Only the first play remains in the list.
        assertEquals(List.of("Q 12 NAC 10.00"), rows());
    }

    @Test
    public void editingAPlayIntoAStraightCompleteReplacesIt() {
        play("123", "Florida Cash3", "1", "" + R.string.cash3_box);
        // A click on row 0 opens the row menu, where str_edit is chosen.
        sale.lista.performItemClick(null, 0, 0);
        choose(main.getString(R.string.str_edit));
        // Two Enters keep the number and the amount, after which the type choice is asked again.
        keys("\n\n");
        choose(main.getString(R.string.cash3_st_comopleto));

        // Straight complete spreads 123 into its 3! = 6 orderings at 1.00 each, replacing the box
        // row.
        assertEquals(List.of("CS 123 FC3 1.00", "CS 132 FC3 1.00", "CS 213 FC3 1.00",
                "CS 231 FC3 1.00", "CS 312 FC3 1.00", "CS 321 FC3 1.00"), rows());
    }

    @Test
    public void aPlayOverTheServersLimitIsRefusedWithItsMessage() {
        play("12", "Nacional", "1500");
        // The server leaves 1,000.00 available for QN 12 on NAC, less than the 1500 asked, so the
        // add is refused with this message.
        idleUntil(() -> screenTexts(main).contains("Limite excedido: QN 12 en NAC (disponible 1,000.00)"));

        ShadowDialog.getLatestDialog().dismiss();
        // Sending by WhatsApp meets the same limit: the assertions below show that no ticket is
        // created and one play stays in Jugadas.
        Main.menu.performIdentifierAction(R.id.icon_whatsapp, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> screenTexts(main).contains("Limite excedido: QN 12 en NAC (disponible 1,000.00)"));
        assertTrue(server.tickets().isEmpty());
        assertEquals(1, Jugadas.size());
    }

    @Test
    public void theCombineWizardBuildsPlaysFromThePairsTyped() {
        // The combine wizard is a chain of dialogs: numbers, types, one amount per ticked type,
        // then the lottery picker.
        main.nav_view.getMenu().performIdentifierAction(R.id.menu_combinar, 0);
        MaterialDialog numbers = (MaterialDialog) ShadowDialog.getLatestDialog();
        numbers.getInputEditText().setText("123456");
        // The input splits the digits into dash-separated pairs as they are set.
        assertEquals("12-34-56", numbers.getInputEditText().getText().toString());
        numbers.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        MaterialDialog types = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The first two types are ticked; the rows below show them as quinielas and pales.
        types.setSelectedIndices(new Integer[]{0, 1});
        types.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Amounts are asked in the order of the ticked types: 5 for the quinielas, 2 for the
        // pales.
        for (String amount : new String[]{"5", "2"}) {
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(amount);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
        }
        pick("Nacional");

        assertEquals(List.of("Q 12 NAC 5.00", "Q 34 NAC 5.00", "Q 56 NAC 5.00",
                "P 12-34 NAC 2.00", "P 12-56 NAC 2.00", "P 34-56 NAC 2.00"), rows());
        // Three quinielas at 5 and three pales at 2: 15 + 6 = 21.
        assertEquals("$21.00", total());
    }

    @Test
    public void theQuickCombineAddsPalesAndATripletaOfTheQuinielas() {
        play("12", "Nacional", "1");
        play("34", null, "1");
        play("56", null, "1");
        // The combine item shows once the list holds the three quinielas to combine.
        assertTrue(Main.menu.findItem(R.id.icon_combine).isVisible());

        Main.menu.performIdentifierAction(R.id.icon_combine, 0);
        // an amount past the int range is dropped without a crash, and the combine starts again
        AlertDialog tooBig = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(tooBig).getView()).setText("99999999999");
        // 99999999999 is larger than Integer.MAX_VALUE, 2147483647, so it cannot be read as an
        // int; no plays are added and the combine is opened again.
        tooBig.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Main.menu.performIdentifierAction(R.id.icon_combine, 0);
        // The first amount goes to the pales and the second to the tripleta, as the rows below
        // show.
        for (String amount : new String[]{"2", "3"}) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(amount);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }

        assertEquals(List.of("Q 12 NAC 1.00", "Q 34 NAC 1.00", "Q 56 NAC 1.00",
                "P 12-34 NAC 2.00", "P 12-56 NAC 2.00", "P 34-56 NAC 2.00", "T 12-34-56 NAC 3.00"), rows());
        // 3 x 1 + 3 x 2 + 3 = 12.
        assertEquals("$12.00", total());
    }

    @Test
    public void printingSellsTheTicketAndPrintsItsReceiptOnThePairedPrinter() throws Exception {
        // pairPrinter returns the stream that the paired printer receives, so the receipt can be
        // read back as bytes.
        ByteArrayOutputStream printer = pairPrinter(main);
        play("12", "Nacional", "10");
        play("3412", null, "5");

        Main.menu.performIdentifierAction(R.id.icon_print, 0);
        // The sale reaches the server first; the receipt is checked only once the ticket's barcode
        // has been written to the stream.
        idleUntil(() -> !server.tickets().isEmpty());
        SalesServer.Ticket ticket = server.tickets().get(0);
        assertEquals("printer", ticket.typeVenta);
        idleUntil(() -> printer.toString(ISO_8859_1).contains(ticket.barcode));
        // Decoded as ISO-8859-1 so that each byte maps to one char and the fixed-width columns
        // line up.
        String receipt = printer.toString(ISO_8859_1);
        // The Total line counts the 002 plays and sums them: 10 + 5 = 15.
        for (String line : new String[]{"Banca Demo\n", "Vendedor: Juan Perez\n", "Ticket: 00000001 - Cod: " + ticket.codigo + "\n",
                "Q  12        NAC         $10.00\n", "P  12-34     NAC          $5.00\n", "Total:       002         $15.00\n"}) {
            assertTrue(line, receipt.contains(line));
        }
        // Selling the ticket clears the play list and resets the total.
        assertEquals(List.of(), rows());
        assertEquals("$0.00", total());
    }

    @Test
    public void sharingByWhatsAppSellsTheTicketAndSharesItsImage() throws Exception {
        play("12", "Nacional", "10");

        Main.menu.performIdentifierAction(R.id.icon_whatsapp, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The chooser starts only after the server answers; peek waits for it without taking it
        // off the queue.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("Ticket: 00000001", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a file under Path.app() named by the Uri's last segment.
        File png = new File(Path.app(), uri.getLastPathSegment());
        // The first four bytes must be the PNG signature: 0x89 followed by PNG.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(png.toPath()), 0, 4, ISO_8859_1));
        assertEquals("whatsapp", server.tickets().get(0).typeVenta);
    }

    @Test
    public void sendingWithoutPrintingNeedsAContact() {
        play("12", "Nacional", "10");

        Main.menu.performIdentifierAction(R.id.icon_none, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming with no contact chosen shows ticket_contacto_invalid and sends nothing.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(screenTexts(main).contains(main.getString(R.string.ticket_contacto_invalid)));
        assertTrue(server.tickets().isEmpty());

        // A new contact is saved from the dialog, chosen, and the ticket goes out with it.
        ((EditText) dialog.findViewById(R.id.contact_name)).setText("Maria");
        // The negative button saves the typed name as a contact; spinner position 1 is then that
        // contact.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        ((Spinner) dialog.findViewById(R.id.contact_list)).setSelection(1);
        idle();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> !server.tickets().isEmpty());
        assertEquals("none", server.tickets().get(0).typeVenta);
        // The ticket carries the local id of the contact saved here.
        assertEquals(Contactos.get(0).getId(), server.tickets().get(0).contact);
        assertEquals("Maria", Contactos.get(0).getName());
    }
}
