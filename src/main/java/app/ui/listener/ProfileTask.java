/*
 * Runs on a worker thread: it posts userid, token and the new value as a form, parses the JSON
 * reply, and hands the result string and the whole object to ResultTask on the UI thread. A
 * network failure is reported on the UI thread too: for the icon through BackgroundTask kind 1,
 * and for the nickname by a toast.
 */
package app.ui.listener;

import android.widget.Toast;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.setting.UserInfoActivity;

import app.callback.ResultTask;
import app.media.AppPreferences;
import app.media.MediaUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Sends a profile change of the logged-in user to the server: kind 0 the nickname (POST
 * /changeName with name), kind 1 the name of the newly uploaded icon (POST /changeIcon with icon).
 * The reply goes to the UI thread as ResultTask kind 20 (nickname) or 21 (icon), which store the
 * value on success.
 */
public final class ProfileTask implements Runnable {
    public final UserInfoActivity activity;
    public final String value;
    public final int kind;

    public ProfileTask(UserInfoActivity activity, String value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppPreferences prefs = this.activity.userPrefs;
        FormBody form = new FormBody.Builder()
                .add("userid", String.valueOf(prefs.userId))
                .add("token", String.valueOf(prefs.token))
                .add(this.kind == 0 ? "name" : "icon", this.value)
                .build();
        // kind picks both the form key and the path. 0 gives name and /changeName; any other value
        // gives icon and /changeIcon.
        String path = this.kind == 0 ? "/changeName" : "/changeIcon";
        Request request = new Request.Builder().url(MediaUtils.smartUrl + path).post(form).build();
        // The body is read in full inside the try, and try-with-resources then closes the
        // response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject json = JSON.parseObject(response.body().string());
            this.activity.runOnUiThread(new ResultTask(this, json.getString("result"), json, this.kind == 0 ? 20 : 21));
        } catch (IOException e) {
            e.printStackTrace();
            if (this.kind == 1) {
                this.activity.runOnUiThread(new BackgroundTask(1, this));
            } else {
                this.activity.runOnUiThread(() -> Toast.makeText(this.activity, "修改昵称失败,网络错误!", Toast.LENGTH_SHORT).show());
            }
        }
    }
}
