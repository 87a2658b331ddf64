/*
 * Handles taps on the camera screen's controls, with one listener class serving several buttons by
 * the action code fixed at construction. Action 0 ends the activity and hands the captured photo
 * or video path back to the caller, first saving landscape photos as portrait. Action 1 puts the
 * buttons back into their capture state, and any other code takes a photo. All state is read from
 * and written to the shared activity's public fields.
 */
package app.camera.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.garrora.step.camera.CameraXActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CameraActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick: 0 returns the result, 1 resets the controls, anything else
     * captures.
     */
    public final int action;
    public final CameraXActivity activity;

    public CameraActionClickListener(CameraXActivity cameraXActivity, int action) {
        this.action = action;
        this.activity = cameraXActivity;
    }

    @Override
    public final void onClick(View view) {
        CameraXActivity cameraXActivity = this.activity;
        switch (this.action) {
            case 0:
                Intent intent = new Intent();
                // captureMode 0 returns the photo at outputFilePath; any other value returns the
                // recording at lastFilePath.
                if (cameraXActivity.captureMode == 0) {
                    try {
                        File photo = new File(cameraXActivity.outputFilePath);
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(cameraXActivity.getContentResolver(), Uri.fromFile(photo));
                        // Landscape photos are rotated to portrait and written back to the same file
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            Matrix bitmapMatrix = new Matrix();
                            // Front-camera images are rotated 270 degrees and back-camera images
                            // 90, so each ends upright despite the opposite sensor orientation.
                            if (cameraXActivity.useFrontCamera) {
                                bitmapMatrix.setRotate(270);
                            } else {
                                bitmapMatrix.setRotate(90);
                            }
                            // The matrix swaps the dimensions, so a 4000x3000 bitmap comes out
                            // 3000x4000; the final true enables filtering while transforming.
                            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);
                            FileOutputStream fileOutputStream = new FileOutputStream(photo);
                            // Quality 100 keeps JPEG recompression loss as small as possible,
                            // since the rotated image replaces the original file.
                            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        // The failure is only printed, so the path below is still returned,
                        // pointing at the unrotated file.
                        e.printStackTrace();
                    }
                    intent.putExtra("url", cameraXActivity.outputFilePath);
                    intent.putExtra("type", "photo");
                } else {
                    intent.putExtra("url", cameraXActivity.lastFilePath);
                    intent.putExtra("type", "video");
                }
                // Result code 2 with extras "url" and "type" is what the calling screen receives;
                // finish must follow so that the result is delivered.
                cameraXActivity.setResult(2, intent);
                cameraXActivity.finish();
                break;
            case 1:
                Log.d("ContentValues", "iv_cancel");
                cameraXActivity.flashButton.setVisibility(View.GONE);
                cameraXActivity.previewView.setVisibility(View.VISIBLE);
                cameraXActivity.switchButton.setVisibility(View.VISIBLE);
                cameraXActivity.recordButton.setVisibility(View.VISIBLE);
                cameraXActivity.photoButton.setVisibility(View.GONE);
                cameraXActivity.galleryButton.setVisibility(View.GONE);
                break;
            default:
                // Capture is delegated to a static helper on the activity, which receives the
                // instance explicitly.
                CameraXActivity.takePhoto(cameraXActivity);
                break;
        }
    }
}
