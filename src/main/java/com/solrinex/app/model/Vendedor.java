/*
 * Keeps the logged-in vendor in one shared instance reached through m(). init loads it from
 * data.data.vendedor, and touch refreshes it from a flat payload. Profile choices such as
 * background, avatar and theme are kept in Sesion instead; setBG and setAvatar store them locally,
 * notify the server with Server.send and refresh the main screen. The profile image is resolved in
 * order: a saved photo file, then the chosen avatar drawable, then a default drawable. Empresa
 * consults the ticket flags here and prefers them whenever any of them is set.
 */
package com.solrinex.app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.util.ImageUtils;
import com.solrinex.app.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Vendedor {

    public String id;
    public String tipo;
    public String nombre;
    public String telefono;
    /**
     * hasRecarga treats only the value 1 as enabled.
     */
    public int    recargas_enabled = 0;
    public int    gps = 0;
    /**
     * Each ticket option counts as on only when it equals 1; isTicketSendConfigured instead checks
     * the sum of all three.
     */
    public int    ticket_config_impresora = 0;
    public int    ticket_config_whatsapp = 0;
    public int    ticket_config_none = 0;

    public static Vendedor vendedor = new Vendedor();

    public static Vendedor m(){
        return vendedor;
    }

    /**
     * A missing key throws; the exception is logged, and later fields and the ticket config keep
     * their previous values.
     */
    public static void init(JSONObject data) {

        Log.i("Vendedor.init()");

        try {

            JSONObject jsonObject = data.getJSONObject("data").getJSONObject("vendedor");

            m().id                = jsonObject.getString("id");
            m().tipo              = jsonObject.getString("tipo");
            m().nombre            = jsonObject.getString("name");
            m().telefono          = jsonObject.getString("phone");
            m().recargas_enabled  = jsonObject.getInt("recargas_enabled");
            m().gps               = jsonObject.getInt("gps");

            Vendedor.updateTicketConfig(jsonObject);

        } catch (JSONException e) {

            Log.printStackTrace(e);

        }

    }

    /**
     * Unlike init, this leaves id and tipo unchanged. The old recargas_enabled is captured before
     * it is overwritten so the UI task can tell whether the recharge option changed. Both locals
     * are effectively final, which the anonymous Runnable needs in order to read them.
     */
    public static void touch(JSONObject data) {

        Log.i("Vendedor.touch()");

        try {

            m().nombre = data.getString("name");
            m().telefono = data.getString("phone");

            App.activity().runOnUiThread(new Runnable() { public void run() {
                App.getMain().setProfileNombre();
            }});

            int recargas_enabled_new = data.getInt("recargas_enabled");
            int recargas_enabled_old = m().recargas_enabled;

            m().recargas_enabled = data.getInt("recargas_enabled");
            m().gps = data.getInt("gps");

            Vendedor.updateTicketConfig(data);

            // Only when the sale page is active are its icons refreshed. If the recharge flag also
            // changed, for example from 0 to 1, the recharge option is reset as well.
            if (App.isActivePage("vender")){

                App.activity().runOnUiThread(new Runnable() {
                    public void run() {

                        VentaFragment.setOptionsIcons();

                        if (recargas_enabled_old != recargas_enabled_new) {
                            App.getMain().resetOptionRecarga();
                        }

                    }
                });
            }

        } catch (JSONException e) {

            Log.printStackTrace(e);

        }

    }

    /**
     * Only logs the call; the payload is ignored.
     */
    public static void touchTerminal(JSONObject data) {
        Log.i("Vendedor.touchTerminal()");
    }

    /**
     * Uses the same rule as the company version: if "ticket_config" is absent, all three options
     * reset to 0.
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

    public static String getId() {
        return vendedor.id;
    }

    /**
     * Static, unlike its two siblings; those are instance methods but still read m() rather than
     * this.
     */
    public static boolean hasTicketSendImpresora() {
        return m().ticket_config_impresora == 1;
    }

    public boolean hasTicketSendWhatsapp() {
        return m().ticket_config_whatsapp == 1;
    }

    public boolean hasTicketSendNone() {
        return m().ticket_config_none == 1;
    }

    /**
     * True when the three options add up to more than 0; for example, 0, 0 and 1 give 1, so the
     * vendor's settings take precedence over the company's.
     */
    public boolean isTicketSendConfigured() {

        int total = m().ticket_config_impresora
                  + m().ticket_config_whatsapp
                  + m().ticket_config_none;

        if (total > 0) return true;
        else           return false;

    }

    public static String  getNombre       (){ return m().nombre; }

    public static boolean isTipoRecarga(){
        return "recarga".equals(m().tipo);
    }

    /**
     * Logs the current value on every call, then treats only 1 as enabled.
     */
    public static boolean hasRecarga(){
        Log.d("recargas_enabled:"+String.valueOf(m().recargas_enabled));
        return m().recargas_enabled == 1;
    }

    public static void setTipo(String tipo) {
        m().tipo = tipo;
    }

    /**
     * The choice is stored in Sesion and the screen repainted before the server is messaged, so
     * the screen changes even if building the message fails.
     */
    public static void setBG(String bg){

        Sesion.set("profile_bg", bg);

        App.getMain().setProfileBg();

        JSONObject data = new JSONObject();

        try {

            data.put("action"   , "CHANGE_BG");
            data.put("bg"       , bg);
            Server.send(data);

        } catch (JSONException e){

            Log.printStackTrace(e);

        }

    }

    /**
     * Any saved photo file is deleted first so that getImageProfile falls back to the avatar
     * drawable. The profile picture is refreshed after the server message, whether or not that
     * message was built.
     */
    public static void setAvatar(String avatar){

        Sesion.set("avatar", avatar);

        File image = new File(Vendedor.getPicImagePath());

        if (image.exists()) {
            image.delete();
        }

        JSONObject data = new JSONObject();

        try {

            data.put("action"   , "CHANGE_AVATAR");
            data.put("avatar"   , avatar);
            Server.send(data);

        } catch (JSONException e){

            Log.printStackTrace(e);

        }

        App.getMain().setProfileFoto();

    }

    /**
     * A saved file takes precedence. Otherwise the avatar name is looked up as a drawable; a
     * result of 0, from no avatar or an unknown name, falls back to "user".
     */
    public static Bitmap getImageProfile(){

        Bitmap bitmap;
        File image = new File(Vendedor.getPicImagePath());

        if (image.exists()) {

            bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());

        } else {

            int drawable_id = 0;
            String avatar = Sesion.get("avatar");

            if (avatar != null) {
                drawable_id = ImageUtils.getDrawableId(avatar);
            }

            if (drawable_id == 0) {
                drawable_id = ImageUtils.getDrawableId("user");
            }

            bitmap = BitmapFactory.decodeResource(App.activity().getResources(), drawable_id);

        }

        return  bitmap;

    }

    /**
     * Uses the same fallback pattern, with "bg01" as the default when no background is stored or
     * its name resolves to 0.
     */
    public static int getProfileBgId() {

        int drawable_id = 0;
        String bg = Sesion.get("profile_bg");

        if (bg != null) {
            drawable_id = ImageUtils.getDrawableId(bg);
        }

        if (drawable_id == 0) {
            drawable_id = ImageUtils.getDrawableId("bg01");
        }

        return drawable_id;

    }

    public static String getPicImagePath(){
        return App.getPicFolder() + File.separator + "image_profile.jpg";
    }

    /**
     * Falls back to "themeDefault" when no theme is stored.
     */
    public static String getTheme(){
        return Sesion.get("theme", "themeDefault");
    }

    public static String getThemeBg(){
        return Sesion.get("profile_bg");
    }

    public static String getAvatar(){
        return Sesion.get("avatar");
    }

}
