/*
 * Gives a SportActivity one click listener class whose mode picks the action. Mode 0 finishes the
 * activity, 1 opens the menu anchored at searchButton, and 2 sets isRefreshing and runs a search
 * and refresh. Any other mode shows the area and altitude dialog.
 */
package app.map;

import android.view.View;

import app.media.AppPreferences;
import app.stats.AreaAltitudeDialog;
import app.recording.ActivityCallback;

import com.garrora.step.fragment.SportActivity;

public final class SportClickListener implements View.OnClickListener {
    public final int mode;
    public final SportActivity activity;

    public SportClickListener(SportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                activity.showMenu(activity.searchButton);
                return;
            case 2:
                activity.isRefreshing = true;
                SportActivity.searchAndRefresh(activity);
                return;
            default:
                SportActivity activity = this.activity;
                // The dialog is built once from the stored province, city and area, cached in
                // pendingTask and reused on later clicks.
                if (activity.pendingTask != null) {
                    activity.pendingTask.show();
                    return;
                }
                AppPreferences appPreferences = activity.prefs;
                AreaAltitudeDialog areaAltitudeDialog = new AreaAltitudeDialog(activity, appPreferences.province, appPreferences.city, appPreferences.area);
                this.activity.pendingTask = areaAltitudeDialog;
                areaAltitudeDialog.data = new ActivityCallback(26,activity);
                this.activity.pendingTask.show();
                return;
        }
    }
}
