/*
 * Robolectric tests of the map fly-over recorder. Each test saves a walk through ShareTestSupport,
 * builds the activity for its record id, and then drives the WebView page's JavaScript bridges,
 * the update task and the playback timer by hand. The page is never rendered, so the tests call
 * the bridge objects the activity registered and answer with real videos made by the machine's
 * ffmpeg. MediaMetadataRetriever is Robolectric's shadow, so every width, height or duration the
 * export reads has to be registered for that exact path first. Results are read from the title
 * text and from the files left in the temporary image trail directory.
 */
package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Base64;

import com.garrora.step.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.maplibre.geojson.Point;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.callback.PlaybackTimerTask;
import app.media.MediaUtils;
import app.records.RecordMeta;
import app.share.CesiumReadyBridge;
import app.share.RecordingBridge;
import app.task.TaskRunnable;

/**
 * Every test saves its walk under a different date, so each walk gets its own row id and file
 * names that include that id.
 */
public class MapRecorderActivityTest extends ShareTestSupport {

    /**
     * The fly-over from the record screen's menu: the page draws the walk, the replay records it
     * and pauses at the photo, then hands over its webm, which the machine's ffmpeg converts and
     * lays the photo over. The host reads the recording's size (MediaMetadataRetriever).
     */
    @Test
    public void recordsTheFlyOverAndExportsItWithThePhoto() throws Exception {
        // Twenty points and one photo placed one minute after the start; the photo's file name is
        // expected later as the first segment's title.
        int id = saveWalk("2025-05-01 08:00:00 ", 20, "1_1746057660000.jpg", "sm");
        MapRecorderActivity activity = Robolectric.buildActivity(MapRecorderActivity.class,
                pickFromRecordMenu(id, "生成轨迹视频")).setup().get();
        ShadowWebView page = shadowOf(activity.webView);
        // The page is loaded from the app's assets.
        assertEquals("file:///android_asset/cesium_map.html", page.getLastLoadedUrl());

        ((CesiumReadyBridge) page.getJavascriptInterface("AndroidInterfaceBack")).onCesiumReady();
        // The ready callback posts its work to the main looper, so the looper is drained before
        // the evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The photo marker is drawn once the page is ready; only the start of that call is fixed.
        assertTrue(page.getLastEvaluatedJavascript().startsWith("addImageMarker(30,30,"));
        activity.findViewById(R.id.start_replay).performClick();
        assertEquals("开始录制...", ShadowToast.getTextOfLatestToast());
        // Polls while running the looper because the replay keeps its own timing; the title
        // changes once the replay ends and the page has been asked to stop recording.
        assertTrue(waitFor(() -> "正在合成视频...".equals(activity.titleView.getText().toString())));
        assertEquals("stopCesiumRecording()", page.getLastEvaluatedJavascript());
        assertEquals("1_1746057660000.jpg", ((RecordMeta) activity.segments.get(0)).title);

        // The webm is handed over as Base64 text; NO_WRAP keeps it on a single line with no
        // breaks.
        String webm = Base64.encodeToString(Files.readAllBytes(video(new File(context.getCacheDir(), "replay.webm"),
                "720x480").toPath()), Base64.NO_WRAP);
        String mp4 = MediaUtils.getImgTrailTempDir(context) + "/cesium_record.mp4";
        // The export reads the recording's width and height at this path, and the shadow answers
        // only for paths registered like this.
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        // The bridge is called off the main thread and joined with a 30 s limit, so a hang cannot
        // block the test forever.
        Thread bridge = new Thread(() -> ((RecordingBridge) page.getJavascriptInterface("AndroidInterface"))
                .onRecordingComplete(webm));
        bridge.start();
        bridge.join(30000);
        // The export then finishes on the main looper, which waitFor keeps running.
        assertTrue(waitFor(() -> "导出视频成功！".equals(activity.titleView.getText().toString())));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The export with the photo is expected to end in outputp plus the id plus m0.mp4.
        assertTrue(new File(MediaUtils.getImgTrailTempDir(context), "outputp" + id + "m0.mp4").length() > 0);
    }

    /**
     * Builds the recorder directly from record_id, without going through the record screen's menu.
     */
    private MapRecorderActivity recorder(int id) {
        return Robolectric.buildActivity(MapRecorderActivity.class,
                new Intent(context, MapRecorderActivity.class).putExtra("record_id", id)).setup().get();
    }

    @Test
    public void aRecordingOfUnreadableSizeFailsTheExport() throws Exception {
        MapRecorderActivity activity = recorder(saveWalk("2025-05-02 08:00:00 ", 20, null, "sm"));
        // A real video, but with no sizes registered for its path, so the shadow retriever has
        // none to report.
        File mp4 = video(new File(MediaUtils.getImgTrailTempDir(context), "cesium_record.mp4"), "720x480");
        // Runs the update task synchronously with code 2 and the recording's path, so the title
        // can be checked right afterwards.
        new TaskRunnable(activity.updateTask, 2, mp4.getPath()).run();
        assertEquals("导出视频失败", activity.titleView.getText().toString());
    }

    /** Clips of unknown size, at 1 s and 2 s into a 3 s replay, each cut in at its own time. */
    @Test
    public void cutsInEachClipAtItsTime() throws Exception {
        int id = saveWalk("2025-05-03 08:00:00 ", 20, null, "sm");
        MapRecorderActivity activity = recorder(id);
        String dir = MediaUtils.getImgTrailTempDir(context);
        String mp4 = dir + "/cesium_record.mp4";
        // A real 3 s mpeg4 recording with a key frame every 10 frames; at 10 frames a second that
        // is one key frame per second, so cuts made at whole seconds fall on key frames.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=720x480:rate=10", "-t", "3", "-c:v", "mpeg4", "-g", "10", mp4);
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(mp4, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        // Two clips, each titled by its file name, with ids 1000 and 2000 matching their times in
        // milliseconds.
        for (int n = 1; n <= 2; n++) {
            RecordMeta clip = new RecordMeta();
            clip.title = video(new File(context.getExternalFilesDir("imgTrail"), "clip" + n + ".mp4"), "360x240").getName();
            clip.id = n * 1000L;
            activity.segments.add(clip);
            // Each intermediate file is named from its part, the record id, m and the clip number,
            // and is registered as lasting 1 s.
            for (String part : new String[]{"output1", "scalePath", "output2"}) {
                ShadowMediaMetadataRetriever.addMetadata(dir + "/" + part + id + "m" + n + ".mp4",
                        MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            }
        }
        // The merged result after the second clip is registered as lasting 7 s.
        ShadowMediaMetadataRetriever.addMetadata(dir + "/outputm" + id + "m2.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        new TaskRunnable(activity.updateTask, 2, mp4).run();
        assertEquals("导出视频成功！", activity.titleView.getText().toString());
        // The first clip's scaled file is expected to be kept.
        assertTrue(new File(dir, "scalePath" + id + "m1.mp4").exists());
        // the second clip's own cut, 1 s after the first
        assertTrue(new File(dir, "output1" + id + "m2.mp4").exists());
    }

    /** A playback tick puts the walker on the page the way the page's updatePosition(lon, lat, alt) takes it. */
    @Test
    public void thePlaybackTickSendsThePointLongitudeFirst() throws Exception {
        MapRecorderActivity activity = recorder(saveWalk("2025-05-04 08:00:00 ", 20, null, "sm"));
        // Replaces the loaded route with a single point, so there is exactly one point the tick
        // can send.
        activity.points.clear();
        activity.points.add(Point.fromLngLat(120.5, 30.25, 10));
        new PlaybackTimerTask(5, activity).run();
        // The tick posts its script to the main looper, so the looper runs before the script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each value is printed with six decimals, in the order longitude 120.5, latitude 30.25,
        // altitude 10.
        assertEquals("updatePosition(120.500000, 30.250000, 10.000000);", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void laysThePhotoOverTheVideoInACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, so any number built with the default locale would
        // reach ffmpeg as 0,5 rather than 0.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            File photo = new File(context.getCacheDir(), "p.jpg");
            writeJpeg(photo, 64);
            String video = video(new File(context.getCacheDir(), "v.mp4"), "320x240").getPath();
            // Only success is checked here; the output file is written next to the input video.
            assertTrue(MapRecorderActivity.mergeVideoWithImage(video, photo.getPath(), 10, 100, 100, 0.5f, video + ".o.mp4"));
        } finally {
            // Restored in finally, so a failing test does not leave later tests running in the
            // German locale.
            Locale.setDefault(locale);
        }
    }
}

