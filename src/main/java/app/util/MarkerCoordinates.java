package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Static helpers for the recorder: saving a finished video. */
public final class MarkerCoordinates {
    private MarkerCoordinates() {
    }

    /**
     * Copies the video at path into the device's gallery (Movies) under fileName. Returns the
     * gallery uri, or null when the copy failed (the half-written entry is removed then).
     */
    public static Uri saveVideoToGallery(Context context, String path, String fileName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        }
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.e("MarkerCoordinates", "gallery entry not created for " + fileName);
            return null;
        }
        try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return uri;
        } catch (IOException | NullPointerException e) {
            Log.e("MarkerCoordinates", "saving video failed: " + path, e);
            resolver.delete(uri, null, null);
            return null;
        }
    }
}
