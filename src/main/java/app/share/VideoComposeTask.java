package app.share;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import androidx.fragment.app.W;

import tasks.TaskHolder;
import app.io.VideoGallery;
import app.strings.StringHelpers;
import app.media.MediaUtils;
import app.records.RecordMeta;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.garrora.step.share.MapSystemRecorderActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Runnable with two modes. Mode 0 builds a soundtrack from the recorded segments and puts it under
 * the video at videoPath; any other mode saves the file at videoPath to the device.
 */
public final class VideoComposeTask implements Runnable {
    public final int mode;
    public final MapSystemRecorderActivity activity;
    public final String videoPath;

    public VideoComposeTask(MapSystemRecorderActivity mapSystemRecorderActivity, String videoPath, int mode) {
        this.mode = mode;
        this.activity = mapSystemRecorderActivity;
        this.videoPath = videoPath;
    }

    @Override
    public final void run() {
        MapSystemRecorderActivity mapSystemRecorderActivity = this.activity;
        switch (this.mode) {
            case 0:
                Log.d("ContentValues", "onDestroy Thread");
                Context ctx = mapSystemRecorderActivity.self;
                String inputVideoPath = this.videoPath;
                ArrayList cutList = MapSystemRecorderActivity.cutSegments;
                // The holder wraps this task. The code below reads the task back through
                // composeHolder.target to reach the activity, and posts export status with the
                // holder.
                TaskHolder composeHolder = new TaskHolder(29, this);
                String outAudioPath = MediaUtils.getImgTrailTempDir(ctx) + "/" + System.currentTimeMillis() + "s.aac";
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                // Stays 0 if the duration cannot be read, and the silent track is then requested
                // with -t 0.0.
                long durationMs = 0L;
                try {
                    mediaMetadataRetriever.setDataSource(inputVideoPath);
                    // Key 9 is MediaMetadataRetriever.METADATA_KEY_DURATION, given in milliseconds
                    // as a decimal string.
                    String extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (extractMetadata != null) {
                        durationMs = Long.parseLong(extractMetadata);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // release() declares IOException here, so it is rethrown unchecked.
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Silent track as long as the video
                String[] silenceArgs = {"-f", "lavfi", "-i", "anullsrc=r=48000:cl=stereo", "-filter:a",
                        "aformat=sample_fmts=fltp:sample_rates=48000:channel_layouts=stereo", "-c:a", "aac", "-b:a",
                        "128k", "-t", String.valueOf(durationMs / 1000.0), "-y", outAudioPath};
                int ffmpegState = FFmpeg.available;
                // Duration is given in seconds; for example, 12900 ms gives -t 12.9. The merge
                // below uses -shortest, so the output ends where this track ends. The branches
                // treat 0 as success, 255 as cancelled, and anything else as failure with
                // Config.b() as the log.
                int silenceResult = Config.a(silenceArgs);
                if (silenceResult == 0) {
                    StringHelpers.logConcat("\u9759\u97f3\u9891\u6210\u529f\uff01\u8f93\u51fa\u8def\u5f84\uff1a", outAudioPath, "ContentValues");
                } else if (silenceResult == 255) {
                    Log.d("ContentValues", "\u97f3\u9891\u88ab\u53d6\u6d88");
                } else {
                    Log.e("ContentValues", "\u97f3\u9891\u5931\u8d25\uff01\u9519\u8bef\u65e5\u5fd7\uff1a" + Config.b());
                }
                // Mix each segment's audio into the track at its offset
                for (int i2 = 0; i2 < cutList.size(); i2++) {
                    RecordMeta cutItem = (RecordMeta) cutList.get(i2);
                    // Each name joins the current millis, a letter and the index i2, so the
                    // extracted and mixed files of one pass get different names even within the
                    // same millisecond.
                    String segAudioPath = W.l(new StringBuilder()
                            .append(ctx.getExternalFilesDir("imgTrailTemp").getAbsolutePath()).append("/")
                            .append(System.currentTimeMillis()).append("a"), i2, ".aac");
                    String cutAudioPath = W.l(new StringBuilder()
                            .append(ctx.getExternalFilesDir("imgTrailTemp").getAbsolutePath()).append("/")
                            .append(System.currentTimeMillis()).append("m"), i2, ".aac");
                    // -vn drops the picture and -acodec copy keeps the audio stream without
                    // re-encoding.
                    String[] extractArgs = {"-i", cutItem.title, "-vn", "-acodec", "copy", segAudioPath};
                    int ffmpegState2 = FFmpeg.available;
                    int extractResult = Config.a(extractArgs);
                    if (extractResult == 0) {
                        StringHelpers.logConcat("\u97f3\u9891\u5206\u79bb\u6210\u529f\uff01\u8f93\u51fa\u8def\u5f84\uff1a", segAudioPath,
                                "ContentValues");
                    } else if (extractResult == 255) {
                        Log.d("ContentValues", "\u97f3\u9891\u5206\u79bb\u88ab\u53d6\u6d88");
                    } else {
                        Log.e("ContentValues",
                                "\u97f3\u9891\u5206\u79bb\u5931\u8d25\uff01\u9519\u8bef\u65e5\u5fd7\uff1a" + Config.b());
                    }
                    double offsetMs = cutItem.id;
                    String.format("%.3f", offsetMs / 1000.0);
                    long delay = (long) offsetMs;
                    // adelay takes milliseconds, and the fraction of offsetMs is dropped; for
                    // example, 2500.7 becomes 2500. The value is given once per stereo channel.
                    // duration=first keeps the length of input 0, the running track, so segment
                    // audio past its end is cut; normalize=0 keeps both inputs at full volume.
                    String mixFilter = String.format("[1:a]adelay=%d|%d[a1];[0:a][a1]amix=inputs=2:duration=first:normalize=0", delay, delay);
                    String[] mixArgs = {"-i", outAudioPath, "-i", segAudioPath, "-filter_complex", mixFilter, "-c:a", "aac",
                            "-b:a", "128k", cutAudioPath};
                    int mixResult = Config.a(mixArgs);
                    if (mixResult == 0) {
                        StringHelpers.logConcat("\u97f3\u9891\u5408\u6210\u6210\u529f\uff01\u8f93\u51fa\u8def\u5f84\uff1a", cutAudioPath,
                                "ContentValues");
                    } else if (mixResult == 255) {
                        Log.d("ContentValues", "\u97f3\u9891\u5408\u6210\u88ab\u53d6\u6d88");
                    } else {
                        Log.e("ContentValues",
                                "\u97f3\u9891\u5408\u6210\u5931\u8d25\uff01\u9519\u8bef\u65e5\u5fd7\uff1a" + Config.b());
                    }
                    // Each mixed file becomes the base for the next segment, so segments pile up
                    // in list order. A failed step is only logged, and the loop carries on with
                    // the track as it was.
                    if (mixResult == 0) {
                        outAudioPath = cutAudioPath;
                    }
                }
                // Put the mixed track under the video
                String mergedPath = ctx.getExternalFilesDir("imgTrailTemp").getAbsolutePath() + "/"
                        + System.currentTimeMillis() + "m.mp4";
                // Video and audio are both stream-copied. The maps take the first video stream of
                // the recording and the first audio stream of the mixed track.
                String[] mergeArgs = {"-i", inputVideoPath, "-i", outAudioPath, "-c:v", "copy", "-c:a", "copy", "-map",
                        "0:v:0", "-map", "1:a:0", "-shortest", mergedPath};
                int mergeResult = Config.a(mergeArgs);
                VideoComposeTask composeTask = (VideoComposeTask) composeHolder.target;
                if (mergeResult == 0) {
                    StringHelpers.logConcat("\u89c6\u9891\u5408\u6210\u6210\u529f\uff01\u8f93\u51fa\u8def\u5f84\uff1a", mergedPath,
                            "ContentValues");
                    MapSystemRecorderActivity mapSystemRecorderActivity2 = composeTask.activity;
                    // On success, the merged file goes to a mode-1 task on a new thread to be
                    // saved. The main thread gets status 0 on success and 1 on cancel or failure.
                    new Thread(new VideoComposeTask(mapSystemRecorderActivity2, mergedPath, 1)).start();
                    mapSystemRecorderActivity2.mainHandler.post(new ExportStatusRunnable(composeHolder, 0));
                } else if (mergeResult == 255) {
                    Log.d("ContentValues", "\u89c6\u9891\u5408\u6210\u88ab\u53d6\u6d88");
                    composeTask.activity.mainHandler.post(new ExportStatusRunnable(composeHolder, 1));
                } else {
                    String errorLog = Config.b();
                    composeTask.activity.mainHandler.post(new ExportStatusRunnable(composeHolder, 1));
                    Log.e("ContentValues",
                            "\u89c6\u9891\u5408\u6210\u5931\u8d25\uff01\u9519\u8bef\u65e5\u5fd7\uff1a" + errorLog);
                }
                return;
            default:
                String fileName = "saved_video_" + System.currentTimeMillis() + ".mp4";
                // A video that could not be saved turns the status shown into a failure.
                if (VideoGallery.saveVideo(mapSystemRecorderActivity.getApplicationContext(), this.videoPath, fileName) == null) {
                    mapSystemRecorderActivity.mainHandler.post(new ExportStatusRunnable(new TaskHolder(29, this), 1));
                }
                return;
        }
    }
}
