// Stand-in for MPAndroidChart's BarChart (the library isn't served here): a plain view that holds its data, axes, formatter and marker, draws the bars with their labels and highlights a tapped bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;

public class BarChart extends View {
    /** Share of an x step a bar fills, as in the real chart. */
    private static final float BAR_WIDTH = 0.85f;

    // The callers clear these under either their long or their short name, so each pair is kept
    // together: data and highlights count only while both names hold them.
    public BarData mData;
    public BarData v;
    public boolean mOffsetsCalculated;
    public boolean R;
    public Highlight[] mIndicesToHighlight;
    public Highlight[] S;
    public ChartTouchListener mChartTouchListener;
    public ChartTouchListener G;

    private final Description description = new Description();
    private final AxisBase xAxis = new AxisBase();
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private MarkerView marker;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private final RectF content = new RectF();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mChartTouchListener = new ChartTouchListener();
        this.G = this.mChartTouchListener;
        this.barPaint.setColor(Color.rgb(140, 234, 255));
        this.textPaint.setColor(Color.DKGRAY);
        this.textPaint.setTextSize(10.0f * getResources().getDisplayMetrics().density);
    }

    /**
     * Only stored: this stub has no pinch zoom or drag at all, unlike MPAndroidChart, where these
     * switches turn scaling on or off for each axis.
     */
    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return this.scaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return this.scaleYEnabled;
    }

    public Description getDescription() {
        return this.description;
    }

    public AxisBase getXAxis() {
        return this.xAxis;
    }

    public AxisBase getAxisLeft() {
        return this.axisLeft;
    }

    public AxisBase getAxisRight() {
        return this.axisRight;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Shows these bars: the axes take their range from the data and any highlight is dropped. */
    public void setData(BarData data) {
        this.mData = data;
        this.v = data;
        this.mIndicesToHighlight = null;
        this.S = null;
        this.mChartTouchListener.setLastHighlighted(null);
        this.mOffsetsCalculated = false;
        this.R = false;
        if (data != null) {
            List<BarEntry> entries = data.getEntries();
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (BarEntry entry : entries) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
            if (!entries.isEmpty()) {
                this.xAxis.calculate(minX - 0.5f, maxX + 0.5f);
                this.axisLeft.calculate(Math.min(minY, 0.0f), maxY);
                this.axisRight.calculate(Math.min(minY, 0.0f), maxY);
            }
        }
    }

    /** The data shown, or null when there is none or it was cleared. */
    public BarData getData() {
        return this.mData != null && this.v != null ? this.mData : null;
    }

    /** The highlighted bars, or null when nothing is highlighted. */
    public Highlight[] getHighlighted() {
        return this.mIndicesToHighlight != null && this.S != null ? this.mIndicesToHighlight : null;
    }

    /** Highlights the bar at this x, or clears the highlight when it is null or already highlighted; refreshes the marker. */
    public void highlightValue(Highlight highlight) {
        Highlight[] current = getHighlighted();
        // Highlighting the x that is already highlighted clears it here, while MPAndroidChart's
        // highlightValue sets the given highlight again and leaves the toggling to a repeated tap.
        if (highlight == null || (current != null && current[0].getX() == highlight.getX())) {
            this.mIndicesToHighlight = null;
            this.S = null;
            this.mChartTouchListener.setLastHighlighted(null);
        } else {
            this.mIndicesToHighlight = new Highlight[]{highlight};
            this.S = this.mIndicesToHighlight;
            this.mChartTouchListener.setLastHighlighted(highlight);
            BarEntry entry = entryAt(highlight.getX());
            if (this.marker != null && entry != null) {
                this.marker.refreshContent(entry, highlight);
            }
        }
        invalidate();
    }

    private BarEntry entryAt(float x) {
        BarData data = getData();
        if (data == null) {
            return null;
        }
        for (BarEntry entry : data.getEntries()) {
            if (entry.getX() == x) {
                return entry;
            }
        }
        return null;
    }

    private void calculateOffsets() {
        float labelSpace = this.xAxis.isEnabled() ? this.textPaint.getTextSize() * 1.8f : 0.0f;
        float margin = 8.0f * getResources().getDisplayMetrics().density;
        this.content.set(getPaddingLeft() + margin, getPaddingTop() + margin, getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin - labelSpace);
        this.mOffsetsCalculated = true;
        this.R = true;
    }

    private float pixelX(float x) {
        return this.content.left + (x - this.xAxis.getAxisMinimum()) / Math.max(this.xAxis.mAxisRange, 1.0f) * this.content.width();
    }

    private float pixelY(float y) {
        float min = this.axisLeft.getAxisMinimum();
        return this.content.bottom - (y - min) / Math.max(this.axisLeft.mAxisRange, Float.MIN_VALUE) * this.content.height();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mOffsetsCalculated = false;
        this.R = false;
    }

    /**
     * Draws only the bars, the x labels, the description and the marker; MPAndroidChart also draws
     * grid lines, axis lines, y-axis labels and the value text on each bar by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        if (data == null) {
            return;
        }
        if (!this.mOffsetsCalculated || !this.R) {
            calculateOffsets();
        }
        float halfBar = BAR_WIDTH / 2.0f;
        List<BarEntry> entries = data.getEntries();
        for (BarEntry entry : entries) {
            canvas.drawRect(pixelX(entry.getX() - halfBar), pixelY(entry.getY()), pixelX(entry.getX() + halfBar), pixelY(Math.max(this.axisLeft.getAxisMinimum(), 0.0f)), this.barPaint);
        }
        if (this.xAxis.isEnabled() && !entries.isEmpty()) {
            // One label per granularity step, thinned out so that labels do not overlap.
            float step = this.xAxis.isGranularityEnabled() ? Math.max(this.xAxis.getGranularity(), 1.0f) : 1.0f;
            float labelWidth = this.textPaint.measureText("00-00") * 1.2f;
            float perStep = pixelX(step) - pixelX(0.0f);
            int skip = perStep > 0.0f ? (int) Math.ceil(labelWidth / perStep) : 1;
            float first = (float) Math.ceil(this.xAxis.getAxisMinimum());
            int index = 0;
            for (float x = first; x <= this.xAxis.getAxisMaximum(); x += step, index++) {
                if (index % Math.max(skip, 1) != 0) {
                    continue;
                }
                String label = this.xAxis.getValueFormatter().getFormattedValue(x);
                canvas.drawText(label, pixelX(x) - this.textPaint.measureText(label) / 2.0f, this.content.bottom + this.textPaint.getTextSize() * 1.4f, this.textPaint);
            }
        }
        if (this.description.isEnabled()) {
            String text = this.description.getText();
            canvas.drawText(text, this.content.right - this.textPaint.measureText(text), this.content.bottom - this.textPaint.getTextSize() * 0.4f, this.textPaint);
        }
        Highlight[] highlighted = getHighlighted();
        if (this.marker != null && highlighted != null) {
            BarEntry entry = entryAt(highlighted[0].getX());
            if (entry != null) {
                this.marker.draw(canvas, pixelX(entry.getX()), pixelY(entry.getY()));
            }
        }
    }

    /** A tap picks the nearest bar, as the real chart's tap-to-highlight does. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BarData data = getData();
        if (data == null || data.getEntries().isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Any ACTION_UP picks a bar here, even at the end of a drag, whereas MPAndroidChart
        // highlights on a single tap through its gesture detector.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!this.mOffsetsCalculated || !this.R) {
                calculateOffsets();
            }
            BarEntry nearest = null;
            for (BarEntry entry : data.getEntries()) {
                if (nearest == null || Math.abs(pixelX(entry.getX()) - event.getX()) < Math.abs(pixelX(nearest.getX()) - event.getX())) {
                    nearest = entry;
                }
            }
            highlightValue(new Highlight(nearest.getX(), nearest.getY(), 0));
        }
        return true;
    }
}
