// Stand-in for MPAndroidChart 3.0.x (PhilJay, served only by JitPack), used by the top-up report's
// bar chart. Only the members the app calls.
package com.github.mikephil.charting.components;

public class Legend {
    protected boolean enabled = true;

    /**
     * Only stored; nothing here draws a legend, unlike the library.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
