/*
 * Runs on behalf of the edit screen held in the TaskArgs target. Mode 0 only hides the progress
 * bar; any other mode reads a photo path from the TaskArgs value, adds a scaled image view to the
 * image container and then hides the bar. It touches views, so it must run on the UI thread.
 */
package app.sport.ui;

import android.view.View;
import android.widget.ImageView;

import app.media.MediaUtils;
import app.tasks.TaskArgs;

import com.garrora.step.sport.SportEditActivity;

import java.io.File;

/**
 * Task that hides the progress bar, or first loads a photo from disk into the image container and then hides the
 * progress bar.
 */
public final class PhotoDisplayTask implements Runnable {

    public final int mode;
    public final TaskArgs holder;

    public PhotoDisplayTask(TaskArgs holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void run() {
        final TaskArgs h = holder;
        switch (mode) {
            case 0: {
                ((SportEditActivity) h.target).progressBar.setVisibility(View.GONE);
                return;
            }
            default: {
                final File photoFile = new File((String) h.value);
                SportEditActivity activity = ((SportEditActivity) h.target);
                // The photo is scaled to 95% of screen width; for example, a width of 1080 gives
                // 1026 pixels.
                int width = (int) (activity.screenWidth * 0.95);
                ImageView imageView = new ImageView(activity);
                String photoPath = photoFile.getAbsolutePath();
                imageView.setImageBitmap(MediaUtils.scaleBitmapFromPath(width, photoPath));
                // The bar is hidden only after the view is added, so a failing decode leaves it
                // visible.
                activity.imageContainer.addView(imageView);
                ((SportEditActivity) h.target).progressBar.setVisibility(View.GONE);
            }
        }
    }
}
