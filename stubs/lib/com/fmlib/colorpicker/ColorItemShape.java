// Stand-in for com.fmlib.colorpicker.ColorItemShape (private fmlib, not served by any registry).
package com.fmlib.colorpicker;

public enum ColorItemShape {
    SQUARE, CIRCLE
}
