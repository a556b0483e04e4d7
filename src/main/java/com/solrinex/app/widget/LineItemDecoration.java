/*
 * Hands the context and orientation straight to the androidx divider decoration it extends, which
 * draws the line.
 */
package com.solrinex.app.widget;

import android.content.Context;

/**
 * Thin line between list rows; orientation 1 is vertical.
 */
public class LineItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public LineItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
