/*
 * Click handler for the trail search screen. Action 0 closes the screen. Any other action hides
 * the soft keyboard for the clicked view's window and then runs the activity's search.
 */
package app.trail;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrora.step.trail.TrailSearchActivity;

public final class TrailSearchClickListener implements View.OnClickListener {

  public final int action;

  public final TrailSearchActivity activity;

  public TrailSearchClickListener(final TrailSearchActivity activity, final int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    switch (action) {
      case 0x00:
        activity.finish();
        break;
      default:
        final TrailSearchActivity runActivity = activity;
        final Object svc = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final InputMethodManager imm = (InputMethodManager) svc;
        // If the input service is unavailable, the keyboard step is skipped but search still runs.
        if (imm != null) {
          final IBinder token = v.getWindowToken();
          imm.hideSoftInputFromWindow(token, 0);
        }
        runActivity.search();
    }
  }
}
