/*
 * Builds a form with the trail id and, for a logged-in user, the user id, posts it to the like or
 * collect endpoint and logs the result field of the JSON reply. The request blocks on execute().
 * Any IO or runtime failure, including a reply that is not JSON, is caught and logged, so nothing
 * reaches the caller.
 */
package app.trail;

import android.util.Log;

import com.alibaba.fastjson2.JSON;

import java.io.IOException;

import app.media.AppPreferences;
import app.media.MediaUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the server about a user's action on a shared trail, off the main thread: kind 1 a like
 * ("thumbupTrail"), kind 2 a collection ("collectTrail"). The trail screen has already stored the
 * mark locally, so the reply is only logged.
 */
public final class RecordActionTask implements Runnable {

    public final int kind;
    public final int id;

    public RecordActionTask(final int kind, final int id) {
        this.kind = kind;
        this.id = id;
    }

    @Override
    public final void run() {
        final FormBody.Builder form = new FormBody.Builder();
        form.add("id", id + "");
        // A logged-in user is sent along, so the server counts the mark once per user.
        final AppPreferences config = AppPreferences.instance;
        if (config != null && config.loggedIn) {
            form.add("userid", config.userId + "");
        }
        // Any kind other than 1, not only 2, posts to /collectTrail.
        final String path = kind == 1 ? "/thumbupTrail" : "/collectTrail";
        final Request request = new Request.Builder().url(MediaUtils.smartUrl + path).post(form.build()).build();
        // A new OkHttpClient is built for each run. Try-with-resources closes the response whether
        // or not the reply parses.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            final String result = JSON.parseObject(response.body().string()).getString("result");
            Log.d("ContentValues", path + " " + id + ":" + result);
        } catch (IOException | RuntimeException e) {
            Log.e("ContentValues", path + " failed: " + e);
        }
    }
}
