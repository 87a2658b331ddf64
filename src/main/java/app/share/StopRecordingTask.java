package app.share;

import android.content.Intent;

import app.callback.PlaybackTimerTask;
import app.recorder.RecorderService;
import com.garrora.step.share.MapSystemRecorderActivity;

/**
 * Mode 0 shows the status text and stops RecorderService; any other mode hides imageDialog. It
 * touches views, so it must run on the main thread.
 */
public final class StopRecordingTask implements Runnable {
    public final int mode;
    public final PlaybackTimerTask holder;

    public StopRecordingTask(PlaybackTimerTask playbackTimerTask, int mode) {
        this.mode = mode;
        this.holder = playbackTimerTask;
    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        PlaybackTimerTask playbackTimerTask = this.holder;
        switch (currentMode) {
            case 0:
                ((MapSystemRecorderActivity) playbackTimerTask.target).statusText.setText("\u6b63\u5728\u5408\u6210\u89c6\u9891...");
                ((MapSystemRecorderActivity) playbackTimerTask.target).stopService(new Intent((MapSystemRecorderActivity) playbackTimerTask.target, RecorderService.class));
                return;
            default:
                ((MapSystemRecorderActivity) playbackTimerTask.target).imageDialog.hide();
                return;
        }
    }
}
