/*
 * Hands the context and orientation straight to the androidx divider decoration it extends, which
 * does all the drawing.
 */
package com.solrinex.app.widget;

import android.content.Context;

/**
 * Divider between list rows; orientation 1 is vertical.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
