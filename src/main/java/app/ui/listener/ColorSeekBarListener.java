/*
 * Seek bar listener that stores each progress value as the trail width and resizes the preview to
 * match. The touch callbacks do nothing.
 */
package app.ui.listener;

import android.util.Log;
import android.widget.SeekBar;

import com.garrora.step.setting.ColorTrailActivity;

public final class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ColorTrailActivity activity;

    public ColorSeekBarListener(ColorTrailActivity activity) {
        this.activity = activity;
    }

    /**
     * fromUser is ignored, so changes made from code also update the width and the preview.
     */
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean frombyuser) {
        Log.d("ContentValues", "progress:" + progress);
        activity.width = progress;
        activity.setPreviewHeight(progress);
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
