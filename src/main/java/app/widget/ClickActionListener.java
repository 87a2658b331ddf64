/*
 * Routes a view click to one of two activities chosen by kind: kind 4 flips the camera facing and
 * rebinds the camera, and every other kind starts the screen-capture request.
 */
package app.widget;

import android.view.View;

import com.garrora.step.camera.CameraXActivity;
import com.garrora.step.share.MapSystemRecorderActivity;

import java.util.concurrent.ExecutionException;

/**
 * Clicks; kind decides the owner. Kind 4: CameraXActivity switches between the back and the
 * front camera. Kind 5: MapSystemRecorderActivity asks for the screen capture that starts the
 * recording (its onActivityResult takes request 2001).
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ClickActionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (this.kind == 4) {
            CameraXActivity activity = (CameraXActivity) this.owner;
            // The flag flips first so that bindCamera sees the new facing. If the provider future
            // is null or not yet done, only the flag changes.
            activity.useFrontCamera = !activity.useFrontCamera;
            // isDone is checked first, so the get() below returns at once instead of blocking the
            // UI thread.
            if (activity.cameraProvider != null && activity.cameraProvider.isDone()) {
                try {
                    activity.bindCamera(activity.cameraProvider.get());
                } catch (ExecutionException | InterruptedException e) {
                    // onClick cannot throw checked exceptions, so a failed provider is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
            return;
        }
        // Any kind other than 4 lands here; the cast throws ClassCastException if owner is another
        // type.
        MapSystemRecorderActivity activity = (MapSystemRecorderActivity) this.owner;
        activity.startActivityForResult(activity.mediaProjectionManager.createScreenCaptureIntent(), 2001);
    }
}
