// Stand-in for the HoloCircularProgressBar library view
// (de.passsy.holocircularprogressbar.HoloCircularProgressBar), which no registry serves:
// a ring whose filled arc shows the progress, from 0 (empty) to 1 (full).
package de.passsy.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float progress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        // The attributes reach only View here: stroke width (6 dp) and colours are fixed, whereas
        // the library reads its own styled attributes for them.
        super(context, attrs);
        float strokeWidth = 6 * context.getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        ringBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(ringBounds, 0, 360, false, backgroundPaint);
        // Past the goal the ring stays full; a progress that is not a number draws no arc.
        float filled = Math.max(0f, Math.min(1f, progress));
        if (filled > 0f) {
            canvas.drawArc(ringBounds, -90, 360 * filled, false, progressPaint);
        }
    }
}
