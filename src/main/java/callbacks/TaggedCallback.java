/*
 * Receives CameraX's result for a photo saved by CameraXActivity. Success replaces the live
 * preview with the saved picture and swaps the visible buttons; failure shows a short toast. Both
 * methods cast owner to CameraXActivity whatever kind holds.
 */
package callbacks;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import com.garrora.step.camera.CameraXActivity;

import java.io.File;

/**
 * Callbacks for several owners; kind decides the role. Kind 22: the photo taken by
 * CameraXActivity.
 */
public final class TaggedCallback implements ImageCapture.OnImageSavedCallback {
    public final int kind;
    public final Object owner;

    public TaggedCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 22: shows the saved photo with the confirm and cancel buttons in place of the capture
     * controls; captureMode 0 makes confirm return the photo.
     */
    @Override
    public void onImageSaved(ImageCapture.OutputFileResults results) {
        CameraXActivity activity = (CameraXActivity) this.owner;
        activity.captureMode = 0;
        // The flash button serves as the picture view here. It loads the file at outputFilePath,
        // so that path must be the file this capture wrote.
        activity.flashButton.setImageURI(Uri.fromFile(new File(activity.outputFilePath)));
        activity.flashButton.setVisibility(View.VISIBLE);
        // The preview, switch and record controls are hidden so only the saved picture and the two
        // result buttons stay clickable.
        activity.previewView.setVisibility(View.GONE);
        activity.switchButton.setVisibility(View.GONE);
        activity.recordButton.setVisibility(View.GONE);
        activity.photoButton.setVisibility(View.VISIBLE);
        activity.galleryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(ImageCaptureException exception) {
        CameraXActivity activity = (CameraXActivity) this.owner;
        // The text is the prefix plus the exception message; a null message shows as "null"
        // through string concatenation.
        Toast.makeText(activity, "拍照失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
