/*
 * Inflates the chart marker layout once, then fills its text view with the highlighted entry's y
 * value each time the chart refreshes the marker.
 */
package app.marker;

import android.content.Context;
import android.widget.TextView;

import com.garrora.step.R;
import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * Marker of the step charts: shows the tapped day's step count.
 */
public final class StepsMarkerView extends MarkerView {
    public final TextView contentText;

    public StepsMarkerView(Context context) {
        super(context, R.layout.chart_marker);
        this.contentText = (TextView) findViewById(R.id.marker_text);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // The int cast truncates, so a y of 1234.7 shows as 1234步.
        this.contentText.setText((int) entry.getY() + "步");
        super.refreshContent(entry, highlight);
    }
}
