/*
 * Drives the drawer and account-menu actions of a logged-in Main through the UI and checks both
 * the screen and the sales server's records. Each test reaches Main through StartSalesApp: either
 * the full intro, register and login path, or loggedIn(). It then taps menu items through drawer
 * or account and reads the newest dialog from ShadowDialog. Results that depend on the server are
 * awaited with idleUntil rather than a single idle. stopAll after every test tears down the shared
 * static app and server state.
 */
package com.solrinex.app.helper;

import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.loggedIn;
import static com.solrinex.app.host.StartSalesApp.register;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
import static com.solrinex.app.host.StartSalesApp.startIntro;
import static com.solrinex.app.host.StartSalesApp.toLogin;
import static com.solrinex.app.host.StartSalesApp.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fmlib.alert.FMAlert;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.activity.KillActivity;
import com.solrinex.app.fragment.RecargasFragment;
import com.solrinex.app.host.StartSalesApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's and the account menu's jobs other than selling, as a seller uses them, against the sales server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /**
     * Each test assigns this before calling drawer or account, because both read it; calling them
     * earlier throws NullPointerException.
     */
    Main main;

    @After
    public void stop() {
        StartSalesApp.stopAll();
    }

    void drawer(int id) {
        // Fires the item as if it were tapped. idle() then drains the main looper so the fragment
        // or dialog it opens exists before the caller looks for it.
        main.nav_view.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Opens the account menu (the header's arrow) unless it is open, and taps its item id. */
    void account(int id) {
        // The check makes a second account call skip the header click. Account items are
        // identified by string resource ids and are fired through the same menu as drawer items.
        if (!main.is_account_mode) main.navigation_header.findViewById(R.id.bt_account).performClick();
        drawer(id);
    }

    @Test
    public void aRecargaSellerLandsOnTheTopUpPage() throws Exception {
        // Takes the whole intro, registration and login path with PIN 4321; the assertion checks
        // which fragment fills fragment_container once Main opens.
        com.solrinex.app.activity.LoginActivity login = toLogin(startIntro());
        register("12345678");
        main = toMain(login, "4321");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RecargasFragment);
    }

    @Test
    public void aSupportNotificationReachesTheServer() throws Exception {
        main = loggedIn();
        drawer(R.id.menu_notificaciones);
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Adapter position 1 of the notification list; the server records its type as "perdida" in
        // the first notification.
        list.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // The confirmation appears only after the server answers, so the test keeps idling until
        // the text shows.
        idleUntil(() -> screenTexts(main).contains("Aviso enviado a la oficina"));
        assertEquals("perdida", server.notifications().get(0).get("type"));
    }

    /**
     * The confirmation field always equals the new password, so only the current-password check
     * can reject the change.
     */
    void changePassword(String current, String nueva) {
        account(R.string.config_menu_cambio_clave);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.clave_actual)).setText(current);
        ((EditText) dialog.findViewById(R.id.clave_nueva)).setText(nueva);
        ((EditText) dialog.findViewById(R.id.clave_nueva_confirm)).setText(nueva);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void changingThePasswordNeedsTheRightCurrentOne() throws Exception {
        main = loggedIn();
        // A wrong current password ("0000") must leave the server's password at "1234".
        changePassword("0000", "5678");
        idleUntil(() -> screenTexts(main).contains("La clave actual no es correcta"));
        assertEquals("1234", server.seller("101").password);
        // Dismissed so the next changePassword picks up the fresh dialog from getLatestDialog.
        ShadowDialog.getLatestDialog().dismiss();

        changePassword("1234", "5678");
        idleUntil(() -> screenTexts(main).contains("Clave cambiada"));
        assertEquals("5678", server.seller("101").password);
        // A successful change also updates the locally kept password in Sesion.
        assertEquals("5678", Sesion.get("password"));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        main = loggedIn();
        drawer(R.id.menu_info);
        // The collected screen texts double as the failure message.
        assertTrue(screenTexts(main).toString(), screenTexts(main).toString().contains("Version 1.9.133"));
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        main = loggedIn();
        drawer(R.id.menu_exit);
        ((FMAlert) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the confirm callback run so the activity can finish and queue KillActivity.
        idle();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KillActivity.class.getName(), next.getComponent().getClassName());
        // Passes whether the static socket was never opened or has been closed.
        assertTrue(com.solrinex.app.helper.server.Server.soc == null || !com.solrinex.app.helper.server.Server.soc.isConnected());
    }

    @Test
    public void aThemeColourIsKeptAndTheAppClosesToApplyIt() throws Exception {
        main = loggedIn();
        account(R.string.config_menu_theme);
        android.view.ViewGroup grid = (android.view.ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // The tile at child index 10 of the colour grid; its colour must land in Theme and in the
        // "themecolor" preference of "fmlottery_sesdb".
        grid.getChildAt(10).performClick();
        idle();
        assertEquals(android.graphics.Color.parseColor("#4CAF50"), Theme.getColor());
        assertEquals(android.graphics.Color.parseColor("#4CAF50"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("fmlottery_sesdb", 0).getInt("themecolor", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDrawerBackgroundIsShownKeptAndSentToTheServer() throws Exception {
        main = loggedIn();
        account(R.string.config_menu_bg);
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("avatar_bg");
        com.solrinex.app.fragment.AvatarCustomFragment grid = (com.solrinex.app.fragment.AvatarCustomFragment) picker.getChildFragmentManager().getFragments().get(0);
        // The RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition(2) returns null.
        grid.recyclerView.measure(0, 0); grid.recyclerView.layout(0, 0, 1000, 1000);
        grid.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The click stores the chosen background in Sesion; the same value must also be in the
        // shared preferences.
        String bg = Sesion.get("profile_bg");
        assertEquals(bg, RuntimeEnvironment.getApplication().getSharedPreferences("fmlottery_sesdb", 0).getString("profile_bg", null));
        // The upload reaches the server later, so the test polls until the seller's themeBg equals
        // the stored value.
        idleUntil(() -> bg.equals(server.seller("101").themeBg));
    }
}
