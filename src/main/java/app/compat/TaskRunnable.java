/*
 * A Runnable that carries a kind code, a target, an int and an argument, with run() switching on
 * kind. Only kind 8 does work: it handles a login response. When value is 0, the JSON argument's
 * token, name, icon and id are copied into the AppPreferences for the LoginTask's context, and an
 * icon file that is not on disk is fetched through the task's client. Whatever value holds, a
 * msg_loginAck BusMessage carrying the argument is then posted on the default EventBus.
 */
package app.compat;

import android.util.Log;

import com.alibaba.fastjson2.JSONObject;

import java.io.File;

import app.media.AppPreferences;
import app.media.MediaUtils;
import app.sync.LoginTask;
import org.greenrobot.eventbus.EventBus;
import event.BusMessage;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object argument;

    public TaskRunnable(Object target, int value, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.argument = argument;
    }

    /**
     * Sets the same fields as the first constructor, with argument and value in swapped positions,
     * so callers must match this order.
     */
    public TaskRunnable(Object target, Object argument, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.value = value;
    }

    /**
     * The boolean only distinguishes this signature from the others and is not stored.
     */
    public TaskRunnable(Object argument, Object target, int value, int kind, boolean marker) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind){
            case 8:
                // Any nonzero value skips the preference update but still posts the ack with the
                // same argument.
                if (value == 0) {
                    JSONObject response = (JSONObject) argument;
                    String token = response.getString("token");
                    String name = response.getString("name");
                    String icon = response.getString("icon");
                    // getIntValue yields 0 when id is absent, while the getString calls above
                    // yield null.
                    int id = response.getIntValue("id");
                    Log.d("ContentValues", "id:" + id + "  name:" + name + " icon:" + icon);
                    LoginTask loginTask = (LoginTask) target;
                    AppPreferences appPreferencesInstance = AppPreferences.getInstance(loginTask.context);
                    appPreferencesInstance.token = token;
                    appPreferencesInstance.name = name;
                    appPreferencesInstance.loggedIn = true;
                    appPreferencesInstance.userId = id;
                    appPreferencesInstance.icon = icon;
                    appPreferencesInstance.account = loginTask.username;
                    // A fetch happens only when the icon name is non-null and no file of that name
                    // exists in the icon directory. For example, icon a.png with directory /x
                    // checks /x/a.png.
                    if (icon != null) {
                        String iconDir = MediaUtils.getIconDir(loginTask.context);
                        if (!new File(iconDir + "/" + icon).exists()) {
                            Log.d("ContentValues", "downloadIcon:".concat(icon));
                            loginTask.client.fetchData(loginTask.context, icon);
                        }
                    }
                }
                // Every kind 8 run reaches this post, whether or not the preferences were updated.
                EventBus.getDefault().post(new BusMessage("msg_loginAck", argument));
                return;
        }
    }
}
