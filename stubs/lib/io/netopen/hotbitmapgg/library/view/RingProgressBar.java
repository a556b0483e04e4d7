// Stand-in for io.netopen.hotbitmapgg.library.view.RingProgressBar (HotBitmapGG RingProgressBar,
// served only by JitPack): a ring that fills with the progress (max 100) and shows the percentage.
// Only the members the app calls.
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {

    public interface OnProgressListener {
        void progressToComplete();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int ringColor = Color.LTGRAY;
    private int ringProgressColor = Color.BLUE;
    private int textColor = Color.BLUE;
    private int progress;
    private OnProgressListener listener;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes only go to View; the library reads ring colours, width, text size and max
     * from them.
     */
    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRingColor(int color) {
        ringColor = color;
        invalidate();
    }

    public void setRingProgressColor(int color) {
        ringProgressColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..100; the library has a settable max.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
        if (this.progress >= 100 && listener != null) listener.progressToComplete();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ringColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ringProgressColor);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(stroke * 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + stroke, paint);
    }
}
