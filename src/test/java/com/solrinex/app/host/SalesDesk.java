/*
 * Builds on StartSalesApp's helpers to bring the sales app to a logged-in Main with a paired
 * printer, then gives tests the steps they drive it with: selling plays, answering dialogs,
 * entering and leaving HolderActivity, picking dates, and feeding scanner answers and drawer
 * items. The controllers of Main and of any open HolderActivity are kept in static fields, so
 * openHolder and closeHolder can move both through their lifecycles as a device does. close() must
 * run after each test: it destroys what is still open and has StartSalesApp reset the app's static
 * state. Each step ends with a looper run so that what the action posted has taken effect.
 */
package com.solrinex.app.host;

import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.activity.HolderActivity;
import com.solrinex.app.activity.LoginActivity;
import com.solrinex.app.fragment.VentaFragment;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.solrinex.app.helper.printer.AnyOrientationCaptureActivity;
import com.solrinex.app.helper.printer.Printer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;

/** A logged-in seller at the sales desk with a paired printer: what the ticket, result and money tests start from. */
public class SalesDesk {

    /**
     * Set by open(). openHolder and closeHolder stop and resume it, and it is not recorded in
     * StartSalesApp.controllers.
     */
    public static ActivityController<Main> mainController;
    /**
     * Null whenever no HolderActivity is open; close() relies on that.
     */
    public static ActivityController<HolderActivity> holderController;

    /** What the paired printer received. */
    public static ByteArrayOutputStream printed;

    /**
     * Registers the device, logs seller 101 in, opens Main on the sale page and pairs the printer. Like
     * StartSalesApp.loggedIn, but keeps Main's controller for HolderActivity's comings and goings.
     */
    public static Main open() throws Exception {
        LoginActivity login = StartSalesApp.toLogin(StartSalesApp.startIntro());
        StartSalesApp.register("12345678");
        login.passEditText.setText("1234");
        login.loginButton.performClick();
        // The first activity login starts is the permission request, which is discarded so that
        // only what login starts afterwards is waited for.
        shadowOf(login).getNextStartedActivity();
        // The wait ends when login starts an activity or shows a toast.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Main is built here rather than through StartSalesApp.toMain so that its controller is
        // kept.
        mainController = Robolectric.buildActivity(Main.class, next).setup();
        idle();
        printed = StartSalesApp.pairPrinter(mainController.get());
        Main.navigation_header.findViewById(R.id.bt_account).performClick(); // the drawer back on its main menu
        while (shadowOf(mainController.get()).getNextStartedActivity() != null) { } // the printer picker, and what earlier tests left
        return mainController.get();
    }

    /** Closes a HolderActivity left open and stops the app, the printer and the server. */
    public static void close() {
        if (holderController != null) holderController.pause().stop().destroy();
        holderController = null;
        StartSalesApp.stopAll();
    }

    public static String printedText() {
        // The printer's own charset is used, so the text reads as the app encoded it.
        return new String(printed.toByteArray(), Printer.CHARSET);
    }

    /** Types each play (number, lottery abbreviations, amount) into the sale page and prints the ticket. */
    public static void sell(Main main, String... plays) {
        VentaFragment venta = (VentaFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The plays are read in threes: i is the number, i + 1 the lottery abbreviations and i + 2
        // the amount; for example, "12", "N", "100" adds one play.
        for (int i = 0; i < plays.length; i += 3) {
            venta.add_numero.setText(plays[i]);
            venta.add_loteria.setText(plays[i + 1]);
            venta.add_valor.setText(plays[i + 2]);
            venta.addJugada();
            idle();
        }
        // The ticket count before printing is the baseline. The wait ends only when the server
        // holds one more ticket and the app's Jugadas list is empty, so both sides have finished
        // the sale.
        int before = StartSalesApp.server.tickets().size();
        shadowOf(main).clickMenuItem(R.id.icon_print);
        idleUntil(() -> StartSalesApp.server.tickets().size() > before && com.solrinex.app.helper.venta.Jugadas.size() == 0);
        idle();
    }

    /** The dialog shown last. */
    public static MaterialDialog dialog() {
        // The cast throws if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item i of the list in the dialog shown last. */
    public static void pick(int i) {
        // Only rows the RecyclerView has bound have a view holder, so i must be a row already laid
        // out.
        dialog().getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    /** Types text into the dialog shown last and accepts it. */
    public static void type(String text) {
        MaterialDialog d = dialog();
        d.getInputEditText().setText(text);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Opens the second-level screen Main started (HolderActivity), Main going to the background. */
    public static HolderActivity openHolder(Main main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped but not destroyed, as when a new screen covers it;
        // closeHolder brings it back.
        mainController.pause().stop();
        // The activity is built from the intent Main started, so HolderActivity receives the same
        // extras.
        holderController = Robolectric.buildActivity(HolderActivity.class, next).setup();
        idle();
        return holderController.get();
    }

    /** Closes HolderActivity and brings Main back. */
    public static void closeHolder() {
        holderController.pause().stop().destroy();
        holderController = null;
        // Restart, start, resume is the order in which a device returns a stopped activity to the
        // front.
        mainController.restart().start().resume();
        idle();
    }

    /** Waits until the activity (or a dialog it shows) shows text. */
    public static void waitFor(Activity activity, String text) {
        try {
            // idleUntil throws "timed out" after 10 s; the error is rethrown with the texts shown
            // at that moment.
            idleUntil(() -> StartSalesApp.screenTexts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + StartSalesApp.screenTexts(activity));
        }
    }

    /** Picks a date in the date picker a tap on field opens, as the user does. */
    public static void pickDate(Activity activity, EditText field, LocalDate date) {
        field.performClick();
        idle();
        DatePickerDialog picker = null;
        // The picker is a platform fragment, so it is looked up in getFragmentManager(); if there
        // are several, the last one found wins.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof DatePickerDialog) picker = (DatePickerDialog) f;
        // This call takes zero-based months, so March (3) is passed as 2.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Tapping OK is what hands the selected date to the app's listener.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    /** Hands the QR scanner's answer back to Main as the scanner does (null contents: the user cancelled). */
    public static void scan(Main main, String contents) {
        Intent started = shadowOf(main).getNextStartedActivity();
        // The started intent must name the capture activity; anything else fails with the intent
        // in the message.
        if (!AnyOrientationCaptureActivity.class.getName().equals(started.getComponent().getClassName()))
            throw new AssertionError("no scanner started: " + started);
        Intent answer = contents == null ? null : new Intent().putExtra(Intents.Scan.RESULT, contents);
        // The contents go under Intents.Scan.RESULT with RESULT_OK; a cancel passes a null intent
        // with RESULT_CANCELED.
        main.onActivityResult(IntentIntegrator.REQUEST_CODE, contents == null ? Main.RESULT_CANCELED : Main.RESULT_OK, answer);
        idle();
    }

    /** Picks an item of the navigation drawer. */
    public static void drawer(Main main, int id) {
        // The item's action runs as a tap on it would; flag 0 asks for no special handling.
        main.nav_view.getMenu().performIdentifierAction(id, 0);
        idle();
    }
}
