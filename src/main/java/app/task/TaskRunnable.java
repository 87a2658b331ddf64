/*
 * Runs one of several jobs chosen by kind, reading its context from target and its input from arg,
 * whose types depend on the kind. Kinds 8, 10, 11 and 13 post a form to MediaUtils.smartUrl on the
 * calling thread, read the JSON result field and send it back to the UI thread. There, kinds 7 and
 * 9 or a ResponseHandler apply it. Kind 2 builds the final map-recording video from the recorded
 * video, the pictures and the clips through a chain of ffmpeg commands. When its processSuccess
 * flag stays true, it starts kind 1 on a new thread to save the result. The remaining kinds update
 * map sources, dialogs, toasts and progress bars for their activities.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.share.MapSystemRecorderActivity;
import com.garrora.step.share.UploadActivity;
import com.garrora.step.sport.SportApplyActivity;
import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.sport.SportEditActivity;
import com.garrora.step.trail.TrailShareActivity;
import com.garrora.step.trail.TrailTShowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

import app.sport.ui.ApplyListFragment;
import app.sport.ui.JudgeListFragment;
import app.sport.ui.SportRecord;
import app.sport.ui.ResponseHandler;
import app.trail.TrailDeleteTask;
import app.trail.TrailSummary;
import app.share.MapRecorderTask;
import app.share.TrailUploadTask;
import app.sync.StepRecordWorker;
import app.callback.ActionRunnable;
import app.callback.PlaybackTimerTask;
import app.callback.SwitchHolder;
import app.media.MediaUtils;
import app.chat.ui.ActivityMessageHandler;
import org.maplibre.android.camera.CameraUpdateFactory;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.records.RecordMeta;
import app.io.VideoGallery;
import app.strings.StringHelpers;
import app.compress.VideoCompressor;
import app.source.MediaSource;
import app.concat.ConcatSettings;

/**
 * All three fields are final, so one instance always runs the same job. Each hop between a worker
 * thread and the UI thread creates a new instance instead of reusing one.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run. Kinds 1 to 13, 16 and 17 have their own case, and every other
     * value falls to the default branch.
     */
    public final int kind;
    /**
     * Context object whose type depends on kind. It can be an activity, a fragment or a helper
     * that holds one. For kinds 7 and 9 it is the TaskRunnable that made the request.
     */
    public final Object target;
    /**
     * Kind-dependent input, such as a file path, a SportRecord, a Point, a JSON object or a server
     * result string. Null stands for a failed request in kinds 7 and 9.
     */
    public final Object arg;

    /**
     * Arguments come in the order target, kind, arg, which differs from the field order; every
     * call in this class passes them that way.
     */
    public TaskRunnable(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Kind 8 posts userid, token and the record's recordId to /deleteSportStep and blocks on
     * execute, so it cannot run on the main thread, where Android rejects network calls. The
     * result string goes to kind 7 on the UI thread, and an IOException sends null instead.
     */
    private final void requestDeleteStep() {
        ApplyListFragment applyListFragment = (ApplyListFragment) this.target;
        // The fragment's client is created on first use and reused for later deletions.
        if (applyListFragment.requestClient == null) {
            applyListFragment.requestClient = new OkHttpClient();
        }
        FormBody.Builder dao = new FormBody.Builder();
        androidx.fragment.app.W.r(new StringBuilder(), applyListFragment.userInfo.userId, "", dao, "userid");
        dao.add("token", applyListFragment.userInfo.token);
        // A step is identified by recordId, while the pre deletion below sends sortOrder.
        dao.add("id", "" + ((SportRecord) this.arg).recordId);
        Request.Builder request = androidx.fragment.app.W.d("POST", dao.build());
        Request httpRequest = androidx.fragment.app.W.e(new StringBuilder(), MediaUtils.smartUrl, "/deleteSportStep", request);
        OkHttpClient httpClient = applyListFragment.requestClient;
        Call newCall = androidx.fragment.app.W.p(httpClient, httpClient, httpRequest);
        try {
            // The whole body is read as a string and parsed, and only its result field is used.
            com.alibaba.fastjson2.JSONObject alibabaJson = com.alibaba.fastjson2.JSON.parseObject(newCall.execute().body().string());
            String result = alibabaJson.getString("result");
            // Passes this runnable as the target so the kind 7 step can get both the fragment and
            // the record back through target.target and target.arg. A fragment that has left its
            // activity while the request ran gets nothing.
            androidx.fragment.app.FragmentActivity host = applyListFragment.getActivity();
            if (host != null) host.runOnUiThread(new TaskRunnable(this, 7, result));
        } catch (IOException e2) {
            e2.printStackTrace();
            // Same hop with a null result, so the UI side takes its failure branch.
            androidx.fragment.app.FragmentActivity host = applyListFragment.getActivity();
            if (host != null) host.runOnUiThread(new TaskRunnable(this, 7, null));
        }
    }

    /**
     * Kind 7 runs on the UI thread. Its target is the kind 8 runnable, which still holds the
     * fragment and the SportRecord, so nothing else needs to be stored. Only the exact string ok
     * removes the record from the static applyList and refreshes the adapter. Any other value,
     * null included, shows a toast.
     */
    private final void onDeleteStepResult() {
        String result = (String) this.arg;
        TaskRunnable taskRunnable = (TaskRunnable) this.target;
        ApplyListFragment applyListFragment = (ApplyListFragment) taskRunnable.target;
        if ("ok".equals(result)) {
            ApplyListFragment.applyList.remove((SportRecord) taskRunnable.arg);
            applyListFragment.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(applyListFragment.getContext(), "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kind 10 follows the same flow as kind 8 but for JudgeListFragment. It posts the record's
     * sortOrder as pid to /deleteSportPre and answers through kind 9.
     */
    private final void requestDeletePre() {
        JudgeListFragment judgeListFragment = (JudgeListFragment) this.target;
        if (judgeListFragment.requestClient == null) {
            judgeListFragment.requestClient = new OkHttpClient();
        }
        FormBody.Builder dao = new FormBody.Builder();
        androidx.fragment.app.W.r(new StringBuilder(), judgeListFragment.userInfo.userId, "", dao, "userid");
        dao.add("token", judgeListFragment.userInfo.token);
        dao.add("pid", "" + ((SportRecord) this.arg).sortOrder);
        Request.Builder request = androidx.fragment.app.W.d("POST", dao.build());
        Request httpRequest = androidx.fragment.app.W.e(new StringBuilder(), MediaUtils.smartUrl, "/deleteSportPre", request);
        OkHttpClient httpClient = judgeListFragment.requestClient;
        Call newCall = androidx.fragment.app.W.p(httpClient, httpClient, httpRequest);
        try {
            com.alibaba.fastjson2.JSONObject alibabaJson = com.alibaba.fastjson2.JSON.parseObject(newCall.execute().body().string());
            String result = alibabaJson.getString("result");
            androidx.fragment.app.FragmentActivity host = judgeListFragment.getActivity();
            if (host != null) host.runOnUiThread(new TaskRunnable(this, 9, result));
        } catch (IOException e2) {
            e2.printStackTrace();
            androidx.fragment.app.FragmentActivity host = judgeListFragment.getActivity();
            if (host != null) host.runOnUiThread(new TaskRunnable(this, 9, null));
        }
    }

    /**
     * Kind 9 mirrors kind 7. It removes the record from the static judgeList on ok and shows a
     * toast for any other value, including the null sent after an IOException.
     */
    private final void onDeletePreResult() {
        String result = (String) this.arg;
        TaskRunnable taskRunnable = (TaskRunnable) this.target;
        JudgeListFragment judgeListFragment = (JudgeListFragment) taskRunnable.target;
        if ("ok".equals(result)) {
            JudgeListFragment.judgeList.remove((SportRecord) taskRunnable.arg);
            judgeListFragment.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(judgeListFragment.getContext(), "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kind 11 posts the SportRecord in arg to /sportApply with the activity's session credentials.
     * It hands both the result string and the whole parsed JSON to a ResponseHandler of type 0 on
     * the UI thread.
     */
    private final void submitSportApply() {
        SportApplyActivity applyListFragment = (SportApplyActivity) this.target;
        if (applyListFragment.uploadTask == null) {
            applyListFragment.uploadTask = new OkHttpClient();
        }
        FormBody.Builder dao = new FormBody.Builder();
        androidx.fragment.app.W.r(new StringBuilder(), applyListFragment.session.userId, "", dao, "userid");
        dao.add("token", applyListFragment.session.token);
        SportRecord data = (SportRecord) this.arg;
        // Form names do not match the record's field names: category goes as addr, location as
        // area, endTime as city and remark as province. Keep this mapping when changing either
        // side.
        dao.add("name", data.title);
        dao.add("addr", data.category);
        dao.add("area", data.location);
        dao.add("city", data.endTime);
        dao.add("province", data.remark);
        dao.add("distance", data.distance);
        dao.add("trailId", "" + data.trailId);
        androidx.fragment.app.W.r(new StringBuilder(), data.memberLimit, "", dao, "plimit");
        // createdBy is sent as info and timestamp as date.
        dao.add("info", data.createdBy);
        dao.add("date", data.timestamp);
        dao.add("datestart", data.startDate);
        dao.add("imgurl", data.photoPath);
        Request.Builder request = androidx.fragment.app.W.d("POST", dao.build());
        Request httpRequest = androidx.fragment.app.W.e(new StringBuilder(), MediaUtils.smartUrl, "/sportApply", request);
        OkHttpClient httpClient = applyListFragment.uploadTask;
        Call newCall = androidx.fragment.app.W.p(httpClient, httpClient, httpRequest);
        try {
            com.alibaba.fastjson2.JSONObject alibabaJson = com.alibaba.fastjson2.JSON.parseObject(newCall.execute().body().string());
            String result = alibabaJson.getString("result");
            applyListFragment.runOnUiThread(new ResponseHandler(this, result, alibabaJson, 0));
        } catch (IOException e2) {
            e2.printStackTrace();
            // On IOException the handler gets a null result and a JSON object whose only entry is
            // error, holding the exception text.
            applyListFragment.runOnUiThread(new ResponseHandler(this, null, new com.alibaba.fastjson2.JSONObject().fluentPut("error", e2.toString()), 0));
        }
    }

    /**
     * Kind 13 edits an existing entry. It sends both pid (sortOrder) and id (recordId) with the
     * same field mapping as kind 11, except that date is not sent, to /sportPreEdit. It answers
     * through a ResponseHandler of type 6, with the same null-result form on IOException.
     */
    private final void submitPreEdit() {
        SportEditActivity applyListFragment = (SportEditActivity) this.target;
        if (applyListFragment.imageLoader == null) {
            applyListFragment.imageLoader = new OkHttpClient();
        }
        FormBody.Builder dao = new FormBody.Builder();
        SportRecord data = (SportRecord) this.arg;
        dao.add("pid", "" + data.sortOrder);
        dao.add("id", "" + data.recordId);
        androidx.fragment.app.W.r(new StringBuilder(), applyListFragment.userSession.userId, "", dao, "userid");
        dao.add("token", applyListFragment.userSession.token);
        dao.add("name", data.title);
        androidx.fragment.app.W.r(new StringBuilder(), data.trailId, "", dao, "trailId");
        dao.add("addr", data.category);
        dao.add("area", data.location);
        dao.add("city", data.endTime);
        dao.add("province", data.remark);
        dao.add("distance", "" + data.distance);
        androidx.fragment.app.W.r(new StringBuilder(), data.memberLimit, "", dao, "plimit");
        dao.add("info", data.createdBy);
        dao.add("datestart", data.startDate);
        dao.add("imgurl", data.photoPath);
        Request.Builder request = androidx.fragment.app.W.d("POST", dao.build());
        Request httpRequest = androidx.fragment.app.W.e(new StringBuilder(), MediaUtils.smartUrl, "/sportPreEdit", request);
        OkHttpClient httpClient = applyListFragment.imageLoader;
        Call newCall = androidx.fragment.app.W.p(httpClient, httpClient, httpRequest);
        try {
            com.alibaba.fastjson2.JSONObject alibabaJson = com.alibaba.fastjson2.JSON.parseObject(newCall.execute().body().string());
            String result = alibabaJson.getString("result");
            applyListFragment.runOnUiThread(new ResponseHandler(this, result, alibabaJson, 6));
        } catch (IOException e2) {
            e2.printStackTrace();
            applyListFragment.runOnUiThread(new ResponseHandler(this, null, new com.alibaba.fastjson2.JSONObject().fluentPut("error", e2.toString()), 6));
        }
    }

    /**
     * Kind 16 runs on the UI thread with a TrailDeleteTask target that holds the share activity
     * and the index of the trail to remove.
     */
    private final void onTrailDeleted() {
        TrailDeleteTask trailDeleteTask = (TrailDeleteTask) this.target;
        TrailShareActivity trailShareActivity = trailDeleteTask.activity;
        // The spinner is stopped before the result check, so it also stops when deletion failed.
        trailShareActivity.refreshLayout.setRefreshing(false);
        // Only ok shows the toast and removes the entry at trailDeleteTask.index; other results
        // leave the list unchanged.
        if ("ok".equals((String) this.arg)) {
            Toast.makeText(trailShareActivity, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
            trailShareActivity.trails.remove(trailDeleteTask.index);
            trailShareActivity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Kind 17 runs with a PlaybackTimerTask target, whose own target is the trail viewer.
     */
    private final void updateMapPoint() {
        TrailTShowActivity trailTShowActivity = (TrailTShowActivity) ((PlaybackTimerTask) this.target).target;
        GeoJsonSource source = trailTShowActivity.movingSource;
        Point point = (Point) this.arg;
        // The Point in arg is wrapped as a Feature and given to the viewer's movingSource.
        source.a(Feature.fromGeometry(point));
        // LatLng takes latitude first while Point stores longitude first, so both values are read
        // by name.
        LatLng latLng = new LatLng(point.latitude(), point.longitude());
        org.maplibre.android.maps.MapLibreMap map = trailTShowActivity.mapLibreMap;
        double d2 = trailTShowActivity.photoScale;
        // The camera is centred on the point with photoScale as the zoom, and tilt and bearing are
        // passed as -1.
        CameraPosition build = new CameraPosition(latLng, d2, -1.0d, -1.0d, null);
        map.getClass();
        map.d(CameraUpdateFactory.newCameraPosition(build));
    }

    @Override
    public final void run() {
        // Every case ends in return, so no case falls through into the next.
        switch (this.kind) {
            // Kind 1 saves the video at arg to the gallery under saved_video_ plus the millisecond
            // clock plus .mp4. Kind 2 starts this case on its own thread.
            case 1:
                MapRecorderActivity mapRecorderActivity = (MapRecorderActivity) this.target;
                String path = (String) this.arg;
                StringBuilder sb = new StringBuilder();
                sb.append("saved_video_");
                sb.append(System.currentTimeMillis());
                sb.append(".mp4");
                VideoGallery.saveVideo(mapRecorderActivity.getApplicationContext(), path, sb.toString());
                return;
            // Kind 2 post-processes a map recording. It reads the recording's size, widens it to
            // at least 720, burns in each picture at its time, and cuts the video at each clip's
            // time to insert the scaled clip. It then normalises and joins all pieces, builds a
            // sound track from the clips' audio and muxes it in. A failing step clears
            // processSuccess but mostly lets later steps run. MapRecorderTask type 2 is posted at
            // both normal exits.
            case 2: {
                ActivityMessageHandler activityMessageHandler = (ActivityMessageHandler) this.target;
                MapRecorderActivity recorder = (MapRecorderActivity) activityMessageHandler.owner;
                String videoPath = (String) this.arg;
                // Set to true only here; every later step can only set it to false.
                recorder.processSuccess = true;
                // Intermediate files go to the temp dir, while the pictures and clips named in
                // segments are read from the imgTrail external files folder.
                String workDir = MediaUtils.getImgTrailTempDir(recorder.getApplicationContext());
                String absolutePath = recorder.getExternalFilesDir("imgTrail").getAbsolutePath();
                // width and height of the recorded video, null when they cannot be read
                int[] sizes = null;
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (widthText != null && heightText != null) {
                        sizes = new int[]{Integer.parseInt(widthText), Integer.parseInt(heightText)};
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                // Without the recording's size nothing below can be laid out, so the run fails.
                if (sizes == null) {
                    recorder.processSuccess = false;
                    recorder.runOnUiThread(new MapRecorderTask(recorder, 2));
                    return;
                }
                Log.d("ContentValues", "cesiumVide duration: " + MapRecorderActivity.getDuration(videoPath) + "mainSizes: " + sizes[0] + "  " + sizes[1]);
                // Recordings narrower than 720 pixels are scaled to 720 wide with the height kept
                // in proportion. For example, 540x960 becomes 720x1280, because 960*720/540 =
                // 1280.
                if (sizes[0] < 720) {
                    String scaledPath = MediaUtils.getImgTrailTempDir(recorder.getApplicationContext()) + "/s_cesium_record.mp4";
                    // A null from compressVideo clears processSuccess.
                    if (MediaUtils.compressVideo(recorder.activity, videoPath, scaledPath, 720.0) == null) {
                        recorder.processSuccess = false;
                    }
                    int oldWidth = sizes[0];
                    int oldHeight = sizes[1];
                    sizes[0] = 720;
                    sizes[1] = (int) (oldHeight * 720.0 / oldWidth);
                    videoPath = scaledPath;
                }
                // namePrefix appears in every intermediate file name below, together with an index
                // or clip count.
                String namePrefix = androidx.fragment.app.W.l(new StringBuilder(), recorder.recordId, "m");
                ArrayList<RecordMeta> mediaItems = recorder.segments;
                // overlay every picture onto the video
                int index = 0;
                // Picture entries, meaning any title not ending in .mp4, are burned in one after
                // another. Each merge reads the previous output, so they chain in segments order.
                for (RecordMeta item : mediaItems) {
                    if (!item.title.endsWith(".mp4")) {
                        try {
                            String imagePath = absolutePath + "/" + item.title;
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(recorder.getContentResolver(),
                                    Uri.fromFile(new File(imagePath)));
                            // The picture is set 50 pixels narrower than the video, keeps its
                            // aspect ratio and is centred vertically. A 1000x500 picture on a
                            // 720x1280 video becomes 670x335 with top (1280-335)/2 = 472.
                            int imageWidth = sizes[0] - 50;
                            int imageHeight = bitmap.getHeight() * imageWidth / bitmap.getWidth();
                            int top = (sizes[1] - imageHeight) / 2;
                            String outputPath = workDir + "/outputp" + namePrefix + index + ".mp4";
                            // item.id is treated as a millisecond offset into the recording. It is
                            // cast before dividing, so 12345 ms gives start second 12.
                            int startTime = (int) item.id / 1000;
                            if (!MapRecorderActivity.mergeVideoWithImage(videoPath, imagePath, top, imageWidth, imageHeight, startTime, outputPath)) {
                                recorder.processSuccess = false;
                            }
                            Log.d("ContentValues", "startTime:" + startTime + "  vidPath: " + outputPath);
                            videoPath = outputPath;
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // index counts every entry, clips included, so the overlay file numbers can
                    // skip values.
                    index++;
                }
                // split the video at each clip and collect the pieces in order
                ArrayList<String> parts = new ArrayList<>();
                // audioOffset sums the durations of the clips already mixed. It grows only in the
                // audio loop further down, so it is still 0 throughout this loop.
                long audioOffset = 0L;
                // Millisecond id of the previous cut. Each clip cuts the current remainder at its
                // offset from there.
                long lastSplit = 0L;
                int videoCount = 0;
                for (RecordMeta item : mediaItems) {
                    if (item.title.endsWith(".mp4")) {
                        videoCount++;
                        String clipPath = StringHelpers.join(absolutePath, "/").append(item.title).toString();
                        // All three names carry namePrefix and the clip count, so each clip's
                        // files are distinct within a run.
                        String scalePath = workDir + "/scalePath" + namePrefix + videoCount + ".mp4";
                        String prePath = workDir + "/output1" + namePrefix + videoCount + ".mp4";
                        String nextPath = workDir + "/output2" + namePrefix + videoCount + ".mp4";
                        // The clip's duration is stored in timestamp and is later added to
                        // audioOffset.
                        item.timestamp = MapRecorderActivity.getDuration(clipPath);
                        double targetWidth = sizes[0];
                        MediaMetadataRetriever clipRetriever = new MediaMetadataRetriever();
                        try {
                            clipRetriever.setDataSource(clipPath);
                            String widthText = clipRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String heightText = clipRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String bitrateText = clipRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            if (widthText != null && heightText != null && bitrateText != null) {
                                int clipWidth = Integer.parseInt(widthText);
                                int clipHeight = Integer.parseInt(heightText);
                                int bitrate = Integer.parseInt(bitrateText);
                                double shortSide;
                                if (clipHeight > clipWidth) {
                                    shortSide = clipWidth;
                                } else {
                                    shortSide = clipHeight;
                                }
                                // The scale ratio makes the clip's shorter side match the video
                                // width, and scaling happens only when it shrinks the clip. A
                                // 1080x1920 clip against width 720 gives 720/1080 = 0.667 and
                                // 720x1280. A clip whose short side is at most 720 is copied
                                // unchanged.
                                double ratio = targetWidth / shortSide;
                                if (ratio < 1.0) {
                                    int scaledWidth = (int) (clipWidth * ratio);
                                    int scaledHeight = (int) (clipHeight * ratio);
                                    MapRecorderActivity activity = recorder.activity;
                                    VideoCompressor compressor = new VideoCompressor();
                                    compressor.context = activity;
                                    MediaSource source = new MediaSource(17, false);
                                    source.path = clipPath;
                                    compressor.source = source;
                                    compressor.width = scaledWidth;
                                    compressor.height = scaledHeight;
                                    compressor.outputPath = scalePath;
                                    compressor.bitrate = bitrate;
                                    compressor.frameRate = 10;
                                    compressor.start();
                                } else if (!new File(scalePath).exists()) {
                                    // The exists check keeps a scalePath left from an earlier run,
                                    // since Files.copy without options throws when the target
                                    // already exists.
                                    Files.copy(Paths.get(clipPath), Paths.get(scalePath));
                                }
                            } else if (!new File(scalePath).exists()) {
                                // A clip whose size or bit rate is not given is used unscaled.
                                Files.copy(Paths.get(clipPath), Paths.get(scalePath));
                            }
                        } catch (IllegalArgumentException e) {
                            // a clip whose metadata cannot be parsed fails the run
                            recorder.processSuccess = false;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            try {
                                clipRetriever.release();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        // Offset from the last cut, in whole seconds. With lastSplit 0 and a clip
                        // at 12345 ms the cut is at 12 s. A next clip at 30000 ms then cuts the
                        // remainder at (30000-12345)/1000 = 17 s.
                        long splitTime = (item.id - lastSplit) / 1000L;
                        // A clip at the last cut (offset 0) is appended with no new cut, and
                        // lastSplit does not move.
                        if (splitTime == 0) {
                            parts.add(scalePath);
                            continue;
                        }
                        Log.d("ContentValues", " splitTime: " + splitTime);
                        float splitSeconds = splitTime;
                        // The two commands split the current remainder at splitSeconds by stream
                        // copy. -t keeps the part before the cut in prePath, and -ss keeps the
                        // part from the cut in nextPath.
                        String[] preCommand = new String[8];
                        preCommand[0] = "-i";
                        preCommand[1] = videoPath;
                        preCommand[2] = "-t";
                        preCommand[3] = String.valueOf(splitSeconds);
                        preCommand[4] = "-c";
                        preCommand[5] = "copy";
                        preCommand[6] = "-y";
                        preCommand[7] = prePath;
                        int splitFlag = FFmpeg.available;
                        int preResult = Config.a(preCommand);
                        boolean splitOk;
                        // Results 0 and 255 both go on to the second cut; any other value logs an
                        // error and marks the split failed.
                        if (preResult != 0 && preResult != 255) {
                            Log.e("ContentValues", "视频切失败！错误日志：" + Config.b());
                            splitOk = false;
                        } else {
                            if (preResult == 0) {
                                StringHelpers.logConcat("视频切成功！pre路径：", prePath, "ContentValues");
                            } else {
                                Log.d("ContentValues", "视频切被取消");
                            }
                            String[] nextCommand = new String[8];
                            nextCommand[0] = "-i";
                            nextCommand[1] = videoPath;
                            nextCommand[2] = "-ss";
                            nextCommand[3] = String.valueOf(splitSeconds);
                            nextCommand[4] = "-c";
                            nextCommand[5] = "copy";
                            nextCommand[6] = "-y";
                            nextCommand[7] = nextPath;
                            int nextResult = Config.a(nextCommand);
                            // For the second cut, 0 and 255 also count as success.
                            if (nextResult == 0) {
                                StringHelpers.logConcat("视频切成功！next路径：", nextPath, "ContentValues");
                                splitOk = true;
                            } else if (nextResult != 255) {
                                Log.e("ContentValues", "视频切失败！错误日志：" + Config.b());
                                splitOk = false;
                            } else {
                                Log.d("ContentValues", "视频切被取消");
                                splitOk = true;
                            }
                        }
                        if (!splitOk) {
                            recorder.processSuccess = false;
                        }
                        // Whether or not the cut succeeded, the head before the clip and the clip
                        // itself are appended, and the tail becomes the input for the next clip.
                        // Pieces therefore stay in time order: head1, clip1, head2, clip2 and so
                        // on, then the final tail.
                        lastSplit = item.id;
                        Log.d("ContentValues", "splitVideo flag: " + splitOk);
                        parts.add(prePath);
                        parts.add(scalePath);
                        videoPath = nextPath;
                    }
                }
                // Joining happens only when at least one clip exists. With pictures only,
                // videoPath stays the last overlay output and goes straight to saving.
                if (videoCount > 0) {
                    Log.d("ContentValues", "  tempPath: " + videoPath);
                    // The tail left after the last cut is the final piece.
                    parts.add(videoPath);
                    ArrayList<String> validParts = new ArrayList<>();
                    for (int i = 0; i < parts.size(); i++) {
                        String part = parts.get(i);
                        long duration = MapRecorderActivity.getDuration(part);
                        // Pieces whose getDuration is not positive are left out of the join.
                        if (duration > 0L) {
                            validParts.add(part);
                            Log.d("ContentValues", i + " duration: " + duration);
                        }
                    }
                    String mergedPath = workDir + "/outputm" + namePrefix + videoCount + ".mp4";
                    Log.d("ContentValues", "concatenate: w:" + sizes[0] + " h:" + sizes[1]);
                    int outWidth = sizes[0];
                    int outHeight = sizes[1];
                    boolean concatOk = false;
                    // At least two usable pieces are required; with fewer, concatOk stays false
                    // and the run fails.
                    if (validParts.size() >= 2) {
                        // ConcatSettings keeps the size and folder in static fields that the unify
                        // and list steps below read back.
                        ConcatSettings.width = outWidth;
                        ConcatSettings.height = outHeight;
                        ConcatSettings.workDir = workDir;
                        File dir = new File(workDir);
                        // If the temp dir does not exist, nothing is joined and the run fails.
                        if (dir.exists()) {
                            // bring every piece to the same size and frame rate first
                            ArrayList<String> unifiedParts = new ArrayList<>();
                            boolean allUnified = true;
                            for (int i = 0; i < validParts.size(); i++) {
                                String part = validParts.get(i);
                                boolean unified = false;
                                if (new File(part).exists()) {
                                    // Every piece is re-encoded to the output size at 30 fps, with
                                    // mpeg4 video and aac audio, so that the concat step can join
                                    // them by stream copy. Here only a result of 0 counts. The
                                    // first piece that is missing or fails stops the loop and
                                    // skips joining.
                                    String[] unifyCommand = new String[14];
                                    unifyCommand[0] = "-i";
                                    String tempPath = dir.getAbsolutePath() + "/temp_" + i + ".mp4";
                                    String scaleFilter = String.format("scale=%d:%d,fps=%d",
                                            Integer.valueOf(ConcatSettings.width), Integer.valueOf(ConcatSettings.height),
                                            Integer.valueOf(30));
                                    unifyCommand[1] = part;
                                    unifyCommand[2] = "-vf";
                                    unifyCommand[3] = scaleFilter;
                                    unifyCommand[4] = "-c:v";
                                    unifyCommand[5] = "mpeg4";
                                    unifyCommand[6] = "-c:a";
                                    unifyCommand[7] = "aac";
                                    unifyCommand[8] = "-strict";
                                    unifyCommand[9] = "experimental";
                                    unifyCommand[10] = "-b:v";
                                    unifyCommand[11] = "8000k";
                                    unifyCommand[12] = "-y";
                                    unifyCommand[13] = tempPath;
                                    int unifyFlag = FFmpeg.available;
                                    int unifyResult = Config.a(unifyCommand);
                                    if (unifyResult == 0) {
                                        StringHelpers.logConcat("视频统一成功！输出路径：", tempPath, "ContentValues");
                                    } else if (unifyResult != 255) {
                                        Log.e("ContentValues", "视频统一失败！错误日志：" + Config.b());
                                    } else {
                                        Log.d("ContentValues", "视频统一被取消");
                                    }
                                    if (unifyResult == 0) {
                                        unifiedParts.add(tempPath);
                                        unified = true;
                                    }
                                }
                                if (!unified) {
                                    Log.e("ContentValues", "!isProcessSuccess");
                                    allUnified = false;
                                    break;
                                }
                            }
                            if (allUnified) {
                                String listFilePath;
                                try {
                                    // The list file has one file 'path' line per unified piece, in
                                    // order. -safe 0 lets the concat demuxer accept these absolute
                                    // paths.
                                    File listFile = File.createTempFile("concat_list", ".txt",
                                            new File(ConcatSettings.workDir));
                                    Writer writer = new FileWriter(listFile);
                                    Iterator iterator = unifiedParts.iterator();
                                    while (iterator.hasNext()) {
                                        writer.write("file '" + (String) iterator.next() + "'\n");
                                    }
                                    writer.flush();
                                    writer.close();
                                    listFilePath = listFile.getAbsolutePath();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    listFilePath = null;
                                }
                                if (listFilePath == null) {
                                    Log.d("ContentValues", "listFilePath == null");
                                } else {
                                    String[] concatCommand = {"-f", "concat", "-safe", "0", "-i", listFilePath, "-c",
                                            "copy", "-y", mergedPath};
                                    int concatFlag = FFmpeg.available;
                                    int concatResult = Config.a(concatCommand);
                                    if (concatResult == 0) {
                                        StringHelpers.logConcat("视频参数成功！输出路径：", mergedPath, "ContentValues");
                                        // The list file is deleted on 0 and on 255 but kept for
                                        // any other result.
                                        new File(listFilePath).delete();
                                        concatOk = true;
                                    } else if (concatResult != 255) {
                                        Log.e("ContentValues", "视频参数失败！错误日志：" + Config.b());
                                    } else {
                                        Log.d("ContentValues", "视频参数被取消");
                                        new File(listFilePath).delete();
                                    }
                                }
                            }
                        } else {
                            Log.e("ContentValues", "exists");
                        }
                    }
                    Log.d("ContentValues", concatOk + "  vidPath: " + mergedPath);
                    if (!concatOk) {
                        recorder.processSuccess = false;
                    }
                    // The muxed output is named from namePrefix, the millisecond clock and m.mp4
                    // in the temp dir. Kind 1 later saves this path.
                    videoPath = MediaUtils.getImgTrailTempDir(recorder.activity) + "/" + namePrefix + System.currentTimeMillis() + "m.mp4";
                    Context context = recorder.activity;
                    String audioDir = MediaUtils.getImgTrailTempDir(context);
                    String clipDir = context.getExternalFilesDir("imgTrail").getAbsolutePath();
                    String audioPath = StringHelpers.join(audioDir, "/").append(System.currentTimeMillis()).append("s.aac").toString();
                    MediaMetadataRetriever durationRetriever = new MediaMetadataRetriever();
                    long mergedDuration;
                    try {
                        durationRetriever.setDataSource(mergedPath);
                        String durationText = durationRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // An unreadable duration gives 0, and the silent track length is then 0
                        // seconds.
                        mergedDuration = durationText != null ? Long.parseLong(durationText) : 0L;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mergedDuration = 0L;
                    } finally {
                        try {
                            durationRetriever.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // silent track as long as the merged video
                    String[] silentCommand = {"-f", "lavfi", "-i", "anullsrc=r=48000:cl=stereo", "-filter:a",
                            "aformat=sample_fmts=fltp:sample_rates=48000:channel_layouts=stereo", "-c:a", "aac",
                            "-b:a", "128k", "-t", String.valueOf(mergedDuration / 1000.0), "-y", audioPath};
                    int silentFlag = FFmpeg.available;
                    int silentResult = Config.a(silentCommand);
                    if (silentResult == 0) {
                        StringHelpers.logConcat("静音频成功！输出路径：", audioPath, "ContentValues");
                    } else if (silentResult == 255) {
                        Log.d("ContentValues", "音频被取消");
                    } else {
                        Log.e("ContentValues", "音频失败！错误日志：" + Config.b());
                    }
                    // mix the sound of every clip into the track at its start time
                    for (int i = 0; i < mediaItems.size(); i++) {
                        RecordMeta item = (RecordMeta) mediaItems.get(i);
                        if (item.title.endsWith(".mp4")) {
                            String[] extractCommand = new String[6];
                            extractCommand[0] = "-i";
                            // Each clip gets new extracted and mixed files, named from the clock
                            // and the entry index.
                            String extractedPath = StringHelpers.join(audioDir, "/").append(System.currentTimeMillis()).append("a").append(i)
                                    .append(".aac").toString();
                            String mixedPath = StringHelpers.join(audioDir, "/").append(System.currentTimeMillis()).append("m")
                                    .append(i).append(".aac").toString();
                            // Audio is extracted from the original clip, not from the scaled copy.
                            extractCommand[1] = StringHelpers.join(clipDir, "/").append(item.title).toString();
                            extractCommand[2] = "-vn";
                            extractCommand[3] = "-acodec";
                            extractCommand[4] = "copy";
                            extractCommand[5] = extractedPath;
                            int extractFlag = FFmpeg.available;
                            int extractResult = Config.a(extractCommand);
                            if (extractResult == 0) {
                                StringHelpers.logConcat("音频分离成功！输出路径：", extractedPath, "ContentValues");
                            } else if (extractResult == 255) {
                                Log.d("ContentValues", "音频分离被取消");
                            } else {
                                Log.e("ContentValues", "音频分离失败！错误日志：" + Config.b());
                            }
                            String[] mixCommand = new String[11];
                            mixCommand[0] = "-i";
                            mixCommand[1] = audioPath;
                            mixCommand[2] = "-i";
                            // The delay is the clip's time in the recording plus the durations of
                            // all earlier clips, because each inserted clip pushes later footage
                            // back. Clips at 10000 and 30000 ms, with the first lasting 5000 ms,
                            // are delayed 10000 and 35000 ms.
                            double delay = item.id + audioOffset;
                            String.format("%.3f", delay / 1000.0);
                            long delayMillis = (long) delay;
                            // duration=first keeps the mix as long as the running track, so a
                            // clip's sound cannot extend it; normalize=0 keeps both at full volume.
                            String mixFilter = String.format("[1:a]adelay=%d|%d[a1];[0:a][a1]amix=inputs=2:duration=first:normalize=0",
                                    delayMillis, delayMillis);
                            mixCommand[3] = extractedPath;
                            mixCommand[4] = "-filter_complex";
                            mixCommand[5] = mixFilter;
                            mixCommand[6] = "-c:a";
                            mixCommand[7] = "aac";
                            mixCommand[8] = "-b:a";
                            mixCommand[9] = "128k";
                            mixCommand[10] = mixedPath;
                            int mixResult = Config.a(mixCommand);
                            if (mixResult == 0) {
                                StringHelpers.logConcat("音频合成成功！输出路径：", mixedPath, "ContentValues");
                            } else if (mixResult == 255) {
                                Log.d("ContentValues", "音频合成被取消");
                            } else {
                                Log.e("ContentValues", "音频合成失败！错误日志：" + Config.b());
                            }
                            // Added whatever the extract and mix results were, so later delays do
                            // not depend on them.
                            audioOffset += item.timestamp;
                            // Each mix reads the previous result, and file names carry the index
                            // so the input is never overwritten. A failed mix (e.g. a clip without
                            // sound) leaves the track as it was.
                            if (mixResult == 0) {
                                audioPath = mixedPath;
                            }
                        }
                    }
                    // Takes the video of the merged file and the audio of the final track, both by
                    // stream copy. -shortest ends the output at the shorter of the two.
                    int muxResult = Config.a(new String[]{"-i", mergedPath, "-i", audioPath, "-c:v", "copy", "-c:a", "copy", "-map",
                            "0:v:0", "-map", "1:a:0", "-shortest", videoPath});
                    if (muxResult == 0) {
                        StringHelpers.logConcat("视频合成成功！输出路径：", videoPath, "ContentValues");
                    } else {
                        if (muxResult == 255) {
                            Log.d("ContentValues", "视频合成被取消");
                        } else {
                            Log.e("ContentValues", "视频合成失败！错误日志：" + Config.b());
                        }
                        recorder.processSuccess = false;
                    }
                    StringHelpers.logConcat("muxPath: ", videoPath, "ContentValues");
                }
                // Saving runs on a new thread as kind 1, and only if no step cleared
                // processSuccess. The UI task below is posted either way.
                if (recorder.processSuccess) {
                    new Thread(new TaskRunnable(recorder, 1, videoPath)).start();
                }
                recorder.runOnUiThread(new MapRecorderTask(recorder, 2));
                return;
            }
            // Kind 3 passes the Point in arg, wrapped as a Feature, to the system recorder's
            // movingPointSource. The target is a PlaybackTimerTask that holds that activity.
            case 3:
                ((MapSystemRecorderActivity) ((PlaybackTimerTask) this.target).target).movingPointSource.a(Feature.fromGeometry((Point) this.arg));
                return;
            case 4:
                MapSystemRecorderActivity mapSystemRecorderActivity = (MapSystemRecorderActivity) ((PlaybackTimerTask) this.target).target;
                // The media file is found by the TrailSummary's name in the image trail folder.
                String imgTrailDir = MediaUtils.getImgTrailDir(mapSystemRecorderActivity.self);
                TrailSummary trailSummary = (TrailSummary) this.arg;
                String mediaPath = imgTrailDir + "/" + trailSummary.name;
                // Videos are played with a completion callback, and the start time is recorded in
                // lastUpdateMillis. Anything else is shown as an image, and the returned task is
                // kept in imageDialog.
                if (trailSummary.name.endsWith(".mp4")) {
                    mapSystemRecorderActivity.lastUpdateMillis = System.currentTimeMillis();
                    MediaUtils.showVideoDialog(mapSystemRecorderActivity, mapSystemRecorderActivity.self, mediaPath, new StepRecordWorker(this, 8, mediaPath));
                } else {
                    mapSystemRecorderActivity.imageDialog = MediaUtils.showMarkerImageDialog(mapSystemRecorderActivity, mapSystemRecorderActivity.self, mediaPath);
                }
                return;
            // Kind 5 reports a failed upload. An error value of already selects the file-exists
            // toast. Any other value, or a missing error entry, shows the generic toast.
            case 5:
                boolean alreadyUploaded = "already".equals(((com.alibaba.fastjson2.JSONObject) this.arg).getString("error"));
                UploadActivity uploadActivity = (UploadActivity) this.target;
                if (alreadyUploaded) {
                    Toast.makeText(uploadActivity.self, "上传失败,文件已存在!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(uploadActivity.self, "上传失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
            // Kind 6 handles an upload result. On ok it sends message 1 to uploadHandler, records
            // an UPLOAD_TRAIL entry with the current time, and shows a success toast. Any other
            // result, null included, sends message 2 and shows a failure toast.
            case 6:
                boolean isOk = "ok".equals((String) this.arg);
                UploadActivity activity = ((TrailUploadTask) this.target).activity;
                if (isOk) {
                    activity.uploadHandler.sendEmptyMessage(1);
                    UploadActivity activity2 = activity.self;
                    SwitchHolder buttonsHolder = new SwitchHolder(activity2, 20);
                    // The database is opened for writing, written and closed in that order within
                    // this case.
                    buttonsHolder.updateWritableDatabase();
                    buttonsHolder.insertCount(new Date(), null, "UPLOAD_TRAIL");
                    buttonsHolder.closeDatabase();
                    Toast.makeText(activity, "轨迹提交成功!", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.uploadHandler.sendEmptyMessage(2);
                Toast.makeText(activity, "轨迹提交失败!", Toast.LENGTH_SHORT).show();
                return;
            case 7:
                onDeleteStepResult();
                return;
            // Kinds 8, 10, 11 and 13 make blocking network calls and run off the main thread.
            // Kinds 7 and 9 touch views and are posted to it.
            case 8:
                requestDeleteStep();
                return;
            case 9:
                onDeletePreResult();
                return;
            case 10:
                requestDeletePre();
                return;
            case 11:
                submitSportApply();
                return;
            // Kind 12 shows the IOException text in arg and hides the detail activity's progress
            // bar. The target is a StepRecordWorker whose source is that activity.
            case 12:
                StepRecordWorker worker = (StepRecordWorker) this.target;
                MediaUtils.showErrorToast(((SportDetailActivity) worker.source).activity, ((IOException) this.arg).toString());
                ((SportDetailActivity) worker.source).progressBar.setVisibility(View.GONE);
                return;
            case 13:
                submitPreEdit();
                return;
            case 16:
                onTrailDeleted();
                return;
            case 17:
                updateMapPoint();
                return;
            // Every unlisted kind, 14 and 15 included, lands here. It casts target to
            // ActionRunnable and arg to IOException, then shows the error and hides the trail
            // viewer's progress bar.
            default:
                TrailTShowActivity trailActivity = (TrailTShowActivity) ((ActionRunnable) this.target).target;
                MediaUtils.showErrorToast(trailActivity.activity, ((IOException) this.arg).toString());
                trailActivity.progressBar.setVisibility(View.GONE);
                return;
        }
    }
}
