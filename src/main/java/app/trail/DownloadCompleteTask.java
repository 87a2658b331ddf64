/*
 * Runs when a download finishes for the trail display screen. Action 0 only hides the progress
 * bar. Any other action also shows a short success toast and then calls loadTrace to redraw with
 * the downloaded file.
 */
package app.trail;

import android.view.View;
import android.widget.Toast;

import com.garrora.step.trail.TrailTShowActivity;

import app.download.DownloadCallback;

public final class DownloadCompleteTask implements Runnable {

  public final int action;
  public final DownloadCallback holder;

  public DownloadCompleteTask(final DownloadCallback holder, final int action) {
    this.action = action;
    this.holder = holder;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0x00:
        ((TrailTShowActivity) holder.activity).progressBar.setVisibility(View.GONE);
        break;
      // Every nonzero action code takes this success path. The callback's activity must be a
      // TrailTShowActivity, or each cast throws ClassCastException.
      default:
        final DownloadCallback activityRef = holder;

        ((TrailTShowActivity) activityRef.activity).progressBar.setVisibility(View.GONE);
        final TrailTShowActivity runActivity = (TrailTShowActivity) activityRef.activity;
        Toast.makeText(
                runActivity.getApplicationContext(), "下载轨迹文件成功", Toast.LENGTH_SHORT)
            .show();
        ((TrailTShowActivity) activityRef.activity).loadTrace();
    }
  }
}
