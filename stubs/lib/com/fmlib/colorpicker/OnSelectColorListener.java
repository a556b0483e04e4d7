// Stand-in for com.fmlib.colorpicker.OnSelectColorListener (private fmlib, not served by any registry).
package com.fmlib.colorpicker;

public interface OnSelectColorListener {
    void onColorSelected(int color, int position);

    void cancel();
}
