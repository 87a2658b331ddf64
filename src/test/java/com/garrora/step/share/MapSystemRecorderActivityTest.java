package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrora.step.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.media.MediaUtils;
import app.recorder.RecorderService;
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, activity.routePoints.size());

        activity.findViewById(R.id.start_button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2001, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(activity.mapView.getHeight(), start.getIntExtra("rectHeight", 0));
        assertEquals(activity.bottomBar.getHeight(), start.getIntExtra("EXTRA_BOTTOM", -1));
        RecorderService service = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        assertTrue(waitFor(() -> "正在合成视频...".equals(activity.statusText.getText().toString())));
        assertEquals(1, activity.captureCount);
        assertEquals(RecorderService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());

        File recording = video(new File(context.getCacheDir(), "1r.mp4"), "320x480");
        EventBus.getDefault().post(new BusMessage("MSG_VIDEO_BUILD", recording.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频导出成功!", activity.statusText.getText().toString());
        File[] cropped = new File(MediaUtils.getImgTrailTempDir(context)).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, cropped.length);
        assertTrue(cropped[0].length() > 0);
    }
}
