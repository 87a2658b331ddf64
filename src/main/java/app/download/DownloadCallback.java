package app.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.garrora.step.sport.SportEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.MediaUtils;
import app.sport.ui.RemoveViewLongClickListener;
import app.trail.DownloadCompleteTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Download of a file to a local path; the activity is told on its UI thread. Kind 10: a photo of a
 * group walk for SportEditActivity, shown in its photo row once stored. Kind 11: a trail's trace
 * file for TrailTShowActivity, loaded once stored (DownloadCompleteTask).
 */
public final class DownloadCallback implements Callback {
    public final Object activity;
    public final String path;
    public final int kind;

    public DownloadCallback(Object activity, String path, int kind) {
        this.activity = activity;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ContentValues", "download failed: " + this.path, e);
        if (this.kind == 10) {
            final SportEditActivity edit = (SportEditActivity) this.activity;
            edit.runOnUiThread(() -> edit.progressBar.setVisibility(View.GONE));
            return;
        }
        ((Activity) this.activity).runOnUiThread(new DownloadCompleteTask(this, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A failed answer stores nothing, so the next look for the file downloads it again.
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        final File file = new File(this.path);
        if (!store(response, this.path)) {
            onFailure(call, new IOException("cannot store " + this.path));
            return;
        }
        if (this.kind == 10) {
            final SportEditActivity edit = (SportEditActivity) this.activity;
            edit.runOnUiThread(() -> {
                edit.progressBar.setVisibility(View.GONE);
                ImageView imageView = new ImageView(edit);
                Bitmap bitmap = MediaUtils.scaleBitmapFromPath(edit.imageWidth, file.getAbsolutePath());
                imageView.setImageBitmap(bitmap);
                // The tag is the uri registered for this name, so a long press removes it.
                imageView.setTag(Uri.fromFile(file));
                imageView.setOnLongClickListener(new RemoveViewLongClickListener(edit, 1));
                edit.imageContainer.addView(imageView);
            });
            return;
        }
        ((Activity) this.activity).runOnUiThread(new DownloadCompleteTask(this, 1));
    }

    /**
     * Writes the response's body to path through a side file renamed at the end, so a broken
     * download never counts as present. False when the rename fails; a read or write error is
     * thrown. Either way the side file is removed.
     */
    public static boolean store(Response response, String path) throws IOException {
        File part = new File(path + ".part");
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(new File(path))) {
            part.delete();
            return false;
        }
        return true;
    }
}
