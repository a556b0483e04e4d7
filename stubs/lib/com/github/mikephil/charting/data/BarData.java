// Stand-in for MPAndroidChart 3.0.x (PhilJay, served only by JitPack), used by the top-up report's
// bar chart. Only the members the app calls.
package com.github.mikephil.charting.data;

public class BarData {
    public final BarDataSet dataSet;
    public float barWidth = 0.85f;

    /**
     * One set only; the library takes several.
     */
    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setBarWidth(float width) { barWidth = width; }
}
