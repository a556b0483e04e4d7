/*
 * Robolectric tests of the update prompt shown after log in, each run through the StartSalesApp
 * host against a panel server. acceptTheUpdate goes from the intro to the login screen, has the
 * panel offer a newer version with a given file, registers and logs in to Main, allows package
 * installs, waits for the update text and accepts the prompt, returning the dialog that is latest
 * afterwards. The tests then check the three outcomes: an install intent with identical bytes, the
 * bad-package text after a failed download, and a cancelled download that installs nothing. stop
 * shuts the host down after each test.
 */
package com.solrinex.app.helper.http;

import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.register;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
import static com.solrinex.app.host.StartSalesApp.startIntro;
import static com.solrinex.app.host.StartSalesApp.toLogin;
import static com.solrinex.app.host.StartSalesApp.toMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.activity.LoginActivity;
import com.solrinex.app.host.StartSalesApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The update prompt after log in, when the company publishes another version, against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @After
    public void stop() {
        StartSalesApp.stopAll();
    }

    /** Logs in while the panel offers file as version 1.9.134 and accepts the prompt; returns the progress dialog. */
    static Dialog acceptTheUpdate(Path file) throws Exception {
        LoginActivity login = toLogin(startIntro());
        // Set before registering and logging in, so the version check after log in sees the newer
        // version.
        server.company("1").appVersion = "1.9.134";
        server.setUpdateFile(file);
        register("12345678");
        Main main = toMain(login, "1234");
        // Allows package installs, so the flow can reach the installer.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // Waits until the update details text is on screen, which means the prompt is showing.
        idleUntil(() -> screenTexts(main).contains(main.getString(R.string.update_detalle)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the accept handler run, so the progress dialog is the latest dialog when it is
        // returned.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        Path apk = Paths.get("target", "app.ap_"); // a package of com.solrinex.app
        Dialog progress = acceptTheUpdate(apk);
        Main main = (Main) com.solrinex.app.helper.App.activity();
        // The download runs in the background; polls until Main records an activity start.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The download is written as update.apk under the app's directory and must match the
        // served file byte for byte.
        File got = new File(com.solrinex.app.util.Path.app(), "update.apk");
        assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(got.toPath()));
        // The progress dialog is closed once the installer is started.
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFailedDownloadClosesTheProgress() throws Exception {
        Dialog progress = acceptTheUpdate(Paths.get("target", "no-such.apk")); // the panel answers 404
        Main main = (Main) com.solrinex.app.helper.App.activity();
        // The failure shows the bad-package text, and the progress dialog closes.
        idleUntil(() -> screenTexts(main).contains(main.getString(R.string.update_bad_apk)));
        assertFalse(progress.isShowing());
    }

    @Test
    public void cancellingStopsTheDownloadAndInstallsNothing() throws Exception {
        Path big = Files.createTempFile("update", ".apk");
        // 64 << 20 is 67,108,864 bytes, large enough that the download is still running when it is
        // cancelled.
        try (RandomAccessFile f = new RandomAccessFile(big.toFile(), "rw")) { f.setLength(64 << 20); }
        Dialog progress = acceptTheUpdate(big);
        Main main = (Main) com.solrinex.app.helper.App.activity();
        progress.cancel(); // the back key
        idleUntil(() -> screenTexts(main).contains(main.getString(R.string.update_bad_apk)));
        // No installer was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The partial file on disk is smaller than the source, so the copy stopped before the end.
        assertTrue(new File(com.solrinex.app.util.Path.app(), "update.apk").length() < 64 << 20);
        Files.delete(big);
    }
}
