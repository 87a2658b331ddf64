/*
 * Background job that searches shared sport trails. It sends type, keyword, city and weight as a
 * form through the W helpers with smartUrl and the /searchSportTrail path, running the call
 * synchronously. The result field and the whole parsed JSON object then go to a ResponseHandler
 * with code 7 on the UI thread. An IOException posts BackgroundTask code 8 instead. The activity's
 * OkHttpClient is created on first use and reused.
 */
package app.trail;

import androidx.fragment.app.W;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.trail.TrailSearchActivity;

import java.io.IOException;

import app.media.MediaUtils;
import app.sport.ui.ResponseHandler;
import app.ui.listener.BackgroundTask;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class TrailSearchTask implements Runnable {

  public final String keyword;
  public final int type;
  public final long weight;
  public final String city;

  public final TrailSearchActivity activity;

  public TrailSearchTask(
      final TrailSearchActivity activity,
      final int type,
      final String keyword,
      final String city,
      final long weight) {
    this.activity = activity;
    this.type = type;
    this.keyword = keyword;
    this.city = city;
    this.weight = weight;
  }

  @Override
  public final void run() {
    final TrailSearchActivity runActivity = activity;
    if (runActivity.httpClient == null) {
      runActivity.httpClient = new OkHttpClient();
    }
    final FormBody.Builder form = new FormBody.Builder();
    // Numbers go as decimal text; for example, type 2 becomes "2".
    form.add("type", "" + type);
    // Concatenation turns a null keyword or city into the text "null" (the next pages pass the
    // stored city, null before one is known).
    form.add("keyword", "" + keyword);
    form.add("city", "" + city);
    // weight is a long, so values beyond the int range are sent without loss.
    form.add("weight", "" + weight);

    final Request.Builder request =
        W.d("POST", form.build());
    final Request url =
        W.e(
            new StringBuilder(), MediaUtils.smartUrl, "/searchSportTrail", request);
    final OkHttpClient client = runActivity.httpClient;

    final Call call = W.p(client, client, url);
    try {
      // execute blocks the calling thread, so run belongs on a worker thread. A reply that is not
      // JSON throws a runtime parse error that the IOException catch does not handle.
      final String body = call.execute().body().string();
      final JSONObject responseMap = JSON.parseObject(body);
      final String result = responseMap.getString("result");
      // The whole response map is passed along, so the handler has more than just the result
      // field.
      runActivity.runOnUiThread(new ResponseHandler(this, result, responseMap, 7));
    } catch (final IOException e) {
      runActivity.runOnUiThread(new BackgroundTask(8, this));
      e.printStackTrace();
    }
  }
}
