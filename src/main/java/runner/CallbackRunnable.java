/*
 * Does only one thing when run: it unchecks the play toggle of the activity held by the playback
 * task.
 */
package runner;

import com.garrora.step.record.SamMapActivity;

import app.callback.PlaybackTimerTask;

/**
 * Posted when the 3-D view's playback (kind 26) reaches the last point: the play toggle is
 * unchecked, so the next tap starts a new play from the first point.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final PlaybackTimerTask task;

    public CallbackRunnable(int kind, PlaybackTimerTask task) {
        this.kind = kind;
        this.task = task;
    }

    /**
     * task.target must be a SamMapActivity, because any other target makes the cast throw.
     */
    @Override
    public final void run() {
        ((SamMapActivity) this.task.target).playToggle.setChecked(false);
    }
}
