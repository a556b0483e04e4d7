package com.solrinex.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fmlib.alert.FMAlert;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.activity.IntroActivity;
import com.solrinex.app.activity.LoginActivity;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.helper.printer.BluetoothActivity;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.model.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.SalesServer;

/**
 * The start of the Java sales app under Robolectric: starts the sales server stand-in on free ports of
 * 127.0.0.1, points the app at it (system properties sales.ip, sales.port, sales.panel), opens IntroActivity,
 * prints what each screen shows, and after the splash answers LoginActivity's permission request as a user
 * granting it. Run by:
 *   mvn -B -q test -Dtest=StartSalesApp -Dsurefire.failIfNoSpecifiedTests=false [-Dsales.key=12345678] [-Dsales.pass=1234]
 * sales.key types a registration key into the registration dialog, sales.pass a password into the login screen.
 * Its static methods are shared by the sales app's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSalesApp {

    /**
     * Set by startIntro and cleared by stopAll; SalesDesk reads its tickets.
     */
    public static SalesServer server;

    @Test
    public void start() throws Exception {
        IntroActivity intro = startIntro();
        print("IntroActivity", intro);
        LoginActivity login = toLogin(intro);
        print("LoginActivity", login);
        // Without sales.key, the run ends with the registration dialog still open.
        String key = System.getProperty("sales.key");
        if (key != null) {
            register(key);
            print("LoginActivity after the registration key", login);
        }
        String pass = System.getProperty("sales.pass");
        if (pass != null) {
            // A null Main means login started no activity, so the login screen is printed instead.
            Main main = toMain(login, pass);
            if (main == null) print("LoginActivity after the password", login);
            else print("Main", main);
        }
    }

    /** Starts the app, registers the device (key 12345678) and logs seller 101 in: Main on the sale page. */
    public static Main loggedIn() throws Exception {
        LoginActivity login = toLogin(startIntro());
        register("12345678");
        return toMain(login, "1234");
    }

    /**
     * Pairs a printer as a seller does (account menu, printer picker, tap the device) with a Bluetooth printer the
     * host has paired (the Robolectric shadows stand in for it), waits until the app has connected to it and returns
     * what the printer receives from then on.
     */
    public static ByteArrayOutputStream pairPrinter(Main main) throws Exception {
        // This shadow device is made the only bonded device, so it sits at row 0 of the picker's
        // paired list tapped below.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(device).setName("POS-58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The socket the app opens for Printer.SPP writes into received. The shadow's setter takes
        // a PipedOutputStream, so every write is overridden to go to the byte buffer and flush
        // does nothing; no pipe is ever connected.
        shadowOf(device.createRfcommSocketToServiceRecord(Printer.SPP)).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) { received.write(b); }
            @Override public void write(byte[] b, int off, int len) { received.write(b, off, len); }
            @Override public void flush() { }
        });

        // The account button in the drawer header switches the drawer to the menu that holds the
        // printer entry.
        Main.navigation_header.findViewById(R.id.bt_account).performClick();
        // The item's id is a string resource id, which is the id this menu item carries.
        main.nav_view.getMenu().performIdentifierAction(R.string.config_menu_printer, 0);
        // The request is taken with its request code, so receiveResult below can match the answer
        // to it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        BluetoothActivity picker = Robolectric.buildActivity(BluetoothActivity.class, pick).setup().get();
        ListView paired = picker.findViewById(R.id.paired_devices);
        paired.performItemClick(null, 0, 0);
        // Robolectric does not return the picker's result on its own, so Main is given the code
        // and intent the picker set when its row was tapped.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Printer.out is non-null once the app has opened the socket; its bytes then land in
        // received.
        idleUntil(() -> Printer.out != null);
        return received;
    }

    public static final String PRINTER = "00:11:22:AA:BB:CC";

    /** Types pass into the login screen, taps Entrar and opens the Main it starts (null when it starts none). */
    public static Main toMain(LoginActivity login, String pass) {
        login.passEditText.setText(pass);
        login.loginButton.performClick();
        // Both calls take from the same queue: the first discards what was already started, and
        // the second, after the wait, returns Main or null.
        Intent next = shadowOf(login).getNextStartedActivity(); // the permission request, if any
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        next = shadowOf(login).getNextStartedActivity();
        // Null means the wait ended on a toast and login started nothing.
        if (next == null) return null;
        Main main = open(Main.class, next);
        idle();
        return main;
    }

    /** The controllers of the screens opened here, to move them on through their lifecycle as a device does. */
    public static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    /**
     * setup() runs create, start and resume; the controller is stored under the activity so a test
     * can move that activity on later.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the server stand-in, points the app at it and opens the splash. */
    public static IntroActivity startIntro() throws Exception {
        // Port 0 gives free ports. The properties set next are what the app reads to find the
        // server, so they must be set before IntroActivity opens.
        server = SalesServer.start(0, 0);
        System.setProperty("sales.ip", "127.0.0.1");
        System.setProperty("sales.port", String.valueOf(server.tcpPort()));
        System.setProperty("sales.panel", server.panelUrl());
        // Trust and process start-up come before the first activity, as on a device.
        trustPanel();
        newProcess();
        // A null intent starts the splash without extras, as a launcher tap does.
        IntroActivity intro = open(IntroActivity.class, null);
        // Server.soc is the app's static connection; login is reached only once the splash has
        // connected it.
        idleUntil(() -> Server.soc.isConnected());
        return intro;
    }

    /** The device trusts the panel's self-signed certificate, as one with that certificate installed does. */
    static void trustPanel() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(SalesServer.KEY_STORE)) { store.load(in, SalesServer.KEY_STORE_PASS); }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is sent; a null random source lets the
        // default be used.
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * What Android does when the app's process starts and Robolectric does not: it runs the manifest's content
     * providers, here androidx.startup's, which starts ProcessLifecycleOwner on this application. The androidx
     * singletons an earlier test left in the JVM are dropped first, as a new process has none.
     */
    static void newProcess() {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // A new registry, zeroed counters and both pause and stop marked as sent make up the state
        // of a freshly created ProcessLifecycleOwner, so the next activity start moves it on
        // again.
        ReflectionHelpers.setField(owner, "registry", new LifecycleRegistry(owner));
        ReflectionHelpers.setField(owner, "startedCounter", 0);
        ReflectionHelpers.setField(owner, "resumedCounter", 0);
        ReflectionHelpers.setField(owner, "pauseSent", true);
        ReflectionHelpers.setField(owner, "stopSent", true);
        // With AppInitializer's singleton cleared, the provider runs the initializers again
        // instead of finding them already done.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // Setting up the provider calls its onCreate, which runs the androidx.startup
        // initializers; the authority is the one the provider is registered under.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.solrinex.app.androidx-startup");
    }

    /** Lets the splash's 2 s pass, opens the login screen it starts, and grants the permissions it asks for. */
    public static LoginActivity toLogin(IntroActivity intro) {
        // Advancing the looper 2 s fires the splash's delayed start of the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(intro).getNextStartedActivity();
        LoginActivity login = open(LoginActivity.class, next);
        // Null when login asked for no permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // permission reads as granted.
            int[] granted = new int[request.requestedPermissions.length];
            // Robolectric shows no permission dialog and calls nothing back, so the callback is
            // made by hand; the grant above makes later permission checks agree with it.
            login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        idle();
        return login;
    }

    /** Types key into the registration dialog, accepts it and waits for the server's answer. */
    public static void register(String key) {
        // The latest dialog is taken to be LoginActivity's registration dialog; the cast throws
        // otherwise.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(key);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The answer shows a message (an FMAlert without the progress spinner) 100 ms after it arrives.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FMAlert
                && ((FMAlert) ShadowDialog.getLatestDialog()).getProgressBar() == null);
    }

    public static void idle() {
        // Runs only what is due now, without moving the clock, so delayed posts stay queued;
        // idleUntil is used to run those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed tasks) until done, for up to 10 s; the server answers on other threads. */
    public static void idleUntil(BooleanSupplier done) {
        // Real time, not looper time: each round moves the looper 100 ms, so a post delayed by 2 s
        // needs about 20 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that holds in the last
            // round still returns.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // BooleanSupplier callers cannot take a checked exception, so an interruption is
            // rethrown unchecked.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The texts shown in the activity, in the dialogs it shows and in the last toast. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starting from the decor view covers both the app bar and the content.
        collect(activity.getWindow().getDecorView(), texts);
        // getShownDialogs also lists dismissed dialogs and those of other activities; only the
        // ones still showing for this activity are read.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog's context may wrap the activity in one or more ContextWrappers; unwrapping
            // stops at the activity or at the first non-wrapper, so c equals activity only for
            // this activity's dialogs.
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != activity) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == activity) collect(d.getWindow().getDecorView(), texts);
        }
        Toast toast = ShadowToast.getLatestToast();
        // The latest toast may belong to an earlier screen; a toast without a view adds nothing.
        if (toast != null && toast.getView() != null) collect(toast.getView(), texts);
        return texts;
    }

    /** Shown TextViews (buttons and fields included) in tree order; an empty field gives its hint in [brackets]. */
    public static void collect(View v, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // Text is trimmed, so a field holding only spaces counts as empty; an EditText then
            // shows its hint, for example [Clave].
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
            else if (v instanceof EditText && hint != null) texts.add("[" + hint + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    public static void print(String title, Activity activity) {
        System.out.println("== " + title);
        for (String t : screenTexts(activity)) System.out.println("   " + t);
    }

    /** Closes the app's connection and clears the process-wide state the sales app keeps in static fields. */
    @After
    public void stop() {
        stopAll();
    }

    public static void stopAll() {
        // A reply still on its way would run against the next test's screen: let it find no activity.
        App.activity = null;
        if (server != null) server.stop();
        if (Server.soc != null) Server.soc.kill();
        // The short real pause lets threads on the closed connection finish before the fields
        // below are reset.
        try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        Printer.stop();
        // FileProvider keeps the folders of the first test's app (each test has its own) for good: forget them.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // These static fields are reset so the next test's app starts as on a first run: no
        // connection, database, device id or login data.
        Server.soc = null;
        Sesion.db = null;
        Device.uniqueID = null;
        LoginActivity.dataRes = null;
        // Clearing the map keeps this test's activities from being held into the next test.
        controllers.clear();
        LoginActivity.is_logged = false;
        if (server != null) server.stop();
        // Cleared so that a later stopAll does not stop this server again.
        server = null;
    }
}
