/*
 * Drives the upload screen's buttons. Mode 0 closes the activity. Mode 1 runs a chain of checks on
 * the login state, record, trail points and media, and when all pass it starts UploadTask mode 0
 * on a new thread. Any other mode shows the area picker. A failed check ends the click with a
 * toast, or with a dialog when the user is not logged in, and nothing is uploaded.
 */
package app.share;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.dispatch.TaggedDelegate;
import app.media.AppPreferences;
import app.media.DialogClickHandler;
import app.policy.UploadQuota;
import app.stats.AreaAltitudeDialog;
import com.garrora.step.R;
import com.garrora.step.share.UploadActivity;

import java.util.ArrayList;

public final class UploadClickListener implements View.OnClickListener {
    public final int mode;
    public final UploadActivity activity;

    public UploadClickListener(UploadActivity uploadActivity, int mode) {
        this.mode = mode;
        this.activity = uploadActivity;
    }

    @Override
    public final void onClick(View view) {
        int currentMode = this.mode;
        UploadActivity uploadActivity = this.activity;
        switch (currentMode) {
            case 0:
                uploadActivity.finish();
                return;
            case 1:
                // The checks run in a fixed order and the first failure wins: login, trail point
                // count, upload quota, title, distance and point count, media count, trailPoint
                // author and title, start date.
                boolean loggedIn = uploadActivity.prefs.loggedIn;
                UploadActivity context = uploadActivity;
                if (!loggedIn) {
                    UploadActivity activity = context.self;
                    AlertDialog.Builder compatBuilder = new AlertDialog.Builder(activity);
                    compatBuilder.setTitle("\u672a\u767b\u5f55\uff0c\u5148\u767b\u5f55\u8d26\u53f7\uff1f");
                    compatBuilder.setPositiveButton("\u786e\u5b9a", new DialogClickHandler(0, activity));
                    compatBuilder.create().show();
                } else if (uploadActivity.trailPoints.size() > 131072) {
                    Toast.makeText(context.getApplicationContext(), "\u4e0a\u4f20\u5931\u8d25\uff0c\u6587\u4ef6\u9700\u5c0f\u4e8e2M!", Toast.LENGTH_SHORT).show();
                } else {
                    if (!UploadQuota.canUpload(uploadActivity.self)) {
                        Toast.makeText(context.getApplicationContext(), "\u4e0d\u53ef\u9891\u7e41\u4e0a\u4f20,\u8bf7\u660e\u5929\u518d\u8bd5!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The title is taken from the input field. A title that is (part of) the
                    // record's start time, the default name, or empty blocks the upload.
                    context.title = context.nameEdit.getText().toString();
                    if (context.record.date.contains(context.title)) {
                        Toast.makeText(context.self, "\u4e0a\u4f20\u5931\u8d25,\u8bf7\u5148\u4fee\u6539\u6807\u9898!", Toast.LENGTH_SHORT).show();
                    } else if (!(Float.parseFloat(context.record.distance) < 1000.0f) && context.trailPoints.size() >= 9) {
                        ArrayList mediaItems = context.mediaItems;
                        // More than 10 media items blocks the upload, while exactly 10 passes.
                        if (!mediaItems.isEmpty() && mediaItems.size() > 10) {
                            Toast.makeText(context.self, "\u4e0a\u4f20\u5931\u8d25\uff0c\u4e0d\u5141\u8bb8\u8d85\u8fc710\u5f20\u56fe\u7247!", Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.isEmpty(context.trailPoint.author) && !TextUtils.isEmpty(context.trailPoint.title)) {
                            if (context.record.parseDate() == null) {
                                Toast.makeText(context.self, "\u4e0a\u4f20\u5931\u8d25\uff0c\u5f00\u59cb\u65e5\u671f\u9519\u8bef!", Toast.LENGTH_SHORT).show();
                            } else {
                                // The button is made unclickable and recoloured before the thread
                                // starts, so another tap cannot start a second upload. UploadTask
                                // sends uploadHandler message 2 on its failure paths to enable it
                                // again.
                                context.uploadButton.setClickable(false);
                                context.uploadButton.setBackgroundColor(context.getResources().getColor(R.color.webview_blue));
                                new Thread(new UploadTask(context, 0)).start();
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "\u5730\u5740\u4e3a\u7a7a\uff0c\u8bf7\u624b\u52a8\u8bbe\u7f6e\u5730\u5740!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context.self, "\u4e0a\u4f20\u5931\u8d25,\u8ddd\u79bb\u592a\u77ed!", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            default:
                // The area dialog is built once from the saved province, city and area and kept on
                // the activity. Later taps show the same instance again.
                Dialog areaDialog = uploadActivity.areaDialog;
                UploadActivity uploadActivity2 = uploadActivity;
                if (areaDialog != null) {
                    areaDialog.show();
                } else {
                    AppPreferences appPreferences = uploadActivity2.prefs;
                    AreaAltitudeDialog areaAltitudeDialog = new AreaAltitudeDialog(uploadActivity2, appPreferences.province, appPreferences.city, appPreferences.area);
                    uploadActivity2.areaDialog = areaAltitudeDialog;
                    areaAltitudeDialog.data = new TaggedDelegate(29, uploadActivity2);
                    areaAltitudeDialog.show();
                }
                return;
        }
    }
}
