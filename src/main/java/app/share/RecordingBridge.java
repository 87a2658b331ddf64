/*
 * Receives the page's finished recording from JavaScript as base64 text. It writes the bytes to a
 * webm file in the temporary image folder, converts that file to mp4 with FFmpeg, logs the return
 * code, and then sends message what=1 with the mp4 path to the activity's updateTask handler. The
 * handler gets the message on every path, so it has to tell success from failure by looking for
 * the mp4 file itself.
 */
package app.share;

import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.media.MediaUtils;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.garrora.step.share.MapRecorderActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.strings.StringHelpers;

public final class RecordingBridge {
    public final MapRecorderActivity activity;
    public RecordingBridge(MapRecorderActivity activity)
    {
        this.activity = activity;
    }
    @JavascriptInterface
    public void onRecordingComplete(String base64Video) {
        // base64Video 转文件逻辑
        Log.d("ContentValues", "onRecordingComplete: " + base64Video.length());
        // Both files have fixed names in the temporary folder, so each recording replaces the
        // previous one.
        String webmPath = MediaUtils.getImgTrailTempDir(activity.getApplicationContext()) + "/cesium_record.webm";
        String mp4Path = MediaUtils.getImgTrailTempDir(activity.getApplicationContext()) + "/cesium_record.mp4";
        // A failed conversion leaves no mp4, which the handler takes as a failed export.
        new File(mp4Path).delete();
        try {
            // If decoding or writing fails, the error is logged and the partial webm is deleted,
            // but FFmpeg still runs and the message is still sent.
            byte[] videoBytes = Base64.decode(base64Video, Base64.DEFAULT);
            File webmFile = new File(webmPath);
            try (FileOutputStream fos = new FileOutputStream(webmFile)) {
                fos.write(videoBytes);
                fos.flush();
            }
        } catch (Exception e) { e.printStackTrace(); new File(webmPath).delete(); }

        // FFmpeg转mp4
        String[] ffmpegCmd = new String[]{
                "-i", webmPath,
                "-vcodec", "mpeg4",
                "-qscale:v", "2",
                "-acodec", "aac",
                "-b:a", "128k",
                "-pix_fmt", "yuv420p",
                "-y", mp4Path
        };

        // Reads a static field so that FFmpeg is initialised before it runs.
        int ffmpegFlag = FFmpeg.available;
        // The command re-encodes to MPEG-4 video at quality scale 2 and AAC audio at 128 kbit/s in
        // yuv420p, with -y overwriting mp4Path; rc is read as 0 for success, 255 for cancelled,
        // and anything else as failure.
        int rc = Config.a(ffmpegCmd);
        if (rc == 0) {
            StringHelpers.logConcat("转mp4成功！路径：", mp4Path, "ContentValues");
        } else if (rc == 255) {
            Log.d("ContentValues", "转mp4被取消");
        } else {
            Log.e("ContentValues", "转mp4失败！错误日志：" + Config.b());
        }
        // The mp4 path goes into the message whatever rc was.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = mp4Path;
        activity.updateTask.sendMessage(msg);
    }
}
