/*
 * Completion callback for a media player bound to the activity's video view, starting that view
 * again whenever it finishes.
 */
package app.camera.listeners;

import android.media.MediaPlayer;

import com.garrora.step.camera.CameraXActivity;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CameraXActivity activity;

    public VideoCompletionListener(CameraXActivity cameraXActivity) {
        this.activity = cameraXActivity;
    }

    // Restarts the video so that playback loops
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.activity.videoView.start();
    }
}
