/*
 * Covers top-ups on the recargas page: sending one to each company, listing and voiding, rejected
 * entries, and the report chart. start logs in and opens the page before each test. enter fills
 * the entry dialog for a grid position, and confirm taps the confirmation and waits for the next
 * dialog. menu sends toolbar items straight to the page's handler. The checks use FMAlert results,
 * the printer buffer, RecargaMaster's list dialog and RecargasFragment's static views, plus the
 * server's topUps and seller records.
 */
package com.solrinex.app.helper.recargas;

import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.loggedIn;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fmlib.alert.FMAlert;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.fragment.RecargasFragment;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.host.StartSalesApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** Top-ups on the recargas page, as a seller makes them, against the sales server stand-in's panel. */
@RunWith(RobolectricTestRunner.class)
public class RecargasTest {

    Main main;
    RecargasFragment page;

    @Before
    public void start() throws Exception {
        main = loggedIn();
        main.nav_view.getMenu().performIdentifierAction(R.id.menu_recargas, 0);
        // The fragment is swapped in on the looper, so the container is read only after idling.
        idle();
        page = (RecargasFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void stop() {
        StartSalesApp.stopAll();
    }

    /** Taps a company in the grid and types amount and phone into the entry dialog; accepts it. */
    void enter(int company, String monto, String phone) {
        RecyclerView grid = page.getView().findViewById(R.id.recyclerView);
        // Grid positions 0 to 5 map to companies claro, orange, viva, tricom, digicel and natcom,
        // in that order, as the first test asserts.
        grid.findViewHolderForAdapterPosition(company).itemView.performClick();
        idle();
        MaterialDialog entry = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.recarga_make_monto)).setText(monto);
        ((EditText) entry.findViewById(R.id.recarga_make_telefono)).setText(phone);
        entry.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Taps the confirm button of the confirmation dialog and waits for the panel's answer. */
    void confirm() {
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.recargas_btn_confirm).performClick();
        // Waits until any other dialog replaces the confirmation: the result FMAlert on success,
        // or the reopened entry dialog on rejection.
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm);
    }

    void menu(int id) {
        // Main.menu is the activity's static options menu; its items are handed to the page rather
        // than tapped.
        page.onOptionsItemSelected(Main.menu.findItem(id));
    }

    @Test
    public void topUpToEachCompanyIsSentPrintedAndLowersTheBalance() {
        String[] phones = {"8095551111", "8295552222", "8495553333", "8095554444", "37123456", "50934567890"};
        // One pass per grid position; top-up i pairs with phones[i] and with
        // server.topUps().get(i).
        for (int i = 0; i < 6; i++) {
            enter(i, "100", phones[i]);
            confirm();
            // The result of a sent top-up is shown as an FMAlert.
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FMAlert);
            assertTrue(screenTexts(main).toString(), screenTexts(main).toString().contains("realizada"));
            ShadowDialog.getLatestDialog().dismiss();
            // No printer is connected: the receipt is built again 3 s later.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            // ISO-8859-1 maps every byte to one char, so the printed phone can be found in the
            // decoded text.
            String receipt = new String(Printer.buffer.toByteArray(), StandardCharsets.ISO_8859_1);
            assertTrue(receipt, receipt.contains(server.topUps().get(i).phone));
        }
        assertEquals(6, server.topUps().size());
        assertEquals("[claro, orange, viva, tricom, digicel, natcom]",
                server.topUps().stream().map(u -> u.company).collect(java.util.stream.Collectors.toList()).toString());

        menu(R.id.icon_saldo);
        // The balance dialog arrives from the server, so the test waits for one of its totals
        // before checking the others.
        idleUntil(() -> screenTexts(main).contains("900.00"));
        assertTrue(screenTexts(main).toString(), screenTexts(main).containsAll(java.util.Arrays.asList("400.00", "500.00")));
    }

    @Test
    public void listShowsTheTopUpAndVoidingItReturnsTheMoney() {
        enter(0, "250", "8095551111");
        confirm();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FMAlert);
        ShadowDialog.getLatestDialog().dismiss();

        menu(R.id.icon_void);
        // dialog_recargas_list is static and stays null until the list is first built.
        idleUntil(() -> RecargaMaster.dialog_recargas_list != null && RecargaMaster.dialog_recargas_list.isShowing());
        RecyclerView rows = RecargaMaster.dialog_recargas_list.getRecyclerView();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(screenTexts(main).toString(), screenTexts(main).toString().contains("8095551111"));
        // Tapping the row opens the void confirmation FMAlert.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ((FMAlert) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the server marks the top-up with estatus 2 and the screen reports "anulada".
        idleUntil(() -> server.topUps().get(0).estatus == 2 && screenTexts(main).toString().contains("anulada"));
        // After the void the seller's contado is back to 1000; the delta allows for double
        // rounding.
        assertEquals(1000, server.seller("101").contado, 0.001);
    }

    @Test
    public void aWrongPhoneOrAmountReopensTheEntry() {
        // Phone "1234" is refused, and the entry dialog reopens still holding it.
        enter(0, "100", "1234");
        confirm();
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Non-digits are stripped before comparing, so any formatting in the phone field does not
        // matter.
        assertEquals("1234", ((EditText) again.findViewById(R.id.recarga_make_telefono)).getText().toString().replaceAll("\\D", ""));
        // Closes the reopened entry before the next case.
        again.getActionButton(DialogAction.NEGATIVE).performClick();

        // Amount 5 for company 4 is refused as well, and the amount field keeps "5".
        enter(4, "5", "37123456");
        confirm();
        again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("5", ((EditText) again.findViewById(R.id.recarga_make_monto)).getText().toString());
        // Neither refused entry reached the server.
        assertEquals(0, server.topUps().size());
    }

    @Test
    public void reportDrawsTheChartAndTotals() {
        enter(1, "300", "8095551111");
        confirm();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FMAlert);
        ShadowDialog.getLatestDialog().dismiss();

        menu(R.id.icon_reporte);
        // txt_ventas shows "X" until the report data arrives.
        idleUntil(() -> !"X".equals(RecargasFragment.txt_ventas.getText().toString()));
        assertTrue(RecargasFragment.txt_ventas.getText().toString(), RecargasFragment.txt_ventas.getText().toString().contains("300"));
        // Bar entry 1 matches grid position 1, where the 300 top-up was made.
        assertEquals(300f, RecargasFragment.generateBarData().dataSet.entries.get(1).getY(), 0.01);
        assertEquals(1, RecargasFragment.recargaAdapter.getItemCount());
    }
}
