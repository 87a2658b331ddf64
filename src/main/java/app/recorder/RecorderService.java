/*
 * onStartCommand enters the foreground, gets a MediaProjection from the grant, prepares a
 * MediaRecorder and mirrors the screen into its surface through a virtual display. onDestroy
 * releases these in reverse and reports the file only if stop succeeded. A non-null recorder marks
 * a recording in progress. The service ends by an outside stop, by the projection's stop callback,
 * or by itself when setup fails.
 */
package app.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import app.media.MediaUtils;
import event.BusMessage;

/**
 * Foreground service that records the screen for MapSystemRecorderActivity. It is started with
 * the screen-capture grant (extras resultCode and data) and the map's rectangle (rectLeft,
 * rectTop, rectWidth, rectHeight, EXTRA_BOTTOM), records the whole screen into an mp4 in the
 * imgTrailTemp directory, and when stopped posts MSG_VIDEO_BUILD with that file's path on the
 * event bus, where the activity crops it to the map.
 */
public class RecorderService extends Service {
    private static final String TAG = "RecorderService";
    private static final String CHANNEL_ID = "screen_recorder";
    private static final int NOTIFICATION_ID = 2001;

    public MediaProjection projection;
    public MediaRecorder recorder;
    public VirtualDisplay virtualDisplay;
    /**
     * Set only once the projection is granted; this is the path onDestroy posts.
     */
    public String outputPath;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground is entered before any early return, and before getMediaProjection, which
        // recent Android versions require of a media-projection service.
        startInForeground();
        // A null intent, or a recording already running, leaves the current state untouched; a
        // second start's grant is ignored.
        if (intent == null || this.recorder != null) {
            return START_NOT_STICKY;
        }
        int resultCode = intent.getIntExtra("resultCode", 0);
        Intent data = intent.getParcelableExtra("data");
        // The rectangle extras are only logged: the full screen is recorded, and the crop is left
        // to the activity.
        Log.d(TAG, "map rect l:" + intent.getIntExtra("rectLeft", 0) + " t:" + intent.getIntExtra("rectTop", 0)
                + " w:" + intent.getIntExtra("rectWidth", 0) + " h:" + intent.getIntExtra("rectHeight", 0)
                + " bottom:" + intent.getIntExtra("EXTRA_BOTTOM", 0));
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null || data == null) {
            // Stopping here runs onDestroy with no recorder, so nothing is posted.
            stopSelf();
            return START_NOT_STICKY;
        }
        this.projection = manager.getMediaProjection(resultCode, data);
        if (this.projection == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // When the projection ends from outside, stopping the service lets onDestroy finish the
        // file. The null handler makes the callback run on the calling thread's looper.
        this.projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Encoders want even sizes.
        int width = metrics.widthPixels / 2 * 2;
        int height = metrics.heightPixels / 2 * 2;
        this.outputPath = MediaUtils.getImgTrailTempDir(this) + "/" + System.currentTimeMillis() + "r.mp4";
        MediaRecorder mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: video source, then output format, then the encoder
        // and its settings, then the output file and prepare.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoEncodingBitRate(6 * 1024 * 1024);
        mediaRecorder.setOutputFile(this.outputPath);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed", e);
            // The recorder field stays null, so onDestroy posts nothing, but it still stops the
            // projection obtained above.
            mediaRecorder.release();
            stopSelf();
            return START_NOT_STICKY;
        }
        this.recorder = mediaRecorder;
        // Built after prepare, because the recorder's surface is only available once prepared.
        // AUTO_MIRROR copies the default display into that surface.
        this.virtualDisplay = this.projection.createVirtualDisplay("screen_recorder", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        return START_NOT_STICKY;
    }

    private void startInForeground() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        Notification notification = builder.setContentTitle("正在录制轨迹视频")
                .setSmallIcon(android.R.drawable.presence_video_online)
                .build();
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Stops the recording and hands the file to the activity. A recording that never started
     * posts nothing.
     */
    @Override
    public void onDestroy() {
        // Clearing the field first makes a repeated onDestroy skip the stop and release.
        MediaRecorder mediaRecorder = this.recorder;
        this.recorder = null;
        boolean recorded = false;
        if (mediaRecorder != null) {
            try {
                // stop throws when no valid data was recorded, for instance when stopped right
                // after start. recorded then stays false, and no file is posted.
                mediaRecorder.stop();
                recorded = true;
            } catch (RuntimeException e) {
                Log.e(TAG, "stop failed", e);
            }
            mediaRecorder.release();
        }
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
        if (this.projection != null) {
            this.projection.stop();
            this.projection = null;
        }
        stopForeground(true);
        super.onDestroy();
        if (recorded) {
            // Posted last, after the recorder is released, so the receiver gets a finished mp4.
            EventBus.getDefault().post(new BusMessage("MSG_VIDEO_BUILD", this.outputPath));
        }
    }
}
