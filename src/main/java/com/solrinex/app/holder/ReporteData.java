/*
 * Keeps the last parsed report in static fields shared by the whole process; fill overwrites them
 * from a JSON object, keeping amounts as strings.
 */
package com.solrinex.app.holder;

import com.solrinex.app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReporteData {

    public static String  fecha;
    public static String  recargas;
    public static String  ventas;
    public static String  premios;
    public static String  resultado;
    public static String  comision_ventas;
    public static String  comision_recargas;
    public static String  comision_total;
    public static boolean has_recargas;

    /**
     * A missing key throws JSONException, which is logged and swallowed, so fields after the
     * failing key keep their earlier values.
     */
    public static void fill(JSONObject data) {

        try {

            fecha             = data.getString("fecha");
            recargas          = data.getString("recargas");
            ventas            = data.getString("ventas");
            premios           = data.getString("premios");
            resultado         = data.getString("resultado");

            // comision_ventas comes from the "comision" key, and comision_recargas comes from
            // "recargas_comision".
            comision_ventas   = data.getString("comision");
            comision_recargas = data.getString("recargas_comision");
            comision_total    = data.getString("comision_total");
            has_recargas      = data.getBoolean("has_recargas");

        } catch (JSONException e) {

            e.printStackTrace();
            Log.printStackTrace(e);

        }

    }

}
