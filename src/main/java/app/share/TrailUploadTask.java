package app.share;

import androidx.fragment.app.W;

import app.media.MediaUtils;
import app.record.RecordDao;
import app.task.TaskRunnable;
import m4.A_2;

import com.garrora.step.share.UploadActivity;

import java.io.IOException;

/**
 * Sends the trail fields to /addSportTrail with a blocking call, so it must run off the UI thread.
 * The result goes back through TaskRunnable kind 6.
 */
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
        // The client is created on the first upload and reused by later ones.
        if (activity.httpClient == null) {
            activity.httpClient = new m4.v_2();
        }
        RecordDao params = new RecordDao(23);
        String photo = activity.sportTrail.photo;
        // photo is left out of the request when null, not sent empty.
        if (photo != null) {
            params.add("photo", photo);
        }
        W.r(new StringBuilder(), this.userId, "", params, "userid");
        params.add("name", this.name);
        params.add("addr", activity.trailLocation.address);
        params.add("area", activity.trailLocation.area);
        params.add("city", activity.trailLocation.city);
        params.add("province", activity.trailLocation.province);
        params.add("steps", activity.sportTrail.steps);
        params.add("distance", "" + activity.distance);
        params.add("filepath", this.filePath);
        params.add("datestart", this.dateStart + "");
        params.add("duration", activity.sportTrail.duration);
        params.add("md5", this.md5);
        params.build();
        T1.f request = W.d("POST", params.build());
        U4.a_2 httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/addSportTrail", request);
        m4.v_2 client = activity.httpClient;
        q4.j_2 call = W.p(client, client, httpRequest);
        try {
            // Blocks until the response arrives. An IOException skips the UI runnable and sends
            // handler message 2 instead.
            A_2 httpResponse = call.f();
            // 解析响应 JSON，取出 result 字段
            String result = com.alibaba.fastjson2.a_2.e(httpResponse.A.z()).j("result");
            activity.runOnUiThread(new TaskRunnable(this, 6, result));
        } catch (IOException e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(2);
        }
    }


}
