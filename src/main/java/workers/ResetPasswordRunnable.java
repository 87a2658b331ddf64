/*
 * Resets the password with one blocking HTTP request, so run has to be called off the main thread.
 * It takes the activity's OkHttp client, creating it when absent, and posts the form. It then
 * parses the whole reply as JSON and hands it to the main thread through runOnUiThread. An
 * IOException skips that step and goes to the activity's handler instead.
 */
package workers;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.login.ForgetPasswordActivity;

import app.callback.ResultTask;
import app.media.MediaUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Sets a new password for the account of a phone: POST /resetPassword with phone, password (MD5)
 * and smscode. The reply's result goes to the UI thread as ResultTask kind 12 (handler what 0 or
 * 1); a network failure sends handler what 2.
 */
public final class ResetPasswordRunnable implements Runnable {
    public final ForgetPasswordActivity owner;
    public final String phone;
    public final String passwordMd5;
    public final String smsCode;

    public ResetPasswordRunnable(ForgetPasswordActivity owner, String phone, String passwordMd5, String smsCode) {
        this.owner = owner;
        this.phone = phone;
        this.passwordMd5 = passwordMd5;
        this.smsCode = smsCode;
    }

    @Override
    public void run() {
        // The activity keeps one client for its requests.
        if (this.owner.session == null) {
            // The new client is stored back on the activity, so the first request builds it and
            // later runnables share it and its connection pool.
            this.owner.session = new OkHttpClient();
        }
        FormBody form = new FormBody.Builder()
                .add("phone", this.phone)
                .add("password", this.passwordMd5)
                .add("smscode", this.smsCode)
                .build();
        Request request = new Request.Builder().url(MediaUtils.smartUrl + "/resetPassword").post(form).build();
        // execute blocks this thread until the reply arrives. try-with-resources closes the
        // response and its body on every exit, including when parsing throws.
        try (Response response = this.owner.session.newCall(request).execute()) {
            JSONObject json = JSON.parseObject(response.body().string());
            // The reply is applied on the main thread, where the activity's views may be touched.
            this.owner.runOnUiThread(new ResultTask(this, json.getString("result"), json, 12));
        } catch (IOException e) {
            e.printStackTrace();
            this.owner.handler.sendEmptyMessage(2);
        }
    }
}
