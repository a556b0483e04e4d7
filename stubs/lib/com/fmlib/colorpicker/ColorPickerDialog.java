// Stand-in for com.fmlib.colorpicker.ColorPickerDialog (private fmlib, not served by any registry):
// a dialog with a grid of colour swatches from a default palette. Only the members the app calls.
package com.fmlib.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerDialog {

    private static final String[] DEFAULT_COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2F4FE3", "#2196F3", "#03A9F4", "#00BCD4", "#009688",
            "#4CAF50", "#8BC34A", "#CDDC39", "#FFC107", "#FF9800",
            "#FF5722", "#795548", "#9E9E9E", "#607D8B", "#212121"};

    private final AlertDialog dialog;

    private ColorPickerDialog(final Builder b) {
        int size = Math.round(48 * b.activity.getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(b.activity);
        grid.setColumnCount(b.columns);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        dialog = new AlertDialog.Builder(b.activity)
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (b.listener != null) b.listener.cancel();
                })
                .create();
        for (int i = 0; i < b.colors.length; i++) {
            final int color = b.colors[i];
            final int position = i;
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(b.shape == ColorItemShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            View item = new View(b.activity);
            item.setBackground(swatch);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(item, lp);
            item.setOnClickListener(v -> {
                dialog.dismiss();
                if (b.listener != null) b.listener.onColorSelected(color, position);
            });
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Activity activity;
        private int[] colors = new int[0];
        private int columns = 5;
        private ColorItemShape shape = ColorItemShape.CIRCLE;
        private OnSelectColorListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The default palette. */
        public Builder setColors() {
            colors = new int[DEFAULT_COLORS.length];
            for (int i = 0; i < colors.length; i++) colors[i] = Color.parseColor(DEFAULT_COLORS[i]);
            return this;
        }

        public Builder setColumns(int columns) {
            this.columns = columns;
            return this;
        }

        public Builder setColorItemShape(ColorItemShape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOnSelectColorListener(OnSelectColorListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            return new ColorPickerDialog(this);
        }
    }
}
