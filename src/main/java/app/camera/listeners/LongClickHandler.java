/*
 * Handles long presses for two unrelated screens, chosen by the mode given at construction. In
 * mode 0 the target is a capture button view: a long press starts recording a video with audio
 * into a new file, then starts a timer that drives the button's progress. In the other mode the
 * target is an image-picking activity, and a long press removes the pressed image from both its
 * list and its layout. Both branches return true, so Android treats the press as consumed and
 * fires no ordinary click for it.
 */
package app.camera.listeners;

import app.recording.ActivityCallback;

import app.callback.PlaybackTimerTask;
import androidx.core.content.ContextCompat;
import app.dispatch.TaggedDelegate;
import app.media.AppPreferences;
import app.media.MediaUtils;

import androidx.camera.video.FileOutputOptions;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garrora.step.camera.CameraXActivity;
import com.garrora.step.camera.LongClickView;
import com.garrora.step.sport.SportApplyActivity;

import java.io.File;
import java.util.Timer;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public LongClickHandler(KeyEvent.Callback captureButton, int mode) {
        this.mode = mode;
        this.target = captureButton;
    }

    @Override
    public final boolean onLongClick(View view) {
        KeyEvent.Callback target = this.target;
        switch (this.mode) {
            case 0:
                LongClickView longClickView = (LongClickView) target;
                longClickView.pressed = false;
                // The press start time is kept on the view, so elapsed recording time can later be
                // measured from it.
                longClickView.pressStartTime = System.currentTimeMillis();
                CameraController listener = longClickView.clickListener;
                if (listener != null) {
                    // The view's click listener wraps the camera activity, which is recovered
                    // through the delegate's target field.
                    CameraXActivity activity = (CameraXActivity) ((TaggedDelegate) listener).target;
                    activity.isRecording = false;
                    Log.e("ContentValues", "startVideo: ");
                    StringBuilder sb = new StringBuilder();
                    // Builds the output path as temp dir / userId_currentMillis.mp4, for example
                    // .../42_123456.mp4, so each recording gets a distinct file; the path is
                    // stored for the confirm action.
                    sb.append(MediaUtils.getImgTrailTempDir(activity.activityRef));
                    sb.append(File.separator);
                    sb.append(AppPreferences.getInstance(activity.activityRef).userId);
                    sb.append("_");
                    sb.append(System.currentTimeMillis());
                    sb.append(".mp4");
                    activity.lastFilePath = sb.toString();
                    File file = new File(activity.lastFilePath);
                    FileOutputOptions config = new FileOutputOptions.Builder(file).build();
                    // Recording events arrive on the main thread through ActivityCallback, and the
                    // returned handle is kept so the recording can be stopped later.
                    activity.recording = activity.videoCapture.getOutput().prepareRecording(activity, config).withAudioEnabled().start(ContextCompat.getMainExecutor(activity), new ActivityCallback(18, activity));
                }
                longClickView.solidCenter = false;
                // Progress restarts at 0 before the timer runs, so each recording's indicator
                // starts empty.
                longClickView.progress.set(0);
                Timer timer = new Timer();
                longClickView.timer = timer;
                // The first tick runs immediately (delay 0), then one every interval milliseconds.
                timer.schedule(new PlaybackTimerTask(1, this), 0L, longClickView.interval);
                return true;
            default:
                SportApplyActivity sportApplyActivity = (SportApplyActivity) target;
                Toast.makeText(sportApplyActivity.getApplicationContext(),
                                "长按删除图片", Toast.LENGTH_SHORT)
                        .show();
                // The view's tag identifies the image entry, so the list and the container stay in
                // step.
                sportApplyActivity.imageUris.remove(view.getTag());
                sportApplyActivity.imageContainer.removeView(view);
                return true;
        }
    }
}
