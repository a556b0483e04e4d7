/*
 * Holds process-wide static state that the other helpers read through static getters: the
 * application Context, the current activity, the current page name, the Main reference, the device
 * id and a Handler. setContext must run before init, because init passes context to Sesion.init
 * and then starts Server. The server-response callbacks parse a JSONObject, store values through
 * Sesion and report the outcome through Notify. Work that touches views is posted with
 * activity.runOnUiThread, so these callbacks can run on any thread.
 */
package com.solrinex.app.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.solrinex.app.R;
import com.solrinex.app.activity.KillActivity;
import com.solrinex.app.helper.changer.Changer;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.model.Device;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class App
{
    /**
     * Set by setContext. init, getAppDir and DB.init all read it, so it must be set before any of
     * them runs.
     */
    public static Context context;
    public static android.os.Handler handler;
    /**
     * Replaced by setCurrentActivity. Co.get, Go, getVersionName, exitApp and the result callbacks
     * all dereference it, so calling any of them before an activity is set throws
     * NullPointerException.
     */
    public static AppCompatActivity activity;
    public static String current_page;
    public static String device_id;
    public static com.solrinex.app.Main main;
    public static boolean away;

    /**
     * new Handler() with no Looper binds to the thread that first loads this class and throws if
     * that thread has no Looper. checkUpdate's delayed task runs on that same thread.
     */
    static
    {
        handler = new Handler();
        away = false;
    }

    /**
     * Sesion must be initialised before Server.start so that the server can already read session
     * values. Device.id() is read last.
     */
    public static void init()
    {
        Sesion.init(context);
        Server.start();

        device_id = Device.id();
    }

    public static void setMain(com.solrinex.app.Main _main)
    {
        main = _main;
    }

    public static com.solrinex.app.Main getMain()
    {
        return main;
    }

    /**
     * The address is stored first so that Printer.reconnect sees the new value.
     */
    public static void registerPrinter( String printer_address )
    {
        Log.i("App.registerPrinter(): " + printer_address);
        Sesion.set("printer", printer_address);
        Printer.reconnect();
    }

    public static String getPrinter()
    {
        return Sesion.get("printer");
    }

    /**
     * Returns true only when the stored value is non-null, non-empty and passes Utils.isValidMac.
     * For example, null returns false and logs bad1, and "" returns false and logs bad2. The log
     * tags say Empresa, not App.
     */
    public static boolean hasPrinter()
    {
        String mac = App.getPrinter();

        Log.i("App.hasPrinter(): " + mac);

        if (mac != null)
        {
            if (!mac.isEmpty())
            {
                if (mac.length() >= 1)
                {
                    if (!Utils.isValidMac(mac))
                    {
                        Log.w("Empresa.hasPrinter(): bad3");
                        return false;
                    }
                }
                else
                {
                    Log.w("Empresa.hasPrinter(): bad2");
                    return false;
                }
            }
            else
            {
                Log.w("Empresa.hasPrinter(): bad2");
                return false;
            }
        }
        else
        {
            Log.w("Empresa.hasPrinter(): bad1");
            return false;
        }

        return true;
    }

    /**
     * This is a fixed value, whatever printer is registered.
     */
    public static String getPrinterTipo()
    {
        return "58mm";
    }

    /**
     * After 2000 ms on handler's thread, asks Empresa.hasUpdate and opens the update prompt only
     * when it returns true.
     */
    public static void checkUpdate()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Empresa.hasUpdate()) {
                    Modal.updatePreguntar();
                }
            }
        }, 2000);
    }

    /**
     * Returns null when the package lookup throws NameNotFoundException, because the exception is
     * swallowed.
     */
    public static String getVersionName()
    {
        String version = null;
        try
        {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {}
        return version;
    }

    public static void touchTerminal( JSONObject data )
    {
        Vendedor.touchTerminal(data);
    }

    /**
     * On success, both empresa_id and empresa_name are read before anything is stored, so a
     * response missing either key stores nothing. A missing msg, by contrast, throws only after
     * the session and Changer are already updated. On failure, the error is shown and the empresa
     * setup modal is reopened on the UI thread. Note that the name is stored under the key
     * empresa_nombre, not empresa_name.
     */
    public static void registerDeviceResult( JSONObject rsp )
    {
        try
        {
            if (rsp.getBoolean("success"))
            {
                String empresa_id = rsp.getString("empresa_id");
                String empresa_name = rsp.getString("empresa_name");
                Sesion.set("empresa_id", empresa_id);
                Sesion.set("empresa_nombre", empresa_name);
                // Removes any empresa_eszona value left from an earlier registration.
                Sesion.destroy("empresa_eszona");
                Changer.init();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Changer.loginLogo();
                    }
                });
                Notify.success(rsp.getString("msg"));
            }
            else
            {
                Notify.error(rsp.getString("msg"));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Modal.configEmpresa();
                    }
                });
            }
        }
        catch (JSONException e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * The message goes under the "type" key. It is sent with Server.sending, not the Server.send
     * used by onForeground and onBackground. A JSONException drops the message without logging.
     */
    public static void notifySend( String msg )
    {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "APP_NOTIFY");
            params.put("type", msg);
            Server.sending(params);
        }
        catch (JSONException e) {}
    }

    public static void notifyOnResult( JSONObject rsp )
    {
        // The loading indicator is stopped before parsing, so it stops even when the response has
        // no success key and nothing else is shown.
        Notify.loadingStop();
        try
        {
            if (rsp.getBoolean("success"))
            {
                Notify.success(rsp.getString("msg"));
            }
            else
            {
                Notify.error(Co.get(R.string.str_error), rsp.getString("msg"));
            }
        }
        catch (JSONException e) {}
    }

    /**
     * Only a successful response replaces the stored password with the returned clave. A failure
     * leaves it unchanged.
     */
    public static void cambioClaveOnResult( JSONObject rsp )
    {
        Notify.loadingStop();
        try
        {
            if (rsp.getBoolean("success"))
            {
                String clave = rsp.getString("clave");
                Sesion.set("password", clave);
                Notify.success(rsp.getString("msg"));
            }
            else
            {
                Notify.error(Co.get(R.string.str_error), rsp.getString("msg"));
            }
        }
        catch (JSONException e) {}
    }

    public static void setContext( Context ctx )
    {
        context = ctx;
    }

    public static Context context()
    {
        return context;
    }

    public static void setCurrentActivity( AppCompatActivity act )
    {
        activity = act;
    }

    public static AppCompatActivity activity()
    {
        return activity;
    }

    public static void setCurrentPage( String page_name )
    {
        current_page = page_name;
    }

    public static String getCurrentPage()
    {
        return current_page;
    }

    public static boolean isActivePage( String page_name )
    {
        // page_name must be non-null. A null current_page simply yields false.
        return page_name.equals(current_page);
    }

    /**
     * Returns the app-specific external files directory, creating it if absent, or the marker
     * "NO_EXTERNAL_STORAGE" when the storage state is null or there is no such directory.
     */
    public static String getAppDir()
    {
        String status = Environment.getExternalStorageState();
        String dir;

        // Only a null storage state is rejected; any other state string is accepted as long as
        // getExternalFilesDir returns a directory.
        if (status != null && App.context().getExternalFilesDir(null) != null)
        {
            dir = App.context().getExternalFilesDir(null).getAbsolutePath();

            Log.d("dir:" + dir);

            File file = new File(dir);
            if (!file.exists())
            {
                // mkdir creates only the last path component, and its boolean result is ignored.
                file.mkdir();
            }
        }
        else
        {
            dir = "NO_EXTERNAL_STORAGE";
        }

        return dir;
    }

    public static String getPicFolder()
    {
        // "pic" is appended directly to the base path, so a base of /a/files yields /a/filespic.
        // With no storage, the result is the relative path NO_EXTERNAL_STORAGEpic.
        String path = App.getAppDir() + "pic";
        File dir = new File(path);
        if (!dir.exists())
        {
            dir.mkdir();
        }
        return path;
    }

    /**
     * The server is stopped first, then the current activity finishes. KillActivity is still
     * started from that finishing activity, with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void exitApp()
    {
        Server.kill();
        activity.finish();
        Intent KillIntent = new Intent(activity(), KillActivity.class);
        KillIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity().startActivity(KillIntent);
    }

    /**
     * AppLifecycleObserver calls this on ON_START; onBackground is its ON_STOP counterpart and
     * sends APP_AWAY. JSON errors are logged, not thrown.
     */
    public static void onForeground()
    {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "APP_ONLINE");
            Server.send(params);
        }
        catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    public static void onBackground()
    {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "APP_AWAY");
            Server.send(params);
        }
        catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }
}
