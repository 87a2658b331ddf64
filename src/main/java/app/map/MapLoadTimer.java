/*
 * Drives two countdowns chosen by the constructor, both ticking each second. For a
 * TrailRecordFragment it runs a 3-second start countdown; the final step starts recording, sets
 * the step baseline and schedules a PlaybackTimerTask that runs once a second. For a
 * SamMapActivity it runs a 20-second map-load timeout that fills a progress bar and shows a toast
 * when it expires.
 */
package app.map;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import com.garrora.step.record.SamMapActivity;

import java.util.Timer;

import app.callback.PlaybackTimerTask;
import app.records.LocationFilter;

public final class MapLoadTimer extends CountDownTimer {

    public final int type;
    public final Object target;

    public MapLoadTimer(SamMapActivity obj) {
        super(20000, 1000);
        this.type = 1;
        this.target = obj;
    }

    public MapLoadTimer(TrailRecordFragment tr) {
        super(3000, 1000);
        this.type = 0;
        this.target = tr;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.type) {
            case 0:
                final TrailRecordFragment tr = (TrailRecordFragment) this.target;
                tr.speedText.setVisibility(View.VISIBLE);
                // Shows the whole seconds left, rounded up: 2999 ms gives 3, 1999 gives 2 and 999
                // gives 1.
                tr.speedText.setText("" + (millisUntilFinished / 1000 + 1));
                break;
            default:
                SamMapActivity activity = (SamMapActivity) this.target;
                // Progress counts elapsed seconds: 19500 ms left gives 20 − 19 = 1, and 500 ms
                // left gives 20.
                activity.progressBar.setProgress((int) (20 - millisUntilFinished / 1000));
                break;
        }
    }

    @Override
    public final void onFinish() {
        switch (this.type) {
            case 0:
                TrailRecordFragment trailRecordFragment = (TrailRecordFragment) this.target;
                trailRecordFragment.speedText.setVisibility(View.GONE);
                trailRecordFragment.startTime = System.currentTimeMillis();
                // The synced step count at the start becomes the baseline for this recording; a
                // baseline of 0 sets pendingStepRefresh.
                trailRecordFragment.stepOffset = trailRecordFragment.stepData.syncCount;
                if (trailRecordFragment.stepOffset == 0) {
                    trailRecordFragment.pendingStepRefresh = true;
                }
                trailRecordFragment.recording = true;
                trailRecordFragment.locationFilter = new LocationFilter();
                PlaybackTimerTask timerTask = new PlaybackTimerTask(2, trailRecordFragment);
                trailRecordFragment.timer = new Timer();
                // The task first runs after one second and then every second, on the Timer's own
                // thread.
                trailRecordFragment.timer.schedule(timerTask, 1000L, 1000L);
                break;
            default:
                Toast.makeText((SamMapActivity) this.target, "加载地图超时！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
