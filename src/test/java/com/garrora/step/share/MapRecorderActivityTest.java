package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Base64;

import com.garrora.step.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.media.MediaUtils;
import app.records.RecordMeta;
import app.share.CesiumReadyBridge;
import app.share.RecordingBridge;

public class MapRecorderActivityTest extends ShareTestSupport {

    /**
     * The fly-over from the record screen's menu: the page draws the walk, the replay records it
     * and pauses at the photo, then hands over its webm, which the machine's ffmpeg converts and
     * lays the photo over. The host reads the recording's size (MediaMetadataRetriever).
     */
    @Test
    public void recordsTheFlyOverAndExportsItWithThePhoto() throws Exception {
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

        String webm = Base64.encodeToString(Files.readAllBytes(video(new File(context.getCacheDir(), "replay.webm"),
                "720x480").toPath()), Base64.NO_WRAP);
        String mp4 = MediaUtils.getImgTrailTempDir(context) + "/cesium_record.mp4";
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        Thread bridge = new Thread(() -> ((RecordingBridge) page.getJavascriptInterface("AndroidInterface"))
                .onRecordingComplete(webm));
        bridge.start();
        bridge.join(30000);
        assertTrue(waitFor(() -> "导出视频成功！".equals(activity.titleView.getText().toString())));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(MediaUtils.getImgTrailTempDir(context), "outputp" + id + "m0.mp4").length() > 0);
    }
}
