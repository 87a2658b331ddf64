package app.map;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.W;

import app.callback.ResultTask;
import app.compat.FailureRunnable;
import app.media.MediaUtils;
import app.task.DispatchTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.fragment.SportActivity;

import java.io.IOException;

/**
 * Runnable whose behaviour depends on mode: 0 runs the trail search for a HomeFragment, 1 loads
 * the sport list for a SportActivity; the capture-sequence kind is out of the build.
 * The meaning of target, city, index and timestamp changes with the mode.
 */
public final class SearchTask implements Runnable {
    public final Object city;
    public final int index;
    public final long timestamp;
    public final int mode;
    public final Object target;

    public SearchTask(Object target, Object city, int index, long timestamp, int mode) {
        this.mode = mode;
        this.target = target;
        this.city = city;
        this.index = index;
        this.timestamp = timestamp;
    }

    /**
     * The argument order differs from the general constructor, with index before city. This
     * constructor always selects mode 0.
     */
    public SearchTask(HomeFragment target, int index, String city, long timestamp) {
        this.mode = 0;
        this.target = target;
        this.index = index;
        this.city = city;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                HomeFragment sf = (HomeFragment) this.target;
                // The client is created lazily on the fragment and then reused, including by the
                // fragment's weather and life-index requests.
                if (sf.httpClient == null) {
                    sf.httpClient = new OkHttpClient();
                }
                final Request.Builder request;
                // 使用 RecordDao 封装参数
                FormBody.Builder form = new FormBody.Builder();
                    StringBuilder sb = new StringBuilder();
                    sb.append(index); // 在Java中将int转换为String
                    sb.append("");
                    form.add("type", sb.toString());
                    form.add("keyword", "");
                    form.add("city", (String) city);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(timestamp);
                    sb2.append("");
                    // The timestamp is sent as "weight". loadTrails passes its page value here,
                    // which is 0 for the first page.
                    form.add("weight", sb2.toString());
                request = W.d(
                        "POST",
                        form.build());
                Request httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/searchSportTrail", request);
                OkHttpClient httpClient = sf.httpClient;
                    Call call = W.p(httpClient, httpClient, httpRequest);
                    try {
                        // execute() is synchronous, so this must stay off the main thread.
                        // loadTrails starts it on its own Thread.
                        final String respData = call.execute().body().string();
                        // The response is posted back with runOnUiThread because views may only be
                        // touched on the main thread.
                        // A fragment that has left its activity while the request ran gets nothing.
                        final FragmentActivity host = sf.getActivity();
                        if (host != null) host.runOnUiThread(new DispatchTask(this, respData, 18, false));
                    } catch (IOException e) {
                        // On a network failure a separate task is posted, so the UI side is still
                        // notified.
                        final FragmentActivity host = sf.getActivity();
                        if (host != null) host.runOnUiThread(new FailureRunnable(22, this));
                        e.printStackTrace();
                    }
                return;
            }
            case 1: {
                SportActivity sff = (SportActivity) this.target;
                final String json_result;
                if (sff.httpClient == null) {
                    sff.httpClient = new OkHttpClient();
                }
                // 1. 构建表单参数
                FormBody.Builder form = new FormBody.Builder();
                // Mode 1 sends index as "index" and timestamp as "unix".
                form.add("city", "" + (String) city);
                form.add("index", "" + index);
                StringBuilder sb2 = new StringBuilder();
                sb2.append(timestamp);
                sb2.append("");
                form.add("unix", sb2.toString());
                // 2. 构建 Request
                Request.Builder request0 = W.d(
                        "POST",
                        form.build());

                // 3. 创建 HTTP 请求
                Request httpRequest0 = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqSportList", request0);
                OkHttpClient httpClient0 = sff.httpClient;
                Call call = W.p(httpClient0, httpClient0, httpRequest0);

                // 4. 同步调用
                try {
                    String data = call.execute().body().string();
                    JSONObject items = JSON.parseObject(data);
                    json_result = items.getString("result");
                    // Both the "result" string and the whole parsed object are passed to the UI
                    // task.
                    sff.runOnUiThread(new ResultTask(this, json_result, items, 10));
                } catch (IOException | RuntimeException e) {
                    // A failed request or a reply that is not a JSON object reaches the UI task
                    // with no result, which stops the spinner and shows its failure toast.
                    sff.runOnUiThread(new ResultTask(this, null, null, 10));
                    e.printStackTrace();
                }
                return;
            }
            default:
                // The capture-sequence kind copied CameraX internals; its line is kept in
                // SearchTaskLibraryKinds.java, out of the build. No app code creates it.
                return;
        }
    }
}
