/*
 * Stateless helpers that change window and view appearance, and that turn density-independent
 * sizes into pixels using the display metrics of the given context.
 */
package com.solrinex.app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.solrinex.app.R;

public abstract class Tools {

    public static void setSystemBarColor(Activity act, int color) {
        // Without this flag the window does not draw the status bar background, so the colour set
        // next would not show.
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        act.getWindow().setStatusBarColor(color);
    }

    /**
     * Rotates the arrow between 0 and 180 degrees; true when it ends up rotated.
     */
    public static boolean toggleArrow(View view) {
        // Only an exact 0 counts as unrotated, so a view caught mid-animation is sent back to 0.
        // The return value gives the target state before the 200 ms animation ends.
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    public static int dpToPx(Context c, int dp) {
        // Example: 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    public static int getGridSpanCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float cellWidth = activity.getResources().getDimension(R.dimen.recycler_item_size);
        // The screen width is divided by the cell width and rounded: 1080 px over 300 px is 3.6,
        // which gives 4 columns. Never fewer than 1.
        return Math.max(1, Math.round(metrics.widthPixels / cellWidth));
    }
}
