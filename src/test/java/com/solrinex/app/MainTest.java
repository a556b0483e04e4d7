/*
 * Runs the sales app through the StartSalesApp helpers. startIntro shows the splash, toLogin
 * reaches LoginActivity, register enters a device key, and toMain submits a password and gives
 * Main, or null if login fails. The helpers' server holds the seller and company data, so a test
 * changes that data there and waits with idleUntil for Main's drawer header or menu to follow.
 * Main exposes its header and menu as static fields, which header() and the asserts read. stopAll
 * tears everything down after each test.
 */
package com.solrinex.app;

import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.loggedIn;
import static com.solrinex.app.host.StartSalesApp.pairPrinter;
import static com.solrinex.app.host.StartSalesApp.register;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
import static com.solrinex.app.host.StartSalesApp.startIntro;
import static com.solrinex.app.host.StartSalesApp.toLogin;
import static com.solrinex.app.host.StartSalesApp.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.solrinex.app.activity.LoginActivity;
import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.host.StartSalesApp;
import com.solrinex.app.model.Device;
import com.solrinex.app.model.Vendedor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in and what keeps Main up to date afterwards, against the sales server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void stop() {
        StartSalesApp.stopAll();
    }

    static String header(int id) {
        // Looks up a TextView in Main's drawer header and returns its text, so it works only once
        // Main is up.
        return ((TextView) Main.navigation_header.findViewById(id)).getText().toString();
    }

    @Test
    public void loginOpensTheSalePageWithTheSellerInTheDrawer() throws Exception {
        LoginActivity login = toLogin(startIntro());
        register("12345678");
        // toMain returns null when the login does not reach Main, which the wrong password test
        // relies on.
        Main main = toMain(login, "1234");

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VentaFragment);
        assertEquals(main.getString(R.string.str_vender), main.getTitle());
        // The seller and company names come from the server's records for this key and password.
        assertEquals("Juan Perez", header(R.id.nombre));
        assertEquals("Banca Demo", header(R.id.empresa));
        // Any drawable on the header background shows that the header was filled in.
        assertNotNull(((ImageView) Main.navigation_header.findViewById(R.id.background)).getDrawable());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = toLogin(startIntro());
        register("12345678");

        assertNull(toMain(login, "9999"));
        assertTrue(screenTexts(login).contains("Clave incorrecta"));
    }

    @Test
    public void afterADroppedConnectionTheAppLogsInAgainByItself() throws Exception {
        loggedIn();
        // The name changes only on the server, so it can reach the app only through a fresh login.
        server.seller("101").name = "Juan P.";

        Server.soc.socket.close();
        // The client retries after 5 s and sends the stored password with APP_AUTOLOGIN.
        idleUntil(() -> "Juan P.".equals(Vendedor.getNombre()));
    }

    @Test
    public void pairingAPrinterFromTheAccountMenuStoresTheChosenOne() throws Exception {
        Main main = loggedIn();
        pairPrinter(main);

        // Passes only if pairPrinter's choice was stored and the printer helper reports itself
        // ready.
        assertEquals(StartSalesApp.PRINTER, Sesion.get("printer"));
        assertTrue(Printer.isReady());
    }

    @Test
    public void theServersPushesUpdateTheScreenAndItsHeartbeatIsAnswered() throws Exception {
        loggedIn();
        server.company("1").name = "Banca Central";
        server.company("1").ticketWhatsapp = 0;
        // The test relies on the two touch calls to notify the app, then waits for both names at
        // once.
        server.touchCompany("1");
        server.seller("101").name = "Juan P.";
        server.touchSeller("101");
        idleUntil(() -> header(R.id.empresa).equals("Banca Central") && header(R.id.nombre).equals("Juan P."));
        // The company flag set to 0 above hides this menu item, while the print item stays
        // visible.
        assertFalse(Main.menu.findItem(R.id.icon_whatsapp).isVisible());
        assertTrue(Main.menu.findItem(R.id.icon_print).isVisible());

        server.sendPins();
        // A lastPin above 0 shows that the device's answer to the sent pins reached the server.
        idleUntil(() -> server.device(Device.id()).lastPin > 0);
    }

    @Test
    public void theServerSeesTheAppGoToTheBackgroundAndComeBack() throws Exception {
        com.solrinex.app.activity.IntroActivity intro = startIntro();
        LoginActivity login = toLogin(intro);
        register("12345678");
        Main main = toMain(login, "1234");
        // As on a device: the splash has finished and the login screen lies stopped under Main.
        StartSalesApp.controllers.get(intro).pause().stop().destroy();
        StartSalesApp.controllers.get(login).pause().stop();

        StartSalesApp.controllers.get(main).pause().stop();
        // Stopping Main must make the server mark the device offline, and the device comes back
        // online after restart. restart, start, resume is the lifecycle order for a stopped
        // activity.
        idleUntil(() -> !server.device(Device.id()).online);
        StartSalesApp.controllers.get(main).restart().start().resume();
        idleUntil(() -> server.device(Device.id()).online);
    }
}
