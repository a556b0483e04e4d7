// Stand-in for MPAndroidChart 3.0.x (PhilJay, served only by JitPack), used by the top-up report's
// bar chart. Only the members the app calls.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
