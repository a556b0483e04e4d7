/*
 * Resolves the application's external files directory from a Context stored by init. init must run
 * before app(); otherwise the static context is null and app() throws.
 */
package com.solrinex.app.util;

import android.content.Context;

import java.io.File;

public abstract class Path {

    public static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static String app(){
        // When external storage is unavailable, the fixed marker "NO_EXTERNAL_STORAGE" is returned
        // instead of a path, so callers must check for it before building file paths.
        if (context.getExternalFilesDir(null) == null) {
            return "NO_EXTERNAL_STORAGE";
        }
        else {
            String dir = context.getExternalFilesDir(null).getAbsolutePath();
            File directory = new File(dir);
            if (!directory.exists()) {
                // The result of mkdir is ignored; the path is returned whether or not the
                // directory could be created.
                directory.mkdir();
            }
            return dir;
        }
    }

}
