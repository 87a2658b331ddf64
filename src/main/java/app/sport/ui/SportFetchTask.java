/*
 * Loads one sport or trail record by id for a ShareJumpActivity on a worker thread. Kind 0 posts
 * the id to "/reqSport" and any other kind posts it to "/reqTrail", both under
 * MediaUtils.smartUrl, using the activity's OkHttpClient, which is created on first use. The
 * "result" string and the parsed JSON go back to the UI thread in a ResultTask, with code 28 for
 * sports and 29 for trails. On an IO or runtime failure, the ResultTask gets null for both the
 * result and the object, whereas ListLoadTask sends "error" and an empty object.
 */
package app.sport.ui;

import androidx.fragment.app.W;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSON;
import com.garrora.step.sport.ShareJumpActivity;

import java.io.IOException;

import app.callback.ResultTask;
import app.media.MediaUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class SportFetchTask implements Runnable
{
    public final ShareJumpActivity activity;
    public final int kind;
    /**
     * The record id, sent as the "id" form field; 42 is sent as "42".
     */
    public final int value;
    
    public SportFetchTask(final ShareJumpActivity activity, final int value, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final ShareJumpActivity activity = this.activity;
                if (activity.httpClient == null) {
                    // Created once here and stored on the activity, so both kinds share one client
                    // per activity.
                    activity.httpClient = new OkHttpClient();
                }
                final FormBody.Builder form = new FormBody.Builder();
                final StringBuilder sb = new StringBuilder();
                sb.append(this.value);
                sb.append("");
                form.add("id", sb.toString());
                final FormBody build = form.build();
                final Request.Builder request = W.d("POST", build);
                final Request url = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqSport", request);
                final OkHttpClient requestClient = activity.httpClient;
                final Call call = W.p(requestClient, requestClient, url);
                try {
                    // execute blocks this thread until the reply arrives; a body that is not a
                    // JSON object ends up in the catch below.
                    final JSONObject respJ = JSON.parseObject(call.execute().body().string());
                    final String result = respJ.getString("result");
                    // The activity is held directly, so the result is posted to it without the
                    // host lookup that ListLoadTask does for fragments.
                    activity.runOnUiThread(new ResultTask(this, result, respJ, 28));
                }
                catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    // A failed request or a reply that is not a JSON object shows the load failure.
                    activity.runOnUiThread(new ResultTask(this, null, null, 28));
                }
                break;
            }
            default: {
                final ShareJumpActivity activity2 = this.activity;
                if (activity2.httpClient == null) {
                    activity2.httpClient = new OkHttpClient();
                }
                final FormBody.Builder form2 = new FormBody.Builder();
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(this.value);
                sb2.append("");
                form2.add("id", sb2.toString());
                final FormBody build2 = form2.build();
                final Request.Builder request2 = W.d("POST", build2);
                // The trail branch differs from the sport branch only in its path and in the
                // ResultTask code 29.
                final Request url2 = W.e(new StringBuilder(), MediaUtils.smartUrl, "/reqTrail", request2);
                final OkHttpClient requestClient2 = activity2.httpClient;
                final Call call2 = W.p(requestClient2, requestClient2, url2);
                try {
                    final JSONObject respJ2 = JSON.parseObject(call2.execute().body().string());
                    final String result2 = respJ2.getString("result");
                    activity2.runOnUiThread(new ResultTask(this, result2, respJ2, 29));
                }
                catch (IOException | RuntimeException e2) {
                    e2.printStackTrace();
                    activity2.runOnUiThread(new ResultTask(this, null, null, 29));
                }
                break;
            }
        }
    }
}
