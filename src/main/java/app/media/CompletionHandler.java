package app.media;

import android.media.MediaPlayer;

import app.compat.ProgressOverlay;
import app.stats.CompletionCallback;

public final class CompletionHandler implements MediaPlayer.OnCompletionListener {

    public final CompletionCallback callback;
    public final ProgressOverlay overlay;

    public CompletionHandler(ProgressOverlay overlay, CompletionCallback callback) {
        this.overlay = overlay;
        this.callback = callback;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        overlay.hide();

        if (callback != null) {
            callback.onComplete();
        }
    }
}
