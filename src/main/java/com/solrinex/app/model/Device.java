/*
 * Supplies device identity: a random UUID persisted in private SharedPreferences so it stays the
 * same across launches, plus the manufacturer, model and OS release strings from Build.
 */
package com.solrinex.app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.solrinex.app.helper.App;

import java.util.UUID;

public abstract class Device {

    public static String uniqueID = null;

    /**
     * Loads the id lazily and caches it in uniqueID for the rest of the process. When no id is
     * stored yet, a new UUID is generated and saved with commit, which writes synchronously, so
     * the id is on disk before it is returned.
     */
    public static String id() {

        if (uniqueID == null) {

            SharedPreferences sharedPrefs = App.context().getSharedPreferences(
                    "PREF_UNIQUE_ID", Context.MODE_PRIVATE);

            uniqueID = sharedPrefs.getString("PREF_UNIQUE_ID", null);

            if (uniqueID == null) {

                uniqueID = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueID);
                editor.commit();

            }

        }

        return uniqueID;

    }

    public static String marca() {
        return Build.MANUFACTURER;
    }

    public static String modelo() {
        return Build.MODEL;
    }

    public static String version() {
        return Build.VERSION.RELEASE;
    }

    /**
     * True only when the manufacturer is exactly "unknown" and the model is exactly "Z91".
     */
    public static boolean isTypeUnknown() {
        return "unknown".equals(Device.marca()) && "Z91".equals(Device.modelo());
    }

}
