/*
 * Seek bar listener that keeps the activity's saved level equal to the bar's progress and shows
 * that value as text.
 */
package app.ui.listener;

import android.widget.SeekBar;
import android.widget.TextView;

import com.garrora.step.setting.UserInfoActivity;

public final class UserInfoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView progressText;
    public final UserInfoActivity activity;

    public UserInfoSeekBarListener(UserInfoActivity activity, TextView progressText) {
        this.activity = activity;
        this.progressText = progressText;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // This runs for changes made from code as well as by the user, so the saved value always
        // follows the bar.
        activity.savedLevel = progress;
        progressText.setText(progress + "");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
