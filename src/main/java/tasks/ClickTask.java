/*
 * Undoes a long press in a fixed order. The button's timer is cancelled, its progress and centre
 * drawing are reset and redrawn, and only then is the activity's recording stopped.
 */
package tasks;

import app.dispatch.TaggedDelegate;

import com.garrora.step.camera.CameraXActivity;
import com.garrora.step.camera.LongClickView;

/**
 * The release that ends a long press on the capture button: the progress ring stops and is reset,
 * and the video being recorded is stopped.
 */
public final class ClickTask {
    public final LongClickView view;

    public ClickTask(LongClickView view) {
        this.view = view;
    }

    public void execute() {
        LongClickView button = this.view;
        // The timer is cleared after cancelling, so a second release finds nothing to cancel.
        if (button.timer != null) {
            button.timer.cancel();
            button.timer = null;
        }
        button.progress.set(0);
        button.solidCenter = true;
        button.invalidate();
        if (button.clickListener != null) {
            // The click listener must be a TaggedDelegate whose target is the CameraXActivity;
            // when no recording is running, nothing is stopped.
            CameraXActivity activity = (CameraXActivity) ((TaggedDelegate) button.clickListener).target;
            if (activity.recording != null) {
                activity.recording.stop();
            }
        }
    }
}
