package app.sync;

import app.call.HttpCall;
import app.compat.TaskRunnable;
import app.data.RecordDao;
import app.dispatch.TaggedDelegate;
import app.events.EventBus;
import app.http.HttpClient;
import app.http.HttpResponse;
import app.media.MediaUtils;
import app.message.BusMessage;
import app.prepared.PreparedRequest;
import app.request.Request;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.W;

import com.alibaba.fastjson2.i_2;

import java.io.IOException;

/**
 * Posts the login form and hands the parsed reply to the activity's UI thread. Every failure ends
 * in the same login-error event.
 */
public final class LoginTask implements Runnable {

    public final String username;
    public final String password;
    public final String deviceId;
    public final Activity activity;
    public final Context context;
    public final TaggedDelegate client;

    public LoginTask(TaggedDelegate client, String username, String password, String deviceId, Activity activity, Context context) {
        this.client = client;
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void run() {
        TaggedDelegate client = this.client;
        // The client is created on the first run and then reused by any task sharing this
        // delegate.
        if (client.value == null) {
            client.value = new HttpClient();
        }
        RecordDao httpRequestBuilder = new RecordDao(23);
        httpRequestBuilder.put("user", this.username);
        httpRequestBuilder.put("pwd", this.password);
        httpRequestBuilder.put("devid", this.deviceId);
        Request request = W.d("POST", httpRequestBuilder.build());
        PreparedRequest prepared = W.e(new StringBuilder(), MediaUtils.smartUrl, "/login", request);
        HttpClient httpClient = (HttpClient) client.value;
        HttpCall call = W.p(httpClient, httpClient, prepared);
        try {
            HttpResponse response = call.execute();
            String string = response.body.readText();
            // A body that fails this check is treated like a network error and is never parsed.
            if (!com.alibaba.fastjson2.a_2.d(string)) {
                EventBus.getDefault().post(new BusMessage("msg_loginErr", "\u7f51\u7edc\u9519\u8bef\uff01"));
                return;
            }
            System.out.println("responseStr:".concat(string));
            i_2 jsonObject = com.alibaba.fastjson2.a_2.e(string);
            int i = jsonObject.e("result");
            // The result code and the full JSON object are passed on, so the UI work runs on the
            // main thread.
            this.activity.runOnUiThread(new TaskRunnable(this, i, jsonObject, 8));
        } catch (IOException e) {
            Log.d("ContentValues", "login err:" + e.toString());
            e.printStackTrace();
            EventBus.getDefault().post(new BusMessage("msg_loginErr", "\u7f51\u7edc\u9519\u8bef\uff01"));
        }

    }
}
