/*
 * Receives callbacks from the map page's JavaScript. Because these calls run off the UI thread,
 * each one posts a MapLoadTask to the activity's UI thread: action 0 when the map has loaded and
 * action 1 when it starts.
 */
package app.records;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.garrora.step.record.SamMapActivity;

/**
 * 地图与JS通信
 *
 */
public final class MapJsBridge {

    public final SamMapActivity activity;

    public MapJsBridge(SamMapActivity activity) {

        this.activity = activity;
    }

    @JavascriptInterface
    public void onMapLoaded() {

        Log.d("ContentValues", "地图加载完成:WebAppInterface");
        activity.runOnUiThread(new MapLoadTask(this, 0));
    }

    @JavascriptInterface
    public void onMapStart() {

        Log.d("ContentValues", "onMapStart");
        activity.runOnUiThread(new MapLoadTask(this, 1));
    }
}
