// Stand-in for MPAndroidChart's MarkerView (the library isn't served here): a view inflated from a layout that the chart refreshes and draws over a tapped bar.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    private BarChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    public void setChartView(BarChart chart) {
        this.chartView = chart;
    }

    public BarChart getChartView() {
        return this.chartView;
    }

    /** Called with the tapped bar before drawing; subclasses fill in their views and call this to size them. */
    public void refreshContent(Entry entry, Highlight highlight) {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker centred above the point. */
    public void draw(Canvas canvas, float posX, float posY) {
        int saved = canvas.save();
        // Centred above the point, whereas MPAndroidChart places the marker by its offset, which
        // is zero unless set, so its top-left corner sits on the point.
        canvas.translate(posX - getWidth() / 2.0f, posY - getHeight());
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
