/*
 * Drives the sales app's splash and login screens through StartSalesApp and checks what reaches
 * the screen, Sesion and the server. startIntro and toLogin bring up LoginActivity, register sends
 * a device key, and screenTexts lists the visible texts. stopAll tears the app and the server down
 * after each test.
 */
package com.solrinex.app.activity;

import static com.solrinex.app.host.StartSalesApp.register;
import static com.solrinex.app.host.StartSalesApp.screenTexts;
import static com.solrinex.app.host.StartSalesApp.server;
import static com.solrinex.app.host.StartSalesApp.startIntro;
import static com.solrinex.app.host.StartSalesApp.toLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrinex.app.R;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.host.StartSalesApp;
import com.solrinex.app.model.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The sales app's start and device registration, against the sales server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void stop() {
        StartSalesApp.stopAll();
    }

    @Test
    public void startShowsTheSplashThenAsksANewDeviceForItsKey() throws Exception {
        IntroActivity intro = startIntro();
        // The splash shows the app name before any login screen exists.
        assertTrue(screenTexts(intro).contains(intro.getString(R.string.app_name)));

        // The registration dialog opens once the permission request is answered.
        LoginActivity login = toLogin(intro);
        List<String> texts = screenTexts(login);
        assertTrue(texts.toString(), texts.contains(login.getString(R.string.terminal_modal_add)));
        assertTrue(texts.contains(login.getString(R.string.str_login)));
    }

    @Test
    public void aKnownKeyRegistersTheDeviceAndShowsTheCompany() throws Exception {
        LoginActivity login = toLogin(startIntro());
        // A key the server knows: its company shows up in the confirmation, in Sesion and in the
        // server's device record.
        register("12345678");

        assertTrue(screenTexts(login).contains("Terminal registrada en Banca Demo"));
        assertEquals("Banca Demo", Sesion.get("empresa_nombre"));
        // The server's record for this device now points at company 1.
        assertEquals("1", server.device(Device.id()).companyId);
        // The company name is drawn as the login logo.
        assertNotNull(login.findViewById(R.id.ic_login).getBackground());
    }

    @Test
    public void aWrongKeyShowsTheServersMessageAndAsksAgain() throws Exception {
        LoginActivity login = toLogin(startIntro());
        // An unknown key: the server's refusal is shown and the key dialog opens again.
        register("11112222");

        List<String> texts = screenTexts(login);
        assertTrue(texts.toString(), texts.contains("Codigo de terminal no valido"));
        assertTrue(texts.contains(login.getString(R.string.terminal_modal_add)));
        // Nothing about the company is stored when the key is refused.
        assertNull(Sesion.get("empresa_id"));
    }

    @Test
    public void anEmptyPasswordIsRefusedWithoutAsking() throws Exception {
        LoginActivity login = toLogin(startIntro());
        // Cleared explicitly, so the check runs on an empty field.
        login.passEditText.setText("");
        login.loginButton.performClick();
        // Runs the work the click queued before anything is checked.
        StartSalesApp.idle();

        assertTrue(screenTexts(login).contains(login.getString(R.string.str_error_login_invalid_password)));
        // No password is saved and the user stays logged out.
        assertNull(Sesion.get("password"));
        assertFalse(LoginActivity.is_logged);
    }
}
