/*
 * Handles the three buttons of the step-snapshot dialog, chosen by action. Action 0 closes the
 * dialog and 1 opens the system image picker, whose result returns through the fragment under
 * fragment.requestCode. Any other value saves the dialog content as a JPEG and offers it in a
 * share chooser.
 */
package app.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import app.media.MediaUtils;
import androidx.core.content.ContextCompat;
import app.storage.AppPaths;

public final class PhotoDialogClickListener implements View.OnClickListener {

    public final int action;
    public final HomeFragment fragment;

    public PhotoDialogClickListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                fragment.loadingDialog.cancel();
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                fragment.startActivityForResult(intent, fragment.requestCode);
                break;
            default:
                // Without write permission this click only requests it and shows a toast; nothing
                // is saved, so the user must tap again after granting it.
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    fragment.resultLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    Toast.makeText(fragment.getContext(), "请先授权存储权限", Toast.LENGTH_SHORT).show();
                } else {
                    // The bitmap is drawn from fragment.container, which was set when the dialog
                    // was built; the file name is step plus the current time in milliseconds, so
                    // each save gets a new name.
                    Bitmap bitmap = MediaUtils.viewToBitmap(fragment.container);
                    AppPaths paths = AppPaths.getInstance();
                    Context context = fragment.requireContext();
                    String filename = "step" + System.currentTimeMillis() + ".jpg";
                    paths.getClass();
                    Uri shareUri = AppPaths.saveBitmap(context, filename, bitmap);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The saved file's Uri goes in EXTRA_STREAM, and the chooser lets the user
                    // pick the app to share with.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    fragment.startActivity(Intent.createChooser(shareIntent, "分享步数"));
                }
                break;
        }
    }
}
