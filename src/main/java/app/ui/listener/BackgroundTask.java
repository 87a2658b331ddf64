/*
 * Runnable that carries out one UI follow-up, chosen by kind, on the object passed in as target.
 * Most cases show a network-error toast and stop a refresh spinner. Case 3 shows a scaled photo,
 * case 6 cancels a future, and the default case unchecks a trail toggle. Since it touches views,
 * it must run where view updates are allowed.
 */
package app.ui.listener;

import app.callback.PlaybackTimerTask;
import app.callback.ResultTask;
import com.google.common.util.concurrent.ListenableFuture;
import app.media.MediaUtils;
import app.sync.StepRecordWorker;
import app.trail.TrailDeleteTask;
import app.trail.TrailSearchTask;
import app.trail.TrailShareListTask;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrora.step.setting.ChangePasswordActivity;
import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.trail.TrailSearchActivity;
import com.garrora.step.trail.TrailShareActivity;
import com.garrora.step.trail.TrailTShowActivity;

import java.io.File;

public final class BackgroundTask implements Runnable {

    public final int kind;
    /**
     * Its runtime type has to match the cast that kind selects, or run throws ClassCastException.
     */
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Shows a toast saying the password change failed because of a network error.
                Toast.makeText(((ChangePasswordActivity) (((ResultTask) target).arg1)).activity, "修改密码失败,网络错误", Toast.LENGTH_LONG).show();
                return;
            case 1:
                Toast.makeText(((ProfileTask) target).activity.activity,
                        "修改图标失败,网络错误!", Toast.LENGTH_SHORT).show();
                return;
            case 3:
                final StepRecordWorker worker = (StepRecordWorker) target;
                final SportDetailActivity activity = (SportDetailActivity) worker.source;

                // The worker's target holds the photo path. The image is scaled to 95% of the
                // screen width, for example 1026 px on a 1080 px screen, and the progress bar is
                // hidden once the image is added.
                final File src = new File((String) worker.target);
                final ImageView view = new ImageView(activity);
                final String photoPath = src.getAbsolutePath();
                view.setImageBitmap(MediaUtils.scaleBitmapFromPath((int) (activity.screenWidth * 0.95), photoPath));
                activity.imageContainer.addView(view);
                activity.progressBar.setVisibility(View.GONE);
                return;

            case 6:
                ((ListenableFuture) target).cancel(true);
                return;
            case 8:
                final TrailSearchActivity searchActivity = ((TrailSearchTask) target).activity;
                // The spinner is stopped before the toast, so a failed load does not leave it
                // spinning.
                searchActivity.refreshLayout.setRefreshing(false);
                Toast.makeText(searchActivity.activity, "加载失败,网络错误!", Toast.LENGTH_SHORT).show();
                return;

            case 9:
                TrailShareActivity share = ((TrailDeleteTask) target).activity;
                share.refreshLayout.setRefreshing(false);
                Toast.makeText(share.activity, "加载失败,网络错误!", Toast.LENGTH_SHORT).show();
                return;

            case 10:
                final TrailShareActivity shareActivity = ((TrailShareListTask) target).activity;
                shareActivity.refreshLayout.setRefreshing(false);
                Toast.makeText(shareActivity.activity, "加载失败,网络错误!", Toast.LENGTH_SHORT).show();
                return;

            // Any kind not listed above, including 2, 4, 5 and 7, reaches this branch and expects
            // a PlaybackTimerTask.
            default:
                ((TrailTShowActivity) ((PlaybackTimerTask) target).target)
                        .trailToggle.setChecked(false);
                return;
        }
    }
}
