/*
 * Parses a JSON summary into static fields, so the values from the last fill call are shared
 * across the whole process until the next call overwrites them. Amounts are kept as strings
 * exactly as received, and the boolean flags are read alongside them.
 */
package com.solrinex.app.holder;

import com.solrinex.app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CuadreData {

    public static String  fecha;
    public static String  recargas;
    public static String  ventas;
    public static String  premios;
    public static String  resultado;
    public static String  pagos_premios;
    public static String  prestamos;
    public static String  deuda_anterior;
    public static String  subtotal;
    public static String  comision_ventas;
    public static String  comision_recargas;
    public static String  pagos_deudas;
    public static String  balance;
    public static String  balance_fecha;

    public static boolean has_comision_recargas;
    public static boolean has_comision_ventas;

    public static boolean has_reargas;
    public static boolean has_pagos_premios;
    public static boolean has_prestamos;
    public static boolean has_pagos_deudas;

    /**
     * Each read uses getString or getBoolean, which throw JSONException on a missing key. The
     * catch then ends the method at that key, so fields read before it hold new values and fields
     * after it keep their previous ones.
     */
    public static void fill(JSONObject data) {

        try {

            fecha               = data.getString("fecha");
            recargas            = data.getString("recargas");
            ventas              = data.getString("ventas");
            premios             = data.getString("premios");
            resultado           = data.getString("resultado");
            pagos_premios       = data.getString("pagos_premios");
            prestamos           = data.getString("prestamos");
            deuda_anterior      = data.getString("deuda_anterior");
            subtotal            = data.getString("subtotal");
            comision_ventas     = data.getString("comision_ventas");
            comision_recargas   = data.getString("comision_recargas");
            pagos_deudas        = data.getString("pagos_deudas");
            balance             = data.getString("balance");
            // balance_fecha is filled from the "comision" key, not from a key of its own name.
            balance_fecha       = data.getString("comision");

            // has_reargas is filled from the "has_recargas" key.
            has_reargas           = data.getBoolean("has_recargas");
            has_comision_recargas = data.getBoolean("has_comision_recargas");
            has_comision_ventas   = data.getBoolean("has_comision_ventas");
            has_pagos_premios     = data.getBoolean("has_pagos_premios");
            has_prestamos         = data.getBoolean("has_prestamos");
            has_pagos_deudas      = data.getBoolean("has_pagos_deudas");

        } catch (JSONException e) {

            // The error is printed to standard error and also through the app's Log helper;
            // nothing is rethrown, so callers cannot tell that the fill stopped early.
            e.printStackTrace();
            Log.printStackTrace(e);

        }

    }

}
