/*
 * Opens the camera screen on a host with no camera, both with and without granted permissions.
 * Polling helpers idle the main looper for up to 10 s while toasts and progress appear. One test
 * taps for a photo and holds for a video, checking the file paths, the button's ring and the
 * failure toasts. The other feeds permission results by hand and checks that the camera provider
 * is set only when both are granted.
 */
package com.garrora.step.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.garrora.step.TestServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen as the recording tab opens it (no extras). The host has no camera: the screen
 * opens and reports that, and a tap or a press reports the failed capture instead of crashing.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraXActivityTest {
    /**
     * The application's shadow is where permissions are granted before the activity checks them.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Returns the condition's final value, so a timeout surfaces as a failed assertion in the
     * caller rather than here.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static boolean toasted(String text) throws InterruptedException {
        // String.valueOf turns a missing toast (null) into the text "null", so startsWith never
        // throws while waiting.
        return waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
    }

    @Test
    public void opensWithoutACameraAndReportsTheFailedPhotoAndVideo() throws Exception {
        // Granting both permissions before building the activity lets it start the camera right
        // away instead of requesting them.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class).setup().get();
        assertTrue(toasted("相机启动失败"));

        activity.recordButton.performClick();
        assertTrue(toasted("拍照失败"));
        // A tap takes a photo: the output path ends in .jpg even though the capture failed.
        assertTrue(activity.outputFilePath.endsWith(".jpg"));

        // Press and hold records, the ring counts up; the release stops the recording.
        long down = SystemClock.uptimeMillis();
        activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // idleFor advances the looper clock 100 ms past the long-press timeout, so the long press
        // fires and recording starts while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertNotNull(activity.recording);
        assertTrue(activity.lastFilePath.endsWith(".mp4"));
        // The ring's progress grows only as the looper runs, which waitFor does between checks.
        assertTrue(waitFor(() -> activity.recordButton.progress.get() > 0));
        activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The release cancels the ring's timer and restores the solid centre.
        assertNull(activity.recordButton.timer);
        assertTrue(activity.recordButton.solidCenter);
        assertTrue(toasted("录制失败"));
        assertFalse(activity.isRecording);
    }

    @Test
    public void theCameraStartsOnlyWithBothPermissions() {
        // No permissions are granted here, so the activity requests them; index 1 of that request
        // must be RECORD_AUDIO.
        CameraXActivity activity = Robolectric.buildActivity(CameraXActivity.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        // With request code 1, a single denial (audio here) leaves cameraProvider null; only the
        // second result, with both granted, sets it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(activity.cameraProvider);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.cameraProvider);
    }
}
