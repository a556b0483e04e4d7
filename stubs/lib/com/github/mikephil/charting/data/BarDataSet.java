// Stand-in for MPAndroidChart 3.0.x (PhilJay, served only by JitPack), used by the top-up report's
// bar chart. Only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class BarDataSet {
    public final List<BarEntry> entries;
    public final String label;
    public int[] colors = {Color.GRAY};
    public int valueTextColor = Color.BLACK;
    public float valueTextSize = 10f;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    public IValueFormatter valueFormatter;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int... colors) { this.colors = colors; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    /**
     * Stored but never read; BarChart here draws values at a fixed 10 dp, where the library uses
     * this size.
     */
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
    public void setValueFormatter(IValueFormatter f) { valueFormatter = f; }
}
