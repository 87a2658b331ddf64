/*
 * Robolectric tests of the screenshot share screen, built with no extras. The first test writes a
 * screenshot where AppPaths says it lives and grants storage permission. It then adds a picked
 * picture and follows the share through to the picture the intent carries. The second test shows
 * that with neither a screenshot nor permission, the screen only asks for permission and shares
 * nothing.
 */
package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.garrora.step.R;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.storage.AppPaths;

/** The screenshot share; nothing in the program starts it, so it is opened as it stands (no extras). */
public class ScreenImageActivityTest extends ShareTestSupport {

    @Test
    public void sharesTheScreenshotWithAnAddedPicture() throws Exception {
        // The screenshot must exist before the activity is built, because it is loaded during
        // setup.
        writeJpeg(new File(AppPaths.getInstance().getScreenshotPath(context)), 200);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenImageActivity activity = Robolectric.buildActivity(ScreenImageActivity.class).setup().get();
        // The 200 px screenshot is shown scaled to previewWidth.
        assertEquals(activity.previewWidth, ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.btn_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(context.getCacheDir(), "added.jpg");
        writeJpeg(picture, 100);
        // Answers the pick with the file Uri of a 100 px picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The combined result is also shown at the preview width.
        assertEquals(activity.previewWidth, ((BitmapDrawable) activity.resultImage.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.btn_share).performClick();
        // The share starts a chooser, and the send intent is wrapped inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        try (InputStream in = context.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The shared picture, read back through the content resolver, is as tall as the
            // capture area.
            assertEquals(activity.captureArea.getHeight(), BitmapFactory.decodeStream(in).getHeight());
        }
    }

    @Test
    public void withoutScreenshotOrStoragePermissionNothingIsShared() {
        ScreenImageActivity activity = Robolectric.buildActivity(ScreenImageActivity.class).setup().get();
        // With no screenshot, the screen says so during setup.
        assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals("请先授权存储权限", ShadowToast.getTextOfLatestToast());
        // The only activity started is the permission request; the queue is empty afterwards, so
        // no share was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
