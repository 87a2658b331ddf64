/*
 * Posts the user name, password and device ID as a form to the "/login" path under
 * MediaUtils.smartUrl, using an OkHttpClient that the shared delegate creates lazily. The call
 * runs synchronously, because execute blocks, so run belongs on a background thread. A JSON reply
 * is parsed, and its integer "result" is passed with the parsed object to a TaskRunnable on the
 * activity's UI thread. A non-JSON body or an IOException posts a "msg_loginErr" BusMessage on the
 * default EventBus instead.
 */
package app.sync;

import okhttp3.Call;
import app.compat.TaskRunnable;
import okhttp3.FormBody;
import app.dispatch.TaggedDelegate;
import org.greenrobot.eventbus.EventBus;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import app.media.MediaUtils;
import event.BusMessage;
import okhttp3.Request;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.W;

import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;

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
        // The client is created on first use and stored in the delegate, so later tasks that share
        // the delegate reuse it.
        if (client.target == null) {
            client.target = new OkHttpClient();
        }
        FormBody.Builder httpRequestBuilder = new FormBody.Builder();
        httpRequestBuilder.add("user", this.username);
        httpRequestBuilder.add("pwd", this.password);
        httpRequestBuilder.add("devid", this.deviceId);
        Request.Builder request = W.d("POST", httpRequestBuilder.build());
        Request prepared = W.e(new StringBuilder(), MediaUtils.smartUrl, "/login", request);
        OkHttpClient httpClient = (OkHttpClient) client.target;
        Call call = W.p(httpClient, httpClient, prepared);
        try {
            Response response = call.execute();
            String string = response.body().string();
            // A body that is not JSON, such as an HTML error page, reports the error and skips the
            // UI callback.
            if (!com.alibaba.fastjson2.JSON.isValid(string)) {
                EventBus.getDefault().post(new BusMessage("msg_loginErr", "\u7f51\u7edc\u9519\u8bef\uff01"));
                return;
            }
            System.out.println("responseStr:".concat(string));
            JSONObject jsonObject = com.alibaba.fastjson2.JSON.parseObject(string);
            int result = jsonObject.getIntValue("result");
            // The result is handled on the UI thread, since views may only be touched there.
            this.activity.runOnUiThread(new TaskRunnable(this, result, jsonObject, 8));
        } catch (IOException e) {
            // A network failure posts the same message as an invalid body, so listeners cannot
            // tell the two apart.
            Log.d("ContentValues", "login err:" + e.toString());
            e.printStackTrace();
            EventBus.getDefault().post(new BusMessage("msg_loginErr", "\u7f51\u7edc\u9519\u8bef\uff01"));
        }

    }
}
