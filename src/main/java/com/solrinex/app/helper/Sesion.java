/*
 * Wraps one private SharedPreferences file as a static key-value store. init must run first,
 * because every method except get(id, def) uses db without a null check.
 */
package com.solrinex.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Sesion {

    public static SharedPreferences db;

    /**
     * Opens the file only once; later calls, even with another context, keep the first instance.
     */
    public static void init(Context context){
        if(db == null) {
            db = context.getSharedPreferences("fmlottery_sesdb", Context.MODE_PRIVATE);
        }
    }

    public static boolean has(String name){
        return db.contains(name);
    }

    public static void set(String id, String valor) {
        // apply writes to disk in the background, while the new value is readable from db at once.
        db.edit().putString(id, valor).apply();
    }

    public static void set(String id, int value) {
        db.edit().putInt(id, value).apply();
    }

    public static int getInt(String id) {
        // A missing key returns 0, the same as a stored 0; use has to tell the two apart.
        return db.getInt(id, 0);
    }

    public static String get(String id) {
        return db.getString(id, null);
    }

    public static String get(String id, String def) {
        // Returns def when init has not run yet.
        if(db == null) return def;
        return db.getString(id, def);
    }

    public static void destroy(String id){
        db.edit().remove(id).apply();
    }

}
