/*
 * A Runnable that moves the map's position marker by calling updatePosition(latitude, longitude,
 * altitude) in the WebView page. It holds the three values fixed at construction and is meant to
 * run where the WebView may be touched.
 */
package app.records;

import com.garrora.step.record.SamMapActivity;

import java.util.Locale;

/**
 * 更新地图位置信息
 *
 */
public final class PositionUpdateTask implements Runnable {

    public final SamMapActivity map;
    public final double latitude;
    public final double longitude;
    public final double altitude;

    public PositionUpdateTask(SamMapActivity parent, double latitude, double longitude, double altitude) {

        this.map = parent;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    @Override
    public final void run() {

        // %f prints six decimals, so 31.5 appears as 31.500000 in the call, with a dot in any
        // locale.
        String script = String.format(Locale.ROOT, "updatePosition(%f, %f, %f);", Double.valueOf(this.latitude), Double.valueOf(this.longitude), Double.valueOf(this.altitude));
        // The null callback ignores whatever the script returns.
        this.map.webView.evaluateJavascript(script, null);
    }
}
