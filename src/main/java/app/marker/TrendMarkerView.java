/*
 * The constructor only inflates the layout. context, distances and contentText must be assigned by
 * the caller before the first refresh, since refreshContent dereferences context and contentText.
 */
package app.marker;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garrora.step.R;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * Marker of the altitude chart: shows the tapped point's distance from the start and its altitude,
 * and tells the map screen (broadcast "altitude_marker_refresh", extra "index") to move its marker
 * to that point.
 */
public final class TrendMarkerView extends MarkerView {
    public Context context;
    /** Distance from the start at each point, in metres; bar i is point i. */
    public ArrayList<Double> distances;
    public TextView contentText;

    public TrendMarkerView(Context context) {
        super(context, R.layout.chart_marker);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        int index = (int) entry.getX();
        // x is truncated to an index. A null list, or an index at or past the list's end, shows
        // 0.00 km instead of throwing.
        double metres = this.distances != null && index < this.distances.size() ? this.distances.get(index) : 0.0d;
        // Metres are divided into kilometres: 1530 m shows as 1.53, and an altitude of 48.26 shows
        // as 48.3.
        this.contentText.setText(String.format("距离:%.2f公里\n海拔:%.1f米", metres / 1000.0d, entry.getY()));
        Intent intent = new Intent("altitude_marker_refresh");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(this.context.getPackageName());
        intent.putExtra("index", index);
        this.context.sendBroadcast(intent);
        super.refreshContent(entry, highlight);
    }
}
