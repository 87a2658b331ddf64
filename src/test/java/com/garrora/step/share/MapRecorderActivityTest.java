package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.garrora.step.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.records.RecordMeta;
import app.share.CesiumReadyBridge;
import app.share.RecordingBridge;

public class MapRecorderActivityTest extends ShareTestSupport {

    /**
     * The fly-over from the record screen's menu: the page draws the walk, the replay records it
     * and pauses at the photo, then hands over its webm. With no ffmpeg on the machine (or a video
     * it can't convert) the export reports failure.
     */
    @Test
    public void recordsTheFlyOverAndReportsAFailedExport() throws Exception {
        int id = saveWalk("2025-05-01 08:00:00 ", 20, "1_1746057660000.jpg", "sm");
        MapRecorderActivity activity = Robolectric.buildActivity(MapRecorderActivity.class,
                pickFromRecordMenu(id, "生成轨迹视频")).setup().get();
        ShadowWebView page = shadowOf(activity.webView);
        assertEquals("file:///android_asset/cesium_map.html", page.getLastLoadedUrl());

        ((CesiumReadyBridge) page.getJavascriptInterface("AndroidInterfaceBack")).onCesiumReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript().startsWith("addImageMarker(30,30,"));
        activity.findViewById(R.id.start_replay).performClick();
        assertEquals("开始录制...", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> "正在合成视频...".equals(activity.titleView.getText().toString())));
        assertEquals("stopCesiumRecording()", page.getLastEvaluatedJavascript());
        assertEquals("1_1746057660000.jpg", ((RecordMeta) activity.segments.get(0)).title);

        Thread bridge = new Thread(() -> ((RecordingBridge) page.getJavascriptInterface("AndroidInterface"))
                .onRecordingComplete(Base64.encodeToString(new byte[64], Base64.NO_WRAP)));
        bridge.start();
        bridge.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("导出视频失败", activity.titleView.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
