/*
 * Login screen that sends the password field's text to the server and reacts to the replies
 * through static callbacks. An 8-character entry is sent as a device registration key. Any other
 * entry must pass the server-configured and non-empty checks; it is then stored in Sesion and sent
 * as APP_LOGIN. onResult handles the manual login reply and moves to the main screen, while
 * autoLogin and onAutoLoginResult re-authenticate from other pages using the stored password.
 * Permissions are requested first, and init runs only once they are all granted; it opens the
 * company setup modal when no empresa_id is stored.
 */
package com.solrinex.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Go;
import com.solrinex.app.helper.Modal;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Permisos;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.changer.Changer;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity
{
    /**
     * Set to true by either result handler and never set back to false in this class.
     */
    public static boolean is_logged;
    /**
     * Last successful login reply, kept for getDataRes.
     */
    public static JSONObject dataRes;

    /**
     * Static, so these point at the views of the most recently created login screen.
     */
    public static EditText passEditText;
    public static Button loginButton;

    public OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            // Back leaves the whole app through App.exitApp rather than returning to a previous
            // screen.
            App.exitApp();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        setContentView(R.layout.activity_login);

        App.setCurrentActivity(this);
        App.setContext(getApplicationContext());
        this.getTheme().applyStyle(Theme.getStyle(), true);
        App.setCurrentPage("login");

        this.initToolbar();

        findViewById(R.id.login_layout).setBackgroundColor(Theme.getColor());

        // Changer is initialised before loginLogo uses it.
        Changer.init();
        Changer.loginLogo();

        passEditText = findViewById(R.id.password);
        passEditText.requestFocus();

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doLogin();
            }
        });

        // The printer is stopped only when a company id is already known.
        if (Empresa.hasId()) Printer.stop();

        // When permissions are missing, init is deferred to onRequestPermissionsResult.
        if (verifyPermissions()) this.init();
    }
    
    public final void init()
    {
        String empresa_id = Sesion.get("empresa_id");
        
        if (empresa_id == null)
        {
            // Without a stored empresa_id, the company setup modal opens instead of anything else.
            Modal.configEmpresa();
        }
    }
    
    public final boolean verifyPermissions()
    {
        List<String> permisos = new ArrayList<>();
        
        // Each group is added only when Permisos reports it is needed; an empty list means nothing
        // is requested.
        if (Permisos.needBluetooth()) permisos.addAll(Permisos.getBluetooth());
        if (Permisos.needPhone()) permisos.addAll(Permisos.getPhone());
        if (Permisos.needStorage()) permisos.addAll(Permisos.getStorage());

        if (!permisos.isEmpty())
        {
            String[] permisos_request = permisos.toArray(new String[0]);
            // Request code 1 is the one handled by the case 1 branch below.
            ActivityCompat.requestPermissions(this, permisos_request, 1);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                // One denied permission is enough to show the error and skip init; an empty result
                // array counts as all granted and runs init.
                boolean foundfalse = false;
                for (int i = 0; i < grantResults.length; i++)
                {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) foundfalse = true;
                }

                if (foundfalse) Notify.error(Co.get(R.string.str_error_permissions_required));
                else this.init();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    public final void initToolbar()
    {
        Tools.setSystemBarColor(this, Theme.getColor());
    }

    public void doLogin()
    {
        String data = passEditText.getText().toString();

        // An 8-character entry is treated as a device registration key
        if (data.length() == 8)
        {
            JSONObject sending = new JSONObject();

            try
            {
                sending.put("action", "APP_REGISTER_DEVICE");
                sending.put("key", data);

                // The registration request is sent without the Server.isConfigured check that the
                // password path makes.
                Server.sending(sending);
            } catch (JSONException e)
            {
                Log.printStackTrace(e);
            }

        } else
        {
            String empresa_id = Sesion.get("empresa_id");
            
            if (!Server.isConfigured())
            {
                Notify.error(Co.get(R.string.settings_server_need));
                return;
            }
            // For example, "12345678" goes to registration above, "1234" reaches here, and "" is
            // rejected with a toast.
            if (!validatePassword(data))  return;

            // This calls the static init(String), which sends the login, not the instance init()
            // that checks the company id.
            init(data);
        }
    }

    public static JSONObject getDataRes()
    {
        return LoginActivity.dataRes;
    }

    public static void init(String pass)
    {
        // The password is stored before the request so autoLogin can reuse it later, even if this
        // login fails.
        Sesion.set("password", pass);

        JSONObject sending = new JSONObject();

        try
        {
            sending.put("action", "APP_LOGIN");
            sending.put("pass", pass);
            // The seller's current theme, background and avatar are sent along with the login.
            sending.put("theme", Vendedor.getTheme());
            sending.put("theme_bg", Vendedor.getThemeBg());
            sending.put("avatar", Vendedor.getAvatar());

            Server.sending(sending);

        } catch (JSONException e)
        {
            Log.printStackTrace(e);
        }
    }

    public static void autoLogin()
    {
        // Does nothing while the intro or login screen is current.
        if ("intro".equals(App.getCurrentPage()) || "login".equals(App.getCurrentPage())) return;

        String pass = Sesion.get("password");

        if (pass == null)
        {
            // With no stored password, the user is sent to the login screen.
            Go.login();
            return;
        }

        JSONObject data = new JSONObject();
        try
        {
            data.put("action", "APP_AUTOLOGIN");
            data.put("pass", pass);
            Server.send(data);

        } catch (JSONException e)
        {
            Log.printStackTrace(e);
        }
    }

    public static void onResult(JSONObject data)
    {
        // A null reply is ignored, and the loading indicator is left as it is.
        if (data == null) return;

        try
        {
            // A reply without a success key throws, and the exception is only logged.
            if (data.getBoolean("success"))
            {
                Notify.loadingStop();
                LoginActivity.is_logged = true;

                LoginActivity.dataRes = data;
                // The reply must contain data.vendedor.tipo; if it is missing, is_logged and
                // dataRes are already set but Go.goMain is not reached.
                JSONObject _data = data.getJSONObject("data");

                Vendedor.setTipo(_data.getJSONObject("vendedor").getString("tipo"));

                Go.goMain();

            } else
            {
                Notify.toastError(data.getString("msg"));
                Notify.loadingStop();
            }
        } catch (JSONException e)
        {
            Log.printStackTrace(e);
        }
    }

    public static void onAutoLoginResult(JSONObject data)
    {
        try
        {
            // On success, Empresa, Vendedor and Loterias are all initialised from the same reply
            // before checkUpdate runs; any other result sends the user back to login.
            if (data.getBoolean("success"))
            {
                LoginActivity.is_logged = true;
                Empresa.init(data);
                Vendedor.init(data);
                Loterias.init(data);
                App.checkUpdate();

            } else
            {
                Go.login();
            }

        } catch (JSONException e)
        {
            Log.printStackTrace(e);
        }
    }

    public static boolean validatePassword(String password)
    {
        boolean valid = true;

        // Only emptiness is checked, so a password made only of spaces passes.
        if (password.isEmpty())
        {
            valid = false;
            Notify.toastError(Co.get(R.string.str_error_login_invalid_password));
        }
        return valid;
    }
}
