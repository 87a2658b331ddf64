/*
 * Loads one saved track by its record_id extra, turns its stored path into map points and its
 * photo list into markers, and shows it in a WebView running a local Cesium page. Two JavaScript
 * bridges and a click listener with two modes are built around this activity. They, and the
 * ActivityMessageHandler, all receive the activity itself, and its replay and recording state
 * (frames, segments, timer, playback index) lives in public fields. Static helpers overlay an
 * image on a video through mobile-ffmpeg, read a media file's duration, and encode a file or
 * stream as Base64.
 */
package com.garrora.step.share;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.W;

import app.db.RecordDao;
import app.geo.GeoUtils;
import app.chat.ui.ActivityMessageHandler;
import app.trail.TrailSummary;
import app.records.GeoPoint;
import app.records.RecordItem;
import app.share.CesiumReadyBridge;
import app.share.MapRecorderClickListener;
import app.share.RecordingBridge;
import app.strings.StringHelpers;

import com.arthenica.mobileffmpeg.Config;
import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.maplibre.geojson.Point;

public class MapRecorderActivity extends AppCompatActivity {
    public MapRecorderActivity activity;
    public int recordId;
    public TextView titleView;
    public ProgressBar progressBar;
    public Button startButton;

    public WebView webView = null;
    public int frameCount;
    public long startTime;
    public int segmentIndex;
    public final ArrayList segments = new ArrayList<>();

    public boolean isRecording = false;
    public ArrayList points = new ArrayList();
    public final ArrayList markers = new ArrayList<>();
    public boolean isPlaying = false;
    public Point startPoint,endPoint;
    public Timer timer;
    public int playbackIndex;

    public RecordItem record;
    public ArrayList recordList;
    public GeoPoint markerPoint;

    public boolean processSuccess = true;

    /**
     * Handler built with the code 9 and this activity.
     */
    public final ActivityMessageHandler updateTask = new ActivityMessageHandler(9, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recorder);

        activity = this;

        Intent intent = getIntent();
        // -1 is passed to the database when the extra is missing.
        recordId = intent.getIntExtra("record_id", -1);

        titleView = findViewById(R.id.record_title);
        startButton = findViewById(R.id.start_replay);
        progressBar = findViewById(R.id.progressBar_cyclic);

        startButton.setOnClickListener(new MapRecorderClickListener(this, 0));
        findViewById(R.id.share).setOnClickListener(new MapRecorderClickListener(this, 1));

        webView = findViewById(R.id.recordingMap);
        webView.loadUrl("file:///android_asset/cesium_map.html");

        WebSettings webSettings = webView.getSettings();
        //设置是否支持脚本
        webSettings.setJavaScriptEnabled(true);
        //设置是否允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置是否允许访问内容提供者
        webSettings.setAllowContentAccess(true);
        // 混合内容处理，解决https和http混合的问题
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 启用数据存储
        webSettings.setDomStorageEnabled(true);
        // 关闭播放视频的手势操作
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.setVisibility(View.VISIBLE);
        // The page's JavaScript reaches the two bridges under the names AndroidInterface and
        // AndroidInterfaceBack.
        webView.addJavascriptInterface(new RecordingBridge(this), "AndroidInterface");
        webView.addJavascriptInterface(new CesiumReadyBridge(this), "AndroidInterfaceBack");

        // The database is opened only long enough to fetch this one record.
        RecordDao database = new RecordDao(getApplicationContext(), 21);
        database.open();
        record = database.getRecordById(recordId);
        database.close();
        recordList = GeoUtils.parsePoints(record.path);

        // At least two points are needed; a shorter or unparsable path leaves points empty, the
        // start and end points null and no markers.
        if(recordList != null && recordList.size() >= 2) {
            Log.d("ContentValues", "recordList:" + recordList.size());
            points = GeoUtils.toPoints(recordList);
            startPoint = (Point) points.get(0);
            endPoint = (Point) W.f(1, points);

            //图片记录格式：纬度,经度,路径;...
            String images = record.photo;
            // For example, "30.5,114.3,/p/a.mp4" gives a marker at 30.5, 114.3 named /p/a.mp4 with
            // thumbnail /p/a_m.jpg; each entry needs all three fields.
            if(images != null) {
                String[] imageList = images.split(";");
                for(String itemText : imageList) {
                    String[] rest = itemText.split(",");
                    String latitude = rest[0];
                    String longitude = rest[1];
                    String path = rest[2];

                    TrailSummary item = new TrailSummary();
                    item.latitude = Double.parseDouble(latitude);
                    item.longitude = Double.parseDouble(longitude);
                    item.name = path;
                    if(path.endsWith(".mp4")) {
                        item.mark = path.replace(".mp4", "_m.jpg");
                    } else {
                        item.mark = path.replace(".jpg", "_m.jpg");
                    }

                    markers.add(item);
                }
            }

            // The parsed list is passed to GeoUtils.recycle once the points have been built from
            // it.
            GeoUtils.recycle(recordList);
        }
    }

    /**
     * Builds an ffmpeg command that scales the second input to videoWidth×videoHeight and overlays
     * it at x = 25, y = imageOffsetY for one second; for example startTime 2.0 gives
     * enable='between(t,2.0,3.0)'.
     */
    public static boolean mergeVideoWithImage(String videoPath, String imagePath, int imageOffsetY,
                                              int videoWidth, int videoHeight, float startTime, String outputPath) {
        //图片叠加的横向位置固定为25
        String[] cmd = {
                "-i", videoPath,
                "-i", imagePath,
                "-filter_complex", String.format(Locale.US,
                "[1:v]scale=" + videoWidth + ":" + videoHeight + "[img];" +
                        "[0:v][img]overlay=%d:%d:" +
                        "enable='between(t,%.1f,%.1f)'", 25, imageOffsetY, startTime, startTime + 1.0f),
                "-c:a", "copy",
                "-b:v", "8000k",
                "-y",
                outputPath
        };

        // Return code 0 is treated as success, 255 as cancelled, and any other value as failure,
        // logged together with the text of Config.b(); only 0 returns true.
        int rc = Config.a(cmd);
        if (rc == 0) {
            StringHelpers.logConcat("视频、图片合成成功！路径：", outputPath, "ContentValues");
            return true;
        } else if (rc == 255) {
            Log.d("ContentValues", "视频、图片合成被取消");
        } else {
            Log.e("ContentValues", "视频、图片合成失败！错误日志：" + Config.b());
        }
        return false;
    }

    /**
     * Returns the duration in milliseconds as reported by the file's metadata, or 0 when the key
     * is missing or reading fails.
     */
    public static long getDuration(String actPath) {
        long ret = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(actPath);
            String timeLen = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (timeLen != null) {
                ret = Long.parseLong(timeLen);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (IOException e) {
                // A failure to release the retriever is rethrown unchecked instead of being
                // logged.
                throw new RuntimeException(e);
            }
        }
        return ret;
    }

    /**
     * Reads the whole file into one array sized by its length and returns it as unwrapped Base64,
     * or null when any exception occurs.
     */
    public static String fileToBase64(File videoFile) {
        try (FileInputStream fis = new FileInputStream(videoFile)) {
            byte[] videoBytes = new byte[(int) videoFile.length()];

            fis.read(videoBytes);

            return Base64.encodeToString(videoBytes, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stream in 1024-byte chunks until end of stream, then closes it, so the caller
     * must not use the stream afterwards; read errors propagate to the caller.
     */
    public static String streamToBase64(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null; // 如果输入流为null，返回null
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }

        byte[] streamBytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        inputStream.close(); // 关闭输入流

        return Base64.encodeToString(streamBytes, Base64.NO_WRAP);
    }
}
