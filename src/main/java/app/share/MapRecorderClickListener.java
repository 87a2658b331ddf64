/*
 * Handles the recorder screen's buttons, chosen by action. Action 0 empties the temporary image
 * folder, starts recording in the page and starts a repeating playback timer; any other action
 * stops an active recording and shows a composing status. Script calls reach the page through
 * MapRecorderTask posted to the WebView, and isRecording keeps start and stop from each being sent
 * twice.
 */
package app.share;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.callback.PlaybackTimerTask;
import app.media.MediaUtils;

import com.garrora.step.share.MapRecorderActivity;

import java.io.File;
import java.util.Objects;
import java.util.Timer;

public final class MapRecorderClickListener implements View.OnClickListener {
    public final int action;
    public final MapRecorderActivity activity;

    public MapRecorderClickListener(MapRecorderActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                final File[] files = new File(MediaUtils.getImgTrailTempDir(activity.activity)).listFiles();
                // listFiles returns null when the folder is missing or not a directory, and
                // requireNonNull then throws before anything is deleted.
                for (int i = 0; i < Objects.requireNonNull(files).length; i++) {
                    files[i].delete();
                }
                if (!activity.isRecording) {
                    activity.isRecording = true;
                    activity.startButton.setVisibility(View.GONE);
                    activity.titleView.setVisibility(View.VISIBLE);
                    final WebView webView = activity.webView;
                    // Posting to the WebView runs startCesiumRecording on the thread that
                    // evaluateJavascript needs.
                    webView.post(new MapRecorderTask(activity, 1));
                    Toast.makeText(activity, "开始录制...", Toast.LENGTH_SHORT).show();
                }
                // Start time and timer are set on every action-0 click, whether or not recording
                // was already running.
                activity.startTime = System.currentTimeMillis();
                final Timer t = new Timer();
                activity.timer = t;
                // PlaybackTimerTask kind 5 runs first with no delay and then every 30 ms; the
                // Timer is kept on the activity.
                t.schedule(new PlaybackTimerTask(5, activity), 0, 30);
                break;
            default:
                // Only an active recording is stopped, so repeated clicks send stopCesiumRecording
                // once.
                if (activity.isRecording) {
                    activity.webView.post(new MapRecorderTask(activity, 0));
                    activity.isRecording = false;
                    activity.titleView.setText("正在合成视频...");
                }
                break;
        }
    }
}
