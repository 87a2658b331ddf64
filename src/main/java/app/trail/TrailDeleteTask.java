/*
 * Background job that asks the server to delete one shared trail. It builds a form with the user
 * id, token and trail id, then sends it through the W helpers with smartUrl and the /delectTrail
 * path. It reads the result field from the JSON reply and posts a TaskRunnable with code 0x10 to
 * the UI thread. An IOException instead posts BackgroundTask code 9, and both callbacks receive
 * this task object.
 */
package app.trail;

import androidx.fragment.app.W;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.trail.TrailShareActivity;

import java.io.IOException;

import app.media.MediaUtils;
import app.task.TaskRunnable;
import app.ui.listener.BackgroundTask;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class TrailDeleteTask implements Runnable {

    public final TrailShareActivity activity;

    public final int id;
    /**
     * index is not read in run; it travels with the task object to the UI-thread callbacks.
     */
    public final int index;

    public TrailDeleteTask(final TrailShareActivity activity, final int id, int index) {
        this.activity = activity;
        this.id = id;
        this.index = index;
    }

    @Override
    public final void run() {
        final TrailShareActivity runActivity = activity;
        // The activity's client is created on first use and then shared by later tasks.
        if (runActivity.httpClient == null) {
            runActivity.httpClient = new OkHttpClient();
        }

        final FormBody.Builder form = new FormBody.Builder();
        // Concatenation with an empty string turns the numeric user id into form text.
        form.add("userid", runActivity.config.userId + "");
        form.add("token", runActivity.config.token);
        form.add("id", id + "");

        Request.Builder request =
                W.d("POST", form.build());
        Request
                builder = W.e(new StringBuilder(), MediaUtils.smartUrl, "/delectTrail", request);
        OkHttpClient client = runActivity.httpClient;

        final Call call = W.p(client, client, builder);
        try {
            // execute blocks the calling thread, so run must be called off the main thread. A
            // reply that is not JSON raises a runtime parse error, which this IOException catch
            // does not handle.
            final String body = call.execute().body().string();
            final JSONObject responseMap = JSON.parseObject(body);
            final String result = responseMap.getString("result");
            runActivity.runOnUiThread(new TaskRunnable(this, 0x10, result));
        } catch (final IOException e) {
            runActivity.runOnUiThread(new BackgroundTask(9, this));
            e.printStackTrace();
        }
    }
}
