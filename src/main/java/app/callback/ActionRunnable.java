/*
 * Sends one blocking HTTP POST on the calling thread and hands the parsed JSON reply to a task run
 * on the UI thread. The kind fixed at construction picks the screen and the endpoint. Kind 7 posts
 * a sport id and the fragment's user id to the unJoinSport path for a JoinListFragment. Every
 * other kind posts an id to getTrailPhoto for a TrailTShowActivity. Each branch reuses an
 * OkHttpClient stored on its target, so the target owns the client. Because execute() waits for
 * the reply, results reach the views only through runOnUiThread.
 */
package app.callback;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.W;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.trail.TrailTShowActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.task.TaskRunnable;
import app.sport.ui.JoinListFragment;
import app.sport.ui.ResponseHandler;
import app.media.MediaUtils;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run: 7 is the unjoin request and any other value is the trail photo
     * request. The target must match that branch, or the cast in run throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    /**
     * Sent as the id form field in both branches, as decimal text.
     */
    public final int value;

    /**
     * Argument order differs from the fields: the value comes first, then the kind.
     */
    public ActionRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7:
                JoinListFragment joinListFragment = (JoinListFragment) this.target;
                // The client is created on the first run and stored on the fragment, so later runs
                // reuse it and its connection pool.
                if (joinListFragment.requestClient == null) {
                    joinListFragment.requestClient = new OkHttpClient();
                }
                FormBody.Builder form = new FormBody.Builder();
                // Appending an empty string gives decimal text, so 42 is sent as "42".
                form.add("id", this.value + "");
                form.add("userid", joinListFragment.userInfo.userId + "");
                Request.Builder formRequest = W.d("POST", form.build());
                Request prepared = W.e(new StringBuilder(), MediaUtils.smartUrl, "/unJoinSport", formRequest);
                OkHttpClient client = joinListFragment.requestClient;
                Call call = W.p(client, client, prepared);
                try {
                    // Waits for the response, reads the whole body as a string and parses it as
                    // one JSON object; result is null when the key is absent.
                    JSONObject jSONObject = JSON.parseObject(call.execute().body().string());
                    String result = jSONObject.getString("result");
                    // A fragment that has left its activity while the request ran gets nothing.
                    final FragmentActivity host = joinListFragment.getActivity();
                    // ResultTask receives this runnable, the result string, the full reply and the
                    // tag 25.
                    if (host != null) host.runOnUiThread(new ResultTask(this, result, jSONObject, 25));
                    return;
                } catch (IOException | RuntimeException e3) {
                    e3.printStackTrace();
                    // A failed request or a reply that is not a JSON object takes the failure
                    // branch with no error code.
                    final FragmentActivity host = joinListFragment.getActivity();
                    // The failure path uses the same tag 25 as success, so one ResultTask case
                    // handles both, telling them apart by the null result and the empty object.
                    if (host != null) host.runOnUiThread(new ResultTask(this, null, new JSONObject(), 25));
                    return;
                }
            // Any kind other than 7 lands here.
            default:
                TrailTShowActivity trailTShowActivity = (TrailTShowActivity) this.target;
                if (trailTShowActivity.httpClient == null) {
                    trailTShowActivity.httpClient = new OkHttpClient();
                }
                FormBody.Builder trailForm = new FormBody.Builder();
                // String.valueOf gives the same decimal text as the other branch; this request
                // sends no user id.
                trailForm.add("id", String.valueOf(this.value));
                Request.Builder trailRequest = W.d("POST", trailForm.build());
                Request trailPrepared = W.e(new StringBuilder(), MediaUtils.smartUrl, "/getTrailPhoto", trailRequest);
                OkHttpClient trailClient = trailTShowActivity.httpClient;
                Call trailCall = W.p(trailClient, trailClient, trailPrepared);
                try {
                    JSONObject trailJson = JSON.parseObject(trailCall.execute().body().string());
                    String trailResult = trailJson.getString("result");
                    // The reply goes to ResponseHandler with tag 9, posted straight to the
                    // activity with no check that it is still attached.
                    trailTShowActivity.runOnUiThread(new ResponseHandler(this, trailResult, trailJson, 9));
                    return;
                } catch (IOException e5) {
                    e5.printStackTrace();
                    trailTShowActivity.runOnUiThread(new TaskRunnable(this, 18, e5));
                    return;
                }
        }
    }
}
