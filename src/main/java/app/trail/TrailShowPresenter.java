package app.trail;

import android.util.Log;

import com.garrora.step.trail.TrailTShowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
public final class TrailShowPresenter implements Callback {

    public final TrailTShowActivity activity;
    public final String savePath;
    public final String name;
    public final int kind;

    public TrailShowPresenter(TrailTShowActivity activity, String savePath, String name, int kind) {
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
        if (!response.isSuccessful()) {
            response.close();
            activity.runOnUiThread(new UiTask(this, 3, response));
            next();
            return;
        }
        // Written to a side file and renamed, so a broken download never counts as present.
        File part = new File(savePath + ".part");
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (IOException e) {
            part.delete();
            onFailure(call, e);
            return;
        }
        if (!part.renameTo(new File(savePath))) {
            part.delete();
            onFailure(call, new IOException("rename failed: " + savePath));
            return;
        }
        activity.runOnUiThread(new UiTask(this, 2, name));
        next();
    }

    /** Moves the chain to the next file, after the report above has run on the UI thread. */
    private void next() {
        activity.runOnUiThread(() -> {
            activity.photoIndex++;
            activity.downloadNextPhoto();
        });
    }
}
