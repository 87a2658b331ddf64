/*
 * Receives the page's map-ready call from JavaScript and, on the first call only, starts the
 * track-drawing worker on the UI thread.
 */
package app.share;

import android.webkit.JavascriptInterface;

import com.garrora.step.share.MapRecorderActivity;

public final class CesiumReadyBridge {
    public final MapRecorderActivity activity;

    public CesiumReadyBridge(MapRecorderActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onCesiumReady() {
        // isPlaying is set before posting, so a later ready call does nothing.
        if (!activity.isPlaying) {
            activity.isPlaying = true;
            // JavaScript interface methods run off the UI thread, and the worker touches the
            // WebView and views, so it is posted with runOnUiThread.
            activity.runOnUiThread(new MapRecorderWorker(0, this));
        }
    }
}
