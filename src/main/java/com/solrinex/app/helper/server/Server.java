/*
 * Routes all traffic between the app and the sales server over one shared SocClient held in a
 * static field. Outgoing requests go through sending or send, which stamp the device serial, check
 * network and socket state with canSend, and hand the JSON to the socket; sending also shows a
 * loading indicator first. Incoming packets arrive from the socket's reader thread at onMessage,
 * which picks a handler by the "action" field and usually stops the loading indicator before
 * delegating. Connection settings come from system properties read each time a connection is
 * opened, and the APP_CONNECT reply triggers auto-login.
 */
package com.solrinex.app.helper.server;

import com.solrinex.app.R;
import com.solrinex.app.activity.LoginActivity;
import com.solrinex.app.fragment.BalanceFragment;
import com.solrinex.app.fragment.ContactosFragment;
import com.solrinex.app.fragment.CuadreFragment;
import com.solrinex.app.fragment.RecargasFragment;
import com.solrinex.app.fragment.ReportesFragment;
import com.solrinex.app.fragment.SorteosFragment;
import com.solrinex.app.fragment.TicketJugadasFragment;
import com.solrinex.app.fragment.TicketsFragment;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.recargas.RecargaMaster;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.helper.venta.VentaTicket;
import com.solrinex.app.model.Device;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Server {

    //region socket
    public static SocClient soc = null;

    /**
     * Creates the shared SocClient only on the first call and reuses it afterwards;
     * SocClient.start clears killed and the attempt counter, so calling this after kill opens a
     * fresh connection.
     */
    public static void start() {
        Log.i("Server.start()");
        if (soc == null) soc = new SocClient();
        soc.start();
    }

    /**
     * Marks the client killed before closing, so the reconnect that close triggers returns at once
     * and no further attempts are scheduled; does nothing if start was never called.
     */
    public static void kill() {
        Log.e("Server.kill()");
        if (soc != null) soc.kill();
    }

    /**
     * Every outgoing packet passes this check. The network test comes first, so an offline device
     * gets the no-internet error rather than a socket error. When the socket is not open it stops
     * the loading indicator, shows a toast, asks for a connection and returns false, so the
     * request is dropped, not queued.
     */
    public static boolean canSend() {
        if (!Utils.isNetworkConnected()) {
            Notify.loadingStop();
            Notify.error(Co.get(R.string.str_error_no_internet));
            return false;
        }

        // Lazily creates and starts the client if a send happens before start(); the socket opens
        // on a background thread, so isConnected below is normally still false and this first
        // request is refused.
        if (soc==null) start();
        if (!soc.isConnected()) {
            Notify.loadingStop();
            Notify.toastError(Co.get(R.string.socket_connection_error));
            // connect() returns early while a reconnect is already scheduled or the client is
            // killed, so repeated sends do not stack up connection attempts.
            soc.connect();
            return false;
        }

        return true;
    }

    /**
     * Uses the R.string.consultando text as the loading message.
     */
    public static void sending(JSONObject data) {
        sending(data, Co.get(R.string.consultando));
    }

    /**
     * Starts the loading indicator only once the socket is usable; the onMessage branch for the
     * reply normally stops it. send then runs canSend a second time before writing.
     */
    public static void sending(JSONObject data, String msg) {
        if (canSend()) {
            Notify.loadingStart(msg);
            send(data);
        }
    }

    /**
     * Every outgoing packet is stamped with the device serial, overwriting any serial already
     * present; a JSONException here is only logged and the packet still goes on to canSend.
     */
    public static void send(JSONObject data) {
        try { data.put("serial",Device.id()); }
        catch (JSONException e) { Log.printStackTrace(e); }

        if (canSend()) {
            soc.send(data);
        }
    }

    /**
     * Handles the APP_CONNECT reply. A missing or non-boolean success only logs a stack trace and
     * its value is not used; unless the current page is "intro", auto-login runs on every
     * connection and reconnection.
     */
    public static void onConnect(JSONObject data) {
        try { data.getBoolean("success"); }
        catch (JSONException e) { Log.printStackTrace(e); }
        if ("intro".equals(App.getCurrentPage())) return;
        LoginActivity.autoLogin();
    }

    // The server address is a setting: the system properties sales.ip, sales.port and sales.panel,
    // read at connect time (the start command and the tests point them at 127.0.0.1).
    public static String getIp()   { return System.getProperty("sales.ip", "203.0.113.10"); }
    /**
     * Integer.parseInt throws NumberFormatException when sales.port is not a whole number; in
     * SocClient.connect(data) the outer catch takes it and treats it as a failed attempt.
     */
    public static int getPort()    { return Integer.parseInt(System.getProperty("sales.port", "17000")); }
    /**
     * Appends the path directly onto the panel base, so the path must begin with a slash when the
     * base has none at its end.
     */
    public static String getUrl(String url) { return System.getProperty("sales.panel", "https://panel.example")+url; }
    /**
     * Example: if Empresa.getAppVersion() returns 12, the result is the panel base followed by
     * "/dl/apk/app12.apk".
     */
    public static String getUrlUpdate() {
        return getUrl("/dl/apk/app"+Empresa.getAppVersion()+".apk");
    }
    /**
     * Because getIp falls back to a default, this is false only when sales.ip is set to an empty
     * string or sales.port to 0; a non-numeric port throws instead of returning false.
     */
    public static boolean isConfigured() {
        String ip = Server.getIp();
        int port = Server.getPort();
        return (ip!=null && !ip.isEmpty() && port!=0);
    }

    /**
     * Replies to an incoming APP_PIN packet with an APP_PIN packet of its own, which send stamps
     * with the serial.
     */
    public static void onPin() {
        JSONObject data = new JSONObject();
        try {
            data.put("action", "APP_PIN");
            send(data);
        } catch (JSONException e) { Log.printStackTrace(e); }
    }

    /**
     * Runs on the socket's reader thread once per '|'-separated chunk. The action is compared
     * against each branch in order and the first match wins. A chunk that is not valid JSON or
     * lacks a string "action" throws JSONException and is dropped without any message and without
     * stopping the loading indicator.
     */
    public static void onMessage(String packet) {
        Log.d("reciv:");
        Log.d(packet);

        try {
            JSONObject dataResult = new JSONObject(packet);

            //<editor-fold desc="APP_CONNECT">
            //region APP_CONNECT
            if ("APP_CONNECT".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                Server.onConnect(dataResult);
            }

            //region APP_REGISTER_DEVICE
            else if ("APP_REGISTER_DEVICE".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                App.registerDeviceResult(dataResult);
            }

            //region APP_LOGIN
            else if ("APP_LOGIN".equals(dataResult.getString("action"))) {
                // The login and auto-login replies are handed over without stopping the loading
                // indicator here.
                LoginActivity.onResult(dataResult);
            }

            //region APP_AUTOLOGIN
            else if ("APP_AUTOLOGIN".equals(dataResult.getString("action"))) {
                LoginActivity.onAutoLoginResult(dataResult);
            }

            //region APP_VENDER
            else if ("APP_VENDER".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                VentaTicket.venderResult(dataResult);
            }

            //region APP_VENDER_LIMITES_CHECK
            else if ("APP_VENDER_LIMITES_CHECK".equals(dataResult.getString("action"))) {
                // The limits check is handed over with the loading indicator left as the sender
                // set it.
                VentaTicket.checkTicketLimitesResult(dataResult);
            }

            //region APP_COMBINAR
            else if ("APP_COMBINAR".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                VentaTicket.combinarResult(dataResult);
            }

            //region APP_COPIAR
            else if ("APP_COPIAR".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                VentaTicket.copyResult(dataResult);
            }

            //region APP_ANULAR
            else if ("APP_ANULAR".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                VentaTicket.cancelResult(dataResult);
            }

            //region APP_ANULAR_CODIGO
            else if ("APP_ANULAR_CODIGO".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                VentaTicket.cancelCodeResult(dataResult);
            }

            //region APP_ANULAR_BARCODE
            else if ("APP_ANULAR_BARCODE".equals(dataResult.getString("action"))) {
                // Barcode cancellation is passed to the same handler as APP_ANULAR_CODIGO.
                Notify.loadingStop();
                VentaTicket.cancelCodeResult(dataResult);
            }

            //region APP_PAGAR
            else if ("APP_PAGAR".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                VentaTicket.payResult(dataResult);
            }

            //region APP_PAGAR_CODIGO
            else if ("APP_PAGAR_CODIGO".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                VentaTicket.payCodeResult(dataResult);
            }

            //region PAGOS_DEUDAS_VENDEDOR
            else if ("PAGOS_DEUDAS_VENDEDOR".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                CuadreFragment.onPagosDeudasResult(dataResult);
            }

            //region APP_PAGAR_BARCODE
            else if ("APP_PAGAR_BARCODE".equals(dataResult.getString("action"))) {
                // Barcode payment is passed to the same handler as APP_PAGAR_CODIGO.
                Notify.loadingStop();
                VentaTicket.payCodeResult(dataResult);
            }

            //region APP_SORTEOS
            else if ("APP_SORTEOS".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                SorteosFragment.onResult(dataResult);
            }

            //region APP_REPORTE
            else if ("APP_REPORTE".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                ReportesFragment.onResult(dataResult);
            }

            //region APP_CUADRE
            else if ("APP_CUADRE".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                CuadreFragment.onResult(dataResult);
            }

            //region APP_BALANCE
            else if ("APP_BALANCE".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                BalanceFragment.onResult(dataResult);
            }

            //region APP_TICKETS
            else if ("APP_TICKETS".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                TicketsFragment.onResult(dataResult);
            }

            //region APP_TICKETS_GANADORES
            else if ("APP_TICKETS_GANADORES".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                CuadreFragment.onTicketsGanadoresResult(dataResult);
            }

            //region APP_TICKETJUGADAS
            else if ("APP_TICKETJUGADAS".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                TicketJugadasFragment.onResult(dataResult);
            }

            //region APP_TICKET_REQUEST_VOID
            else if ("APP_TICKET_REQUEST_VOID".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                TicketJugadasFragment.onResultRequestVoid(dataResult);
            }

            //region APP_UPDATE_TICKET_CONTACT
            else if ("APP_UPDATE_TICKET_CONTACT".equals(dataResult.getString("action"))) {
                Notify.loadingStop();
                TicketJugadasFragment.onResultUpdateTicketContact(dataResult);
            }

            //region APP_CAMBIO_CLAVE
            else if ("APP_CAMBIO_CLAVE".equals(dataResult.getString("action"))) {
                App.cambioClaveOnResult(dataResult);
            }

            //region APP_NOTIFY
            else if ("APP_NOTIFY".equals(dataResult.getString("action"))) {
                App.notifyOnResult(dataResult);
            }

            //region PANEL_TOUCH_EMPRESA
            else if ("PANEL_TOUCH_EMPRESA".equals(dataResult.getString("action"))) {
                // The touch packets below go straight to Empresa, Vendedor, Loterias or App
                // without touching the loading indicator.
                Empresa.m().touch(dataResult);
            }

            //region PANEL_TOUCH_VENDEDOR
            else if ("PANEL_TOUCH_VENDEDOR".equals(dataResult.getString("action"))) {
                Vendedor.m().touch(dataResult);
            }

            //region PANEL_TOUCH_LOTERIA
            else if ("PANEL_TOUCH_LOTERIA".equals(dataResult.getString("action"))) {
                Loterias.touch(dataResult);
            }

            //region TOUCH_TERMINAL
            else if ("TOUCH_TERMINAL".equals(dataResult.getString("action"))) {
                App.touchTerminal(dataResult);
            }

            //region PIN
            else if ("APP_PIN".equals(dataResult.getString("action"))) {
                // The reply is sent from the reader thread, but soc.send writes on its own new
                // thread, so this loop is not held up by the write.
                onPin();
            }

            //region APP_RECARGAS_REQUEST
            else if ("APP_RECARGAS_REQUEST".equals(dataResult.getString("action"))) {
                RecargaMaster.onRequestResult(dataResult);
            }

            //region APP_RECARGAS_HISTORY
            else if ("APP_RECARGAS_HISTORY".equals(dataResult.getString("action"))) {
                RecargasFragment.onResult(dataResult);
            }

            //region APP_CONTACTOS
            else if ("APP_CONTACTOS".equals(dataResult.getString("action"))) {
                ContactosFragment.onSyncResult(dataResult);
            }

            //region CATCH_ERROR
            else if ("CATCH_ERROR".equals(dataResult.getString("action"))) {
                // Shows only the literal text "CATCH_ERROR"; the packet's other fields are not
                // read.
                Notify.loadingStop();
                Notify.toastError("CATCH_ERROR");
            }

            //region ???
            else {
                // An unrecognised action still stops the loading indicator, so an unknown reply
                // does not leave it running; the packet is only logged.
                Notify.loadingStop();
                Log.i("???");
            }

        } catch (JSONException e) {}
    }
    //</editor-fold>

}
