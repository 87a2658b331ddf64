/*
 * Draws a progress ring and holds the value it shows. setProgress clamps the value to 0..100,
 * skips a repeated value, tells the listener and asks for a redraw. onDraw then reads progress to
 * size the arc and write the percentage. The paints and the oval are built once and reused, so
 * drawing allocates only the label string. An ObjectAnimator on "progress" reaches setProgress by
 * that name, so each animation frame passes through the same clamp and notification.
 */
package com.garrora.step.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen's step ring: a grey track with an arc for today's progress towards the step
 * target (0 to 100) and the percentage in the middle. "progress" is an animatable property.
 */
public class CircleProgress extends View {

    /** Told each time the progress changes. */
    public interface OnCircleProgressListener {
        void onProgressChanged(int progress);
    }

    /* The animator HomeFragment runs on "progress" the first time the ring is shown. */
    public ObjectAnimator animator;
    public int progress;
    public OnCircleProgressListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are given in dp and scaled by density, so at density 2 the
        // stroke is 20 px.
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x2e, 0xb8, 0x72));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public int getProgress() {
        return progress;
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(100, progress));
        // Because progress starts at 0, calling setProgress(0) on a new view neither notifies the
        // listener nor redraws.
        if (value == this.progress) {
            return;
        }
        this.progress = value;
        if (listener != null) {
            listener.onProgressChanged(value);
        }
        invalidate();
    }

    public void setOnCircleProgressListener(OnCircleProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        // The stroke is centred on the oval's edge, so shrinking the side by one stroke width
        // leaves half a stroke of room on each side. A 200 by 300 px view with a 20 px stroke gets
        // a 180 px square at left 10, top 60.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starting at -90 degrees puts the start of the arc at twelve o'clock, and the sweep grows
        // clockwise: progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, arcPaint);
        // ascent is negative and descent positive, so subtracting their mean from the view's
        // middle puts the text's vertical centre on that middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
