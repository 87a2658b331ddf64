/*
 * An OkHttp callback that saves one downloaded file, reports the outcome on the UI thread and then
 * advances the activity's download chain. Every outcome (network failure, HTTP error, store
 * exception or failed store) ends in exactly one call to next(), which increments photoIndex and
 * calls downloadNextPhoto on the UI thread. Because of that, the chain keeps going after any
 * error.
 */
package app.trail;

import android.util.Log;

import com.garrora.step.trail.TrailTShowActivity;

import java.io.IOException;

import app.download.DownloadCallback;
import app.share.UiTask;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Kind 26: the download of one photo (or its thumbnail) of a trail shown in TrailTShowActivity.
 * The file is saved under savePath; UiTask then reports a failure (kind 1 for a network error, 3
 * for an HTTP error) or adds the photo's marker (kind 2, given the file name). Either way the
 * next file of the activity's download list is fetched afterwards, on the UI thread.
 */
public final class PhotoDownloadCallback implements Callback {

    public final TrailTShowActivity activity;
    public final String savePath;
    public final String name;
    public final int kind;

    public PhotoDownloadCallback(TrailTShowActivity activity, String savePath, String name, int kind) {
        this.activity = activity;
        this.savePath = savePath;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ContentValues", "download fail:" + name + " " + e);
        activity.runOnUiThread(new UiTask(this, 1, e));
        next();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body of an unsuccessful response is not stored. The response is closed here and
        // reported as kind 3.
        if (!response.isSuccessful()) {
            response.close();
            activity.runOnUiThread(new UiTask(this, 3, response));
            next();
            return;
        }
        boolean stored;
        try {
            stored = DownloadCallback.store(response, savePath);
        } catch (IOException e) {
            // A store failure is routed through onFailure, which reports kind 1 and calls next().
            // This branch therefore returns without calling next() itself, so the index is not
            // advanced twice.
            onFailure(call, e);
            return;
        }
        if (!stored) {
            onFailure(call, new IOException("rename failed: " + savePath));
            return;
        }
        activity.runOnUiThread(new UiTask(this, 2, name));
        next();
    }

    /** Moves the chain to the next file, after the report above has run on the UI thread. */
    private void next() {
        activity.runOnUiThread(() -> {
            // The increment and the next fetch run together on the UI thread, so downloadNextPhoto
            // always sees the index already moved past this file.
            activity.photoIndex++;
            activity.downloadNextPhoto();
        });
    }
}
