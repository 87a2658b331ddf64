/*
 * Runs one playback step of the fly-over recorder: it reads the target activity from the timer
 * task and sends the reached point to the page script.
 */
package callback;

import com.garrora.step.share.MapRecorderActivity;

import org.maplibre.geojson.Point;

import java.util.Locale;

import app.callback.PlaybackTimerTask;

/**
 * UI-thread step of the fly-over recorder's playback (kind 29): moves the position shown on the
 * Cesium page to the point the timer reached. Run it on the UI thread, as WebView calls need.
 */
public final class UiAction implements Runnable {
    public final PlaybackTimerTask task;
    public final int kind;
    public final Object arg;

    public UiAction(PlaybackTimerTask task, int kind, Object arg) {
        this.task = task;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // task.target must be a MapRecorderActivity and arg a Point, or the casts throw. kind is
        // not read.
        MapRecorderActivity activity = (MapRecorderActivity) this.task.target;
        Point point = (Point) this.arg;
        // Same page call as the 3-D view's position updates, longitude first; a point without
        // altitude sits at 0.
        double altitude = point.hasAltitude() ? point.altitude() : 0.0d;
        // Locale.ROOT keeps the dot as the decimal separator, and %f prints six decimals:
        // longitude 116.4, latitude 39.9 and no altitude give "updatePosition(116.400000,
        // 39.900000, 0.000000);".
        String script = String.format(Locale.ROOT, "updatePosition(%f, %f, %f);", point.longitude(), point.latitude(), altitude);
        // The callback is null, so the script's return value is ignored.
        activity.webView.evaluateJavascript(script, null);
    }
}
