// Stand-in for MPAndroidChart 3.0.x (PhilJay, served only by JitPack), used by the top-up report's
// bar chart. Only the members the app calls.
// Draws one bar per entry, with its value above and its x label below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * Empty here, so grid background, bar shadow and full-bar highlighting have no effect; the
     * library applies them.
     */
    public void setDrawGridBackground(boolean enabled) { }
    public void setDrawBarShadow(boolean enabled) { }
    public void setHighlightFullBarEnabled(boolean enabled) { }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public void setData(BarData data) { this.data = data; }
    /**
     * Only redraws at once; the library animates the bars rising over durationMillis.
     */
    public void animateY(int durationMillis) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.dataSet.entries.isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        float text = 10 * density;
        float top = text * 1.5f, bottom = getHeight() - text * 1.5f;
        float max = 0;
        for (BarEntry e : data.dataSet.entries) max = Math.max(max, e.getY());
        float slot = (float) getWidth() / data.dataSet.entries.size();
        paint.setTextSize(text);
        paint.setTextAlign(Paint.Align.CENTER);
        int i = 0;
        for (BarEntry e : data.dataSet.entries) {
            float cx = slot * i + slot / 2, half = slot * data.barWidth / 2;
            float h = max == 0 ? 0 : (bottom - top) * e.getY() / max;
            paint.setColor(data.dataSet.colors[i % data.dataSet.colors.length]);
            canvas.drawRect(cx - half, bottom - h, cx + half, bottom, paint);
            paint.setColor(data.dataSet.valueTextColor);
            String value = data.dataSet.valueFormatter == null ? String.valueOf(e.getY())
                    : data.dataSet.valueFormatter.getFormattedValue(e.getY(), e, 0, null);
            canvas.drawText(value, cx, bottom - h - text / 3, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(xAxis.format(e.getX()), cx, getHeight() - text / 3, paint);
            i++;
        }
    }
}
