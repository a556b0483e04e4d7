/*
 * Resolves a drawable resource id from an entry name given at run time, looked up in the app's own
 * package through the application context.
 */
package com.solrinex.app.util;

import com.solrinex.app.helper.App;

public abstract class ImageUtils {

    /**
     * The drawable with this entry name, or 0 when there is none.
     */
    public static int getDrawableId(String name) {
        return App.context().getResources().getIdentifier(name, "drawable", App.context().getPackageName());
    }
}
