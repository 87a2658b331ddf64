/*
 * Robolectric tests of the screen-recorded playback and the step that composes its video. The
 * first test follows the whole path. The start button asks for a capture grant, and the grant
 * starts RecorderService with the map's height and the bottom bar's height. The service stops
 * itself on the host, the playback ends and stops the service, and the recording then arrives as
 * an EventBus message that starts the ffmpeg crop. The second test runs VideoComposeTask directly
 * and measures the output's duration and peak loudness with ffmpeg's volumedetect filter.
 * cutSegments is static and shared by all instances, so it is cleared before and after it is used.
 */
package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.garrora.step.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.media.MediaUtils;
import app.recorder.RecorderService;
import app.records.RecordMeta;
import app.share.VideoComposeTask;
import event.BusMessage;

/** The screen-recorded playback; nothing in the program starts it, so it is opened with record_id. */
public class MapSystemRecorderActivityTest extends ShareTestSupport {

    /**
     * The capture grant starts RecorderService with the map's rectangle, the walk plays with its
     * photo and the end stops the service. The host grants no real projection, so the service
     * stops itself; the machine's ffmpeg crops the recording it hands over to the map.
     */
    @Test
    public void playsTheWalkWhileRecordingAndExportsTheCroppedMap() throws Exception {
        int id = saveWalk("2025-05-01 08:00:00 ", 20, "1_1746057660000.jpg", "sm");
        MapSystemRecorderActivity activity = Robolectric.buildActivity(MapSystemRecorderActivity.class,
                new Intent(context, MapSystemRecorderActivity.class).putExtra("record_id", id)).setup().get();
        // The route is loaded through a posted task; idling the looper fills routePoints with all
        // 20 points.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, activity.routePoints.size());

        activity.findViewById(R.id.start_button).performClick();
        // The start button asks for the capture grant as an activity started for a result, with
        // request code 2001.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2001, capture.requestCode);
        // Granting the request with an empty intent is enough to start the service.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(context).getNextStartedService();
        // The service is given the map's height and the bottom bar's height, read back from the
        // laid-out views.
        assertEquals(activity.mapView.getHeight(), start.getIntExtra("rectHeight", 0));
        assertEquals(activity.bottomBar.getHeight(), start.getIntExtra("EXTRA_BOTTOM", -1));
        // The service is started by hand; with no real projection available, it stops itself.
        RecorderService service = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The playback runs to its end on its own, and the status then says the video is being
        // composed.
        assertTrue(waitFor(() -> "正在合成视频...".equals(activity.statusText.getText().toString())));
        assertEquals(1, activity.captureCount);
        // The end of the playback is expected to stop the service.
        assertEquals(RecorderService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());

        File recording = video(new File(context.getCacheDir(), "1r.mp4"), "320x480");
        // The recording's path arrives as an MSG_VIDEO_BUILD bus message, which starts the crop.
        EventBus.getDefault().post(new BusMessage("MSG_VIDEO_BUILD", recording.getAbsolutePath()));
        // Delivery and composition both finish on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频导出成功!", activity.statusText.getText().toString());
        // Exactly one mp4 is expected in the temporary directory: the cropped map.
        File[] cropped = new File(MediaUtils.getImgTrailTempDir(context)).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, cropped.length);
        assertTrue(cropped[0].length() > 0);
    }

    /** The length of the file's sound and its loudest sample, in dB. */
    private static double[] durationAndPeak(String path) throws Exception {
        // volumedetect prints the progress time and max_volume; -vn drops the video and the null
        // muxer throws the result away.
        String probe = ffmpeg("-i", path, "-vn", "-af", "volumedetect", "-f", "null", "-");
        // (?s) lets .* cross line breaks, and the greedy first .* takes the last time= before
        // max_volume; only times under a minute match, so time=00:00:02.50 gives 2.5.
        Matcher matcher = Pattern.compile("(?s).*time=00:00:(\\d+\\.\\d+).*max_volume: (-?\\d+\\.\\d+) dB").matcher(probe);
        // The whole ffmpeg output is used as the failure message, so a failed match shows what
        // ffmpeg printed.
        assertTrue(probe, matcher.find());
        return new double[]{Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))};
    }

    /**
     * The segments' sound is laid under the whole recording (2.5 s) at its own volume; a clip
     * without sound adds none and spoils nothing.
     */
    @Test
    public void laysTheSegmentsSoundUnderTheWholeRecording() throws Exception {
        ActivityController<MapSystemRecorderActivity> screen = Robolectric.buildActivity(MapSystemRecorderActivity.class,
                new Intent(context, MapSystemRecorderActivity.class).putExtra("record_id", saveWalk("2025-05-02 08:00:00 ", 20, null, "sm"))).setup();
        MapSystemRecorderActivity activity = screen.get();
        File dir = context.getCacheDir();
        String recording = dir + "/r.mp4";
        // A real 2.5 s silent recording, with its duration registered for the shadow retriever.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x480:rate=10", "-t", "2.5", recording);
        ShadowMediaMetadataRetriever.addMetadata(recording, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        RecordMeta tone = new RecordMeta();
        tone.title = dir + "/tone.mp4";
        // A 1 s stereo clip carrying a 440 Hz sine; its peak is the reference the export is
        // compared against.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine=frequency=440", "-ac", "2", "-t", "1", tone.title);
        RecordMeta mute = new RecordMeta();
        mute.title = video(new File(dir, "mute.mp4"), "160x120").getPath();
        mute.id = 1000;
        // The list is static, so it is cleared first to drop anything an earlier test left in it.
        MapSystemRecorderActivity.cutSegments.clear();
        MapSystemRecorderActivity.cutSegments.add(tone);
        MapSystemRecorderActivity.cutSegments.add(mute);

        // Runs the task inline on the test thread; its screen updates are posted to the main
        // looper.
        new VideoComposeTask(activity, recording, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is cleared and the activity destroyed before the assertions, so a failing
        // assertion leaves nothing behind.
        MapSystemRecorderActivity.cutSegments.clear();
        screen.destroy();
        assertEquals("视频导出成功!", activity.statusText.getText().toString());
        // The merged export is the file whose name ends in m.mp4.
        File[] merged = new File(MediaUtils.getImgTrailTempDir(context)).listFiles((d, name) -> name.endsWith("m.mp4"));
        double[] export = durationAndPeak(merged[0].getPath());
        // The export keeps the full 2.5 s of the recording, not just the 1 s of the tone.
        assertEquals(2.5, export[0], 0.1);
        // The peak must be within 1 dB of the tone's own peak, so the sound was neither lost nor
        // changed in level, and the silent clip added nothing.
        assertEquals(durationAndPeak(tone.title)[1], export[1], 1.0);
    }
}
