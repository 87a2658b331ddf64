/*
 * Logs the scanned path at info level under the tag VideoSaveHelper when a media scan finishes;
 * the Uri is ignored.
 */
package app.share;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.i("VideoSaveHelper", "Media scan completed for: " + path);
    }
}
