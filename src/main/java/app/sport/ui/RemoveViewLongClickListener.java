/*
 * Removes a long-pressed image view from the edit screen: shows a short toast, drops the view's
 * tag from imageUris and takes the view out of imageContainer. Both modes behave the same.
 */
package app.sport.ui;

import android.view.View;
import android.widget.Toast;

import com.garrora.step.sport.SportEditActivity;

/**
 * Long-press listener that removes an image view from the container.
 */
public final class RemoveViewLongClickListener implements View.OnLongClickListener {

    public final int mode;
    public final SportEditActivity activity;

    public RemoveViewLongClickListener(SportEditActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (mode) {
            case 0: {
                // 2131886159 is a string resource id
                Toast.makeText(activity.getApplicationContext(), 2131886159, Toast.LENGTH_SHORT).show();
                // The view's tag must equal the stored entry, or the list keeps it while the view
                // vanishes.
                activity.imageUris.remove(v.getTag());
                activity.imageContainer.removeView(v);
                // Returning true consumes the long press, so no ordinary click follows.
                return true;
            }
            default: {
                Toast.makeText(activity.getApplicationContext(), 2131886159, Toast.LENGTH_SHORT).show();
                activity.imageUris.remove(v.getTag());
                activity.imageContainer.removeView(v);
                return true;
            }
        }
    }
}
