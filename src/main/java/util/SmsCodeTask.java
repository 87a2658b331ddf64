/*
 * Makes one blocking HTTP call on the thread that runs it, so it must be started off the main
 * thread. It then hands the parsed reply, or null, to a DispatchTask on the UI thread.
 */
package util;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import app.dispatch.TaggedDelegate;
import app.media.MediaUtils;
import app.task.DispatchTask;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Asks the server to send an SMS verification code (POST /getSmsCode with phone and type: "reg",
 * "password", "changephone" or "unregister"). The reply goes to the UI thread as DispatchTask kind
 * 20, which logs the GET_SMS count and toasts; a failed request hands it a null reply.
 */
public final class SmsCodeTask implements Runnable {
    public final TaggedDelegate delegate;
    public final String phone;
    public final String type;
    public final Activity activity;
    public final Context context;

    public SmsCodeTask(TaggedDelegate delegate, String phone, String type, Activity activity, Context context) {
        this.delegate = delegate;
        this.phone = phone;
        this.type = type;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        // The delegate keeps one client for all its requests.
        if (this.delegate.target == null) {
            this.delegate.target = new OkHttpClient();
        }
        OkHttpClient client = (OkHttpClient) this.delegate.target;
        FormBody form = new FormBody.Builder().add("phone", this.phone).add("type", this.type).build();
        // The form-encoded request goes to MediaUtils.smartUrl plus /getSmsCode.
        Request request = new Request.Builder().url(MediaUtils.smartUrl + "/getSmsCode").post(form).build();
        JSONObject reply = null;
        // try-with-resources closes the response and its body even when reading or parsing throws.
        try (Response response = client.newCall(request).execute()) {
            // A body that is not JSON throws a runtime exception, which is caught below, so reply
            // stays null. An error status with a JSON body is still parsed.
            reply = JSON.parseObject(response.body().string());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // The dispatch runs on every path, so the UI side always gets a result and must handle
        // null.
        this.activity.runOnUiThread(new DispatchTask(reply, 20, this));
    }
}
