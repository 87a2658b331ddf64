/*
 * Hides the overlay dialog when media playback finishes, then notifies an optional callback.
 */
package app.media;

import android.media.MediaPlayer;

import androidx.appcompat.app.AlertDialog;
import app.stats.CompletionCallback;

public final class CompletionHandler implements MediaPlayer.OnCompletionListener {

    public final CompletionCallback callback;
    public final AlertDialog overlay;

    public CompletionHandler(AlertDialog overlay, CompletionCallback callback) {
        this.overlay = overlay;
        this.callback = callback;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // hide() keeps the dialog so it can be shown again.
        overlay.hide();

        // The callback may be null, in which case only the overlay is hidden.
        if (callback != null) {
            callback.onComplete();
        }
    }
}
