/*
 * Sends the sign-up form with a synchronous OkHttp call, so run() blocks its thread until the
 * server answers. It reuses the activity's session client and reports back on the UI thread
 * through a ResultTask. On an I/O failure it reports through the activity's handler instead.
 */
package actions;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.login.RegisterActivity;

import app.callback.ResultTask;
import app.media.MediaUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Registers an account: POST /register with phone, password (MD5), name and smscode. The reply's
 * result goes to the UI thread as ResultTask kind 13 (handler what 0 or 1); a network failure sends
 * handler what 2.
 */
public final class RegisterRunnable implements Runnable {
    public final RegisterActivity owner;
    public final String phone;
    public final String passwordMd5;
    public final String username;
    public final String smsCode;

    public RegisterRunnable(RegisterActivity owner, String phone, String passwordMd5, String username, String smsCode) {
        this.owner = owner;
        this.phone = phone;
        this.passwordMd5 = passwordMd5;
        this.username = username;
        this.smsCode = smsCode;
    }

    @Override
    public void run() {
        // The activity keeps one client for its requests.
        if (this.owner.session == null) {
            this.owner.session = new OkHttpClient();
        }
        // The four constructor values go out as form fields named phone, password, name and
        // smscode, each exactly as passed in.
        FormBody form = new FormBody.Builder()
                .add("phone", this.phone)
                .add("password", this.passwordMd5)
                .add("name", this.username)
                .add("smscode", this.smsCode)
                .build();
        Request request = new Request.Builder().url(MediaUtils.smartUrl + "/register").post(form).build();
        // execute() waits for the reply, and try-with-resources closes the response whether
        // parsing succeeds or not.
        try (Response response = this.owner.session.newCall(request).execute()) {
            JSONObject json = JSON.parseObject(response.body().string());
            // Both the reply's result text and the whole parsed object go into the ResultTask.
            this.owner.runOnUiThread(new ResultTask(this, json.getString("result"), json, 13));
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException lands here, and the handler message carries nothing but its what
            // value.
            this.owner.handler.sendEmptyMessage(2);
        }
    }
}
