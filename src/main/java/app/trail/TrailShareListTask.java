/*
 * Background job that fetches the user's shared trail list. It sends the user id, token and an
 * index through the W helpers with smartUrl and the /reqTrailShareList path. It then passes the
 * result field and the parsed JSON to ResponseHandler code 8 on the UI thread, or BackgroundTask
 * code 10 when an IOException occurs.
 */
package app.trail;

import androidx.fragment.app.W;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.trail.TrailShareActivity;

import java.io.IOException;

import app.media.MediaUtils;
import app.sport.ui.ResponseHandler;
import app.ui.listener.BackgroundTask;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class TrailShareListTask implements Runnable {

  public final TrailShareActivity activity;

  /**
   * A long, sent to the server as its decimal text.
   */
  public final long index;

  public TrailShareListTask(final TrailShareActivity activity, long index) {
    this.activity = activity;
    this.index = index;
  }

  @Override
  public final void run() {

    final TrailShareActivity runActivity = activity;
    // The client is created once on the activity and shared with the other tasks that check this
    // field.
    if (runActivity.httpClient == null) {
      runActivity.httpClient = new OkHttpClient();
    }

    final FormBody.Builder form = new FormBody.Builder();
    form.add("userid", runActivity.config.userId + "");
    form.add("token", runActivity.config.token);
    form.add("index", index + "");

    final Request.Builder request =
        W.d("POST", form.build());
    final Request builder =
        W.e(
            new StringBuilder(), MediaUtils.smartUrl, "/reqTrailShareList", request);

    final OkHttpClient client = runActivity.httpClient;
    final Call call = W.p(client, client, builder);
    try {
      // This call blocks until the reply arrives. A body that is not JSON raises a runtime parse
      // error rather than an IOException.
      final String body = call.execute().body().string();
      final JSONObject responseMap = JSON.parseObject(body);
      final String result = responseMap.getString("result");
      runActivity.runOnUiThread(new ResponseHandler(this, result, responseMap, 8));
    } catch (final IOException e) {
      runActivity.runOnUiThread(new BackgroundTask(10, this));
      e.printStackTrace();
    }
  }
}
