/*
 * Provides one click listener whose mode decides among four actions: toggle video playback, send a
 * chat message, report a picked division, or save trail style. The types of owner and target
 * depend on the mode. A mismatched pairing throws ClassCastException only when the view is
 * clicked.
 */
package app.media;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.VideoView;

import app.region.AreaNode;
import app.stats.AreaAltitudeDialog;
import app.stats.SelectListener;

import com.garrora.step.ai.ChatActivity;
import com.garrora.step.setting.ColorTrailActivity;

import top.defaults.view.DivisionPickerView;

public final class ClickHandler implements View.OnClickListener {

    public final int mode;
    public final KeyEvent.Callback owner;
    public final Object target;

    public ClickHandler(Object owner, int mode, Object target) {
        this.mode = mode;
        // Any View or Activity is a KeyEvent.Callback, so this cast accepts each owner used below.
        this.owner = (KeyEvent.Callback) owner;
        this.target = target;
    }

    public ClickHandler(VideoView videoView, ImageView imageView) {
        this.mode = 0;  // video player pause/start handler
        this.target = videoView;
        this.owner = imageView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                VideoView videoView = (VideoView) target;
                // The ImageView is shown while the video is paused and hidden while it plays.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    ((ImageView) owner).setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    ((ImageView) owner).setVisibility(View.GONE);
                }
                break;
            case 1:
                InputMethodManager imm = (InputMethodManager) target;
                // A null InputMethodManager skips hiding the keyboard, but the message is still
                // sent.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                ((ChatActivity) owner).sendMessage();
                break;
            case 2:
                AreaNode selectedDivision = ((DivisionPickerView) target).getSelectedDivision();
                AreaAltitudeDialog dialog = (AreaAltitudeDialog) owner;
                SelectListener listener = (SelectListener) dialog.data;
                // A dialog without a SelectListener still closes, and the selection is dropped.
                if (listener != null) {
                    listener.onSelect(selectedDivision);
                }
                dialog.dismiss();
                break;
            // Every mode other than 0, 1 and 2 lands here.
            default:
                ColorTrailActivity ctx = (ColorTrailActivity) owner;
                ctx.finish();
                int chosenColor = ctx.color;
                AppPreferences prefs = (AppPreferences) target;
                // Writes happen only when the value changed. The in-memory field is updated too,
                // so the singleton matches the store. apply() writes to disk asynchronously.
                if (chosenColor != prefs.trailColor) {
                    prefs.trailColor = chosenColor;
                    SharedPreferences.Editor editor = prefs.preferences.edit();
                    editor.putInt("colorTrail", chosenColor);
                    editor.apply();
                }
                int chosenWidth = ctx.width;
                if (chosenWidth != prefs.trailWidth) {
                    prefs.trailWidth = chosenWidth;
                    SharedPreferences.Editor editor = prefs.preferences.edit();
                    editor.putInt("widthTrail", chosenWidth);
                    editor.apply();
                }
        }
    }
}
