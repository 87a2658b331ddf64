package app.recording;

import android.view.View;
import android.widget.Toast;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import com.garrora.step.camera.CameraXActivity;
import com.garrora.step.fragment.SportActivity;

import java.io.File;

import app.camera.listeners.VideoCompletionListener;
import app.map.SearchTask;
import app.region.AreaNode;
import app.stats.SelectListener;
import top.defaults.view.Division;

/**
 * One callback for several owners; kind decides its role and how owner is cast.
 * Kind 18: the events of a CameraXActivity video recording. Kind 26: the city picked on
 * SportActivity.
 */
public final class ActivityCallback implements Consumer<VideoRecordEvent>, SelectListener {
    public final int kind;
    public final Object owner;

    public ActivityCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 18: marks the recording as running when it starts. When it ends, a good file is played
     * in a loop with the confirm and cancel buttons shown (captureMode 1 makes confirm return the
     * video); a failed one is deleted and the error shown.
     */
    @Override
    public void accept(VideoRecordEvent event) {
        CameraXActivity activity = (CameraXActivity) this.owner;
        if (event instanceof VideoRecordEvent.Start) {
            activity.isRecording = true;
            return;
        }
        if (!(event instanceof VideoRecordEvent.Finalize)) {
            return;
        }
        activity.isRecording = false;
        activity.recording = null;
        VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;
        if (finalize.hasError() && finalize.getError() != VideoRecordEvent.Finalize.ERROR_DURATION_LIMIT_REACHED) {
            new File(activity.lastFilePath).delete();
            Toast.makeText(activity, "录制失败: " + finalize.getError(), Toast.LENGTH_SHORT).show();
            return;
        }
        activity.captureMode = 1;
        activity.previewView.setVisibility(View.GONE);
        activity.switchButton.setVisibility(View.GONE);
        activity.recordButton.setVisibility(View.GONE);
        activity.videoView.setVisibility(View.VISIBLE);
        activity.photoButton.setVisibility(View.VISIBLE);
        activity.galleryButton.setVisibility(View.VISIBLE);
        activity.videoView.setVideoPath(activity.lastFilePath);
        activity.videoView.setOnCompletionListener(new VideoCompletionListener(activity));
        activity.videoView.start();
    }

    /**
     * Kind 26: the city of the picked district becomes SportActivity's city, and its walks are
     * loaded from the first page.
     */
    @Override
    public void onSelect(Division division) {
        AreaNode region = ((AreaNode) division).parent;
        SportActivity activity = (SportActivity) this.owner;
        activity.city = region.name;
        activity.titleView.setText(region.name);
        activity.refreshLayout.setRefreshing(true);
        new Thread(new SearchTask(activity, activity.city, 0, System.currentTimeMillis(), 1)).start();
    }
}
