/*
 * Holds the company configuration in a single shared instance reached through m(). init fills it
 * at startup from a nested "data" object, and touch refreshes it later from a flat payload. Both
 * paths copy the id and name into Sesion, set the time zone and rebuild the play combinations
 * through Jugadas. Ticket delivery options come from an optional "ticket_config" block, and the
 * hasTicketSend methods let the vendor's own settings override the company's whenever the vendor
 * has any option set. Flags are stored as ints and read as booleans by comparing them with 0 or 1.
 */
package com.solrinex.app.model;

import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.helper.venta.Jugadas;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Time;
import com.solrinex.app.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Empresa {

    public String  id;
    public String  nombre;
    public String  eslogan;
    public String  telefono;
    public String  app_apk;
    public String  app_version;
    public String  ticket_pie1;
    public String  ticket_pie2;
    public String  ticket_pie3;
    public int     mezclar;
    public int     decimal;
    public int     use_ventel;
    public int     app_autoupdate;
    public int ticket_config_impresora;
    public int ticket_config_whatsapp;
    public int ticket_config_none;
    /**
     * Starts at 1 and is not set by init or touch, so isVendedorInTicket returns true by default.
     */
    public int ticket_show_vendedor = 1;

    /**
     * The single shared instance; m() returns it, and every static helper here reads through it.
     */
    public static Empresa empresa = new Empresa();

    public static Empresa m(){
        return empresa;
    }

    /**
     * Expects the company under data.data. If a required key is missing, the exception is logged
     * and the remaining steps are skipped: ticket config, session, time setup and combinations.
     * "decimal" is optional; when it is absent, the previous value is kept, which is 0 by default.
     */
    public static void init(JSONObject data) {

        try {

            JSONObject jsonObject = data.getJSONObject("data");

            m().id            = jsonObject.getString("id");
            m().nombre        = jsonObject.getString("empresa");
            m().eslogan       = jsonObject.getString("eslogan");
            m().telefono      = jsonObject.getString("telefono");
            m().use_ventel    = jsonObject.getInt("use_ventel");
            m().ticket_pie1   = jsonObject.getString("ticket_pie1");
            m().ticket_pie2   = jsonObject.getString("ticket_pie2");
            m().ticket_pie3   = jsonObject.getString("ticket_pie3");
            m().app_apk       = jsonObject.getString("app_apk");
            m().app_version   = jsonObject.getString("app_version");
            m().app_autoupdate= jsonObject.getInt("app_autoupdate");
            m().mezclar       = jsonObject.getInt("mezclar");

            if (jsonObject.has("decimal")){
                m().decimal   = jsonObject.getInt("decimal");
            }

            updateTicketConfig(jsonObject);
            updateSesion();

            Time.setTimeZone(jsonObject.getString("timezone"));
            Time.setBaseDate(jsonObject.getString("date"));
            Time.init();

            Jugadas.initCombinaciones(jsonObject);

        } catch (JSONException e) {

            Log.printStackTrace(e);

        }

    }

    public static boolean canMeclar() {
        return m().mezclar > 0;
    }

    public static boolean useDecimal() {
        return m().decimal > 0;
    }

    public static int mezclarTotal() {
        return m().mezclar;
    }

    /**
     * Unlike init, this reads the name from "nombre" rather than "empresa" and leaves id, app
     * version, autoupdate and base date unchanged. Profile and icon updates are posted with
     * runOnUiThread so that views are touched only on the UI thread.
     */
    public void touch(JSONObject data) {

        Log.i("Empresa.touch()");

        try {

            this.nombre     = data.getString("nombre");
            this.eslogan    = data.getString("eslogan");
            this.telefono   = data.getString("telefono");
            this.use_ventel = data.getInt("use_ventel");

            this.ticket_pie1 = data.getString("ticket_pie1");
            this.ticket_pie2 = data.getString("ticket_pie2");
            this.ticket_pie3 = data.getString("ticket_pie3");

            m().mezclar = data.getInt("mezclar");

            if (data.has("decimal")){
                m().decimal   = data.getInt("decimal");
            }

            Time.setTimeZone(data.getString("timezone"));

            App.activity().runOnUiThread(new Runnable() { public void run() {
                App.getMain().setProfileEmpresa();
            }});

            updateTicketConfig(data);
            updateSesion();

            Jugadas.initCombinaciones(data);

            // The sale-screen option icons are refreshed only when the "vender" page is active.
            if (App.isActivePage("vender")){
                App.activity().runOnUiThread(new Runnable() {
                    public void run() {
                        VentaFragment.setOptionsIcons();
                    }
                });
            }

        } catch (JSONException e) {

            Log.printStackTrace(e);

        }

    }

    public static void updateSesion() {
        Sesion.set("empresa_id"    , m().id);
        Sesion.set("empresa_nombre", m().nombre);
    }

    /**
     * Without a "ticket_config" key, all three options reset to 0. With it, each must be present
     * as an int; otherwise the exception is logged and the remaining options keep their old
     * values.
     */
    public static void updateTicketConfig(JSONObject data){

        try {

            if (data.has("ticket_config")){

                JSONObject tconfig = data.getJSONObject("ticket_config");
                m().ticket_config_impresora = tconfig.getInt("printer");
                m().ticket_config_whatsapp  = tconfig.getInt("whatsapp");
                m().ticket_config_none      = tconfig.getInt("none");

            } else {
                m().ticket_config_impresora = 0;
                m().ticket_config_whatsapp  = 0;
                m().ticket_config_none      = 0;
            }

        } catch (JSONException e) {

            Log.printStackTrace(e);

        }

    }

    public static String  getNombre         (){ return m().nombre; }
    public static String  getEslogan        (){ return m().eslogan; }
    public static String  getTelefono       (){ return m().telefono; }
    public static int     getUseVenTel      (){ return m().use_ventel; }
    public static String  getTicketPie1     (){ return m().ticket_pie1; }
    public static String  getTicketPie2     (){ return m().ticket_pie2; }
    public static String  getTicketPie3     (){ return m().ticket_pie3; }

    /**
     * The id is set only once init has read the "id" key, so this tells whether company data has
     * been loaded.
     */
    public static boolean hasId(){
        return m().id != null;
    }

    /**
     * Reports an update only when autoupdate is exactly 1 and the installed version name differs
     * from app_version by plain string comparison; for example, "1.2" and "1.2.0" count as
     * different.
     */
    public static boolean hasUpdate(){

        if (empresa.app_autoupdate == 1) {
            return !App.getVersionName().equals(empresa.app_version);
        }

        return false;
    }

    public static String getAppVersion(){
         return m().app_version;
    }

    public static boolean isVendedorInTicket() {
        return m().ticket_show_vendedor == 1;
    }

    /**
     * When the vendor has any of the three options set, the vendor's flag decides; otherwise the
     * company's flag decides. For example, a vendor with printer 0 and whatsapp 1 gives false here
     * even if the company's printer flag is 1.
     */
    public static boolean hasTicketSendImpresora() {

        boolean res = false;

        if (Vendedor.m().isTicketSendConfigured()) {
            if( Vendedor.hasTicketSendImpresora() ) res = true;
        } else {
            res = m().ticket_config_impresora == 1;
        }

        return res;
    }

    public static boolean hasTicketSendWhatsapp() {

        boolean res = false;

        if (Vendedor.m().isTicketSendConfigured()) {
            if( Vendedor.m().hasTicketSendWhatsapp() ) res = true;
        } else {
            res = m().ticket_config_whatsapp == 1;
        }

        return res;
    }

    public static boolean hasTicketSendNone() {

        boolean res = false;

        if (Vendedor.m().isTicketSendConfigured()) {
            if( Vendedor.m().hasTicketSendNone() ) res = true;
        } else {
            res = m().ticket_config_none == 1;
        }

        return res;
    }

    public static String getSesId(){
        return Sesion.get("empresa_id");
    }

    /**
     * Reads a session value that this class never writes and interprets it with
     * Utils.isStringTrue.
     */
    public static boolean isSesEsZona(){
        return Utils.isStringTrue(Sesion.get("empresa_eszona"));
    }

}
