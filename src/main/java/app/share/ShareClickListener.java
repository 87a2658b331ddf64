/*
 * Handles the share screen's buttons, and the mode given at construction picks the action. Mode 0
 * closes the activity. Mode 1 renders the share layout to a JPEG and offers it to other apps
 * through a send chooser. Any other mode opens the system image picker, whose result comes back to
 * the activity's onActivityResult under request code 2. All three paths act on the ShareActivity
 * passed in, reading its typeSel and imageChanged state.
 */
package app.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.DialogClickHandler;
import app.media.MediaUtils;
import app.storage.AppPaths;
import com.garrora.step.R;
import com.garrora.step.share.ShareActivity;

public final class ShareClickListener implements View.OnClickListener {
    public final int mode;
    public final ShareActivity activity;

    public ShareClickListener(ShareActivity shareActivity, int mode) {
        this.mode = mode;
        this.activity = shareActivity;
    }

    @Override
    public final void onClick(View view) {
        int currentMode = this.mode;
        ShareActivity shareActivity = this.activity;
        switch (currentMode) {
            case 0:
                shareActivity.finish();
                return;
            case 1:
                int styleType = shareActivity.typeSel;
                // Style 2 needs a background image, so until one has been set it shows a confirm
                // dialog instead of sharing. Every other style shares straight away.
                if (styleType == 2 && !shareActivity.imageChanged) {
                    AlertDialog.Builder compatBuilder = new AlertDialog.Builder(shareActivity.activity);
                    compatBuilder.setTitle("\u8bf7\u5148\u6dfb\u52a0\u4e00\u5f20\u80cc\u666f\u56fe\u7247!\uff1f");
                    compatBuilder.setMessage("\u672c\u6837\u5f0f\u9700\u8981\u6dfb\u52a0\u80cc\u666f\u56fe\u7247");
                    compatBuilder.setPositiveButton("\u786e\u5b9a", new DialogClickHandler(3, this));
                    compatBuilder.setNegativeButton("\u53d6\u6d88", null);
                    compatBuilder.create().show();
                } else {
                    // Whichever share layout the inflated view contains is captured, and the
                    // modern one is tried first.
                    View shareLayoutView = shareActivity.findViewById(R.id.mapsystem_share_modern);
                    if (shareLayoutView == null) {
                        shareLayoutView = shareActivity.findViewById(R.id.mapsystem_share);
                    }
                    Bitmap shareBitmap = MediaUtils.viewToBitmap(shareLayoutView);
                    // The file name carries the current time in milliseconds, so repeated shares
                    // write separate files.
                    Uri imageUri = AppPaths.getInstance().saveBitmap(shareActivity.activity, "step" + System.currentTimeMillis() + ".jpg", shareBitmap);
                    final Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.STREAM", imageUri);
                    shareActivity.startActivity(Intent.createChooser(intent, "\u5206\u4eab\u5f92\u6b65\u8f68\u8ff9"));
                }
                return;
            default:
                shareActivity.startActivityForResult(new Intent("android.intent.action.PICK", (Uri) null).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), 2);
                return;
        }
    }
}
