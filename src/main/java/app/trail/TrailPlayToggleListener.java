/*
 * Starts and stops animated playback of a trail when a toggle changes. Checking it with a
 * non-empty point list adds the moving marker if it is missing and resets counter to 0. It then
 * schedules PlaybackTimerTask code 7 on a new Timer. Unchecking cancels the current timer, if any.
 */
package app.trail;

import app.callback.PlaybackTimerTask;

import android.util.Log;
import android.widget.CompoundButton;

import com.garrora.step.trail.TrailTShowActivity;

import java.util.Timer;

public final class TrailPlayToggleListener implements CompoundButton.OnCheckedChangeListener {

  public final TrailTShowActivity activity;

  public TrailPlayToggleListener(final TrailTShowActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton button, final boolean checked) {
    final TrailTShowActivity runActivity = activity;
    if (checked) {

      if (!runActivity.pointList.isEmpty()) {
        if (runActivity.movingSource == null) {
          runActivity.addMovingPoint();
        }
        final int total = runActivity.pointList.size();
        // Always true here, since the list was checked as non-empty.
        if (total != 0x00) {
          // 0x1388 is 5000 and 0x14 is 20, so one pass lasts about 5000 ms with at least 20 ms per
          // point. For example, 100 points give 50 ms, while 500 points give 10 ms, which is
          // raised to 20.
          int interval = 0x1388 / total;
          if (interval < 0x14) {
            interval = 0x14;
          }
          Log.d("ContentValues", "total:" + (total * interval) + "  interval:" + interval);
          runActivity.counter = 0x00;
          runActivity.refreshTimer = new Timer();
          // The first tick runs at once (delay 0) and then repeats every interval milliseconds.
          runActivity.refreshTimer.schedule(new PlaybackTimerTask(0x07, activity), 0x00, interval);
        }
      }
    } else {
      final Timer refreshTimer = runActivity.refreshTimer;
      if (refreshTimer != null) {
        refreshTimer.cancel();
      }
    }
  }
}
