// Stand-in for MPAndroidChart 3.0.x (PhilJay, served only by JitPack), used by the top-up report's
// bar chart. Only the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    protected boolean drawLabels = true;
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected float textSize = 10f;
    protected IAxisValueFormatter formatter;

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    /**
     * Stored as given; the library clamps it to 6..24 and converts dp to pixels.
     */
    public void setTextSize(float size) { textSize = size; }
    public void setValueFormatter(IAxisValueFormatter f) { formatter = f; }

    public String format(float value) {
        return formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value, this);
    }
}
