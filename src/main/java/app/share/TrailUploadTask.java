/*
 * Sends one sport-trail record and hands the reply back to the activity. It fills a form from the
 * UploadActivity's record and trailPoint plus the constructor's fields, and builds the request
 * from MediaUtils.smartUrl and /addSportTrail. The call runs synchronously, so run must stay off
 * the Android main thread, where network calls are refused. The outcome goes either to the UI
 * thread as a TaskRunnable of kind 6 or to uploadHandler as message 2.
 */
package app.share;

import androidx.fragment.app.W;

import app.media.MediaUtils;
import app.task.TaskRunnable;

import com.alibaba.fastjson2.JSON;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.garrora.step.share.UploadActivity;

import java.io.IOException;

public final class TrailUploadTask implements Runnable {
    public final UploadActivity activity;
    public final String md5;
    public final long dateStart;
    public final String filePath;
    public final String name;
    public final int userId;

    public TrailUploadTask(UploadActivity activity, int userId, String name, String filePath, long dateStart, String md5) {
        this.activity = activity;
        this.userId = userId;
        this.name = name;
        this.filePath = filePath;
        this.dateStart = dateStart;
        this.md5 = md5;
    }

    @Override
    public final void run() {
        UploadActivity activity = this.activity;
        // The activity's client is created on first use and then reused by later tasks on the same
        // activity.
        if (activity.httpClient == null) {
            activity.httpClient = new OkHttpClient();
        }
        FormBody.Builder params = new FormBody.Builder();
        String photo = activity.record.photo;
        // photo is sent only when the record has one, while addr and city are sent as empty
        // strings when their trailPoint fields are null.
        if (photo != null) {
            params.add("photo", photo);
        }
        W.r(new StringBuilder(), this.userId, "", params, "userid");
        params.add("name", this.name);
        params.add("addr", activity.trailPoint.remark == null ? "" : activity.trailPoint.remark);
        params.add("area", activity.trailPoint.title);
        params.add("city", activity.trailPoint.cover == null ? "" : activity.trailPoint.cover);
        params.add("province", activity.trailPoint.author);
        params.add("steps", activity.record.stepCount);
        params.add("distance", "" + activity.distance);
        params.add("filepath", this.filePath);
        params.add("datestart", this.dateStart + "");
        params.add("duration", activity.record.duration);
        params.add("md5", this.md5);
        params.build();
        Request.Builder request = W.d("POST", params.build());
        Request httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/addSportTrail", request);
        OkHttpClient client = activity.httpClient;
        Call call = W.p(client, client, httpRequest);
        try {
            // Blocks until the response arrives. An IOException or a reply that is no JSON skips
            // the UI runnable and sends handler message 2 instead.
            Response httpResponse = call.execute();
            // 解析响应 JSON，取出 result 字段
            String result = JSON.parseObject(httpResponse.body().string()).getString("result");
            // The result string reaches the UI thread wrapped with this task and kind 6; when the
            // reply has no result field, getString yields null.
            activity.runOnUiThread(new TaskRunnable(this, 6, result));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Message 2 carries no data, so the handler learns only that the upload failed, not
            // why; the stack trace goes to standard error.
            activity.uploadHandler.sendEmptyMessage(2);
        }
    }


}
