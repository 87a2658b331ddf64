/*
 * Routes replies from background work to one screen on the main thread: the constructor binds to
 * the main looper, and handleMessage casts owner according to kind and updates that screen's
 * progress bar, buttons, toasts and stored account fields. Worker threads send only a what code
 * and sometimes an obj, and the account screens share showFailure for their error cases. Kinds 1,
 * 11 and 12 start further background work from here. The city lookup runs Geocoder on its own
 * thread and posts a bus event. The image upload loop sends what 1 back to this same handler after
 * each success and moves the owner's uploadIndex on, until the final submit task starts.
 */
package app.chat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.ai.ChatActivity;
import com.garrora.step.login.ForgetPasswordActivity;
import com.garrora.step.login.LoginActivity;
import com.garrora.step.login.RegisterActivity;
import com.garrora.step.login.UnRegisterActivity;
import com.garrora.step.login.WxLoginActivity;
import com.garrora.step.setting.ChangePhoneActivity;
import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.share.UploadActivity;
import com.garrora.step.sport.SportApplyActivity;
import com.garrora.step.sport.SportEditActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.maplibre.android.geometry.LatLng;

import app.callback.ResultTask;
import app.map.HomeFragment;
import app.map.TrailRecordFragment;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.records.RecordInfo;
import app.sync.Md5Util;
import app.share.MapRecorderTask;
import app.task.TaskRunnable;
import event.BusMessage;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The main-thread handler of one screen; the kind names the screen (the owner):
 * 0 ChatActivity, 1 TrailRecordFragment, 2 HomeFragment, 3 ForgetPasswordActivity,
 * 4 LoginActivity, 5 RegisterActivity, 6 UnRegisterActivity, 7 WxLoginActivity,
 * 8 ChangePhoneActivity, 9 MapRecorderActivity, 10 UploadActivity, 11 SportApplyActivity,
 * 12 SportEditActivity, 13 TrailTShowActivity.
 * The account screens (0 and 3 to 8) share one protocol: what 0 is success, what 1 a server
 * error whose obj is the server's "error" string, what 2 a network error.
 */
public final class ActivityMessageHandler extends Handler {
    /**
     * Selects the branch in handleMessage; owner must be an instance of the class that branch
     * casts to, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object owner;

    public ActivityMessageHandler(int kind, Object owner) {
        // Every message is handled on the main looper, so each branch below may touch views even
        // when the sender is a worker thread.
        super(Looper.getMainLooper());
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every branch returns directly; a kind outside 0 to 12 reaches the default and only logs.
        switch (kind) {
            case 0:
                onAnswer((ChatActivity) owner, msg);
                return;
            case 1:
                // The recording (or a one-shot fix) reached a place: look up its city.
                lookUpCity((TrailRecordFragment) owner, msg.obj instanceof LatLng ? (LatLng) msg.obj : null);
                return;
            case 2: {
                HomeFragment fragment = (HomeFragment) owner;
                // what 0 calls refreshWeather and what 1 shows stepData.life, which must already
                // be set; any other what is ignored.
                if (msg.what == 0) {
                    fragment.refreshWeather();
                } else if (msg.what == 1) {
                    fragment.showLifeIndex(fragment.stepData.life);
                }
                return;
            }
            case 3: {
                ForgetPasswordActivity activity = (ForgetPasswordActivity) owner;
                // The progress bar is hidden before the outcome is checked, so it never stays up
                // after a reply of either kind.
                activity.progressBar.setVisibility(View.GONE);
                if (msg.what == 0) {
                    Toast.makeText(activity, "密码重置成功，请重新登录！", Toast.LENGTH_SHORT).show();
                    // Success closes the screen; any other what, 1 or 2, keeps it open and shows
                    // the failure toast.
                    activity.finish();
                } else {
                    showFailure(activity, "重置密码失败", msg);
                }
                return;
            }
            case 4:
                onLogin((LoginActivity) owner, msg);
                return;
            case 5: {
                RegisterActivity activity = (RegisterActivity) owner;
                activity.progressBar.setVisibility(View.GONE);
                if (msg.what == 0) {
                    Toast.makeText(activity, "注册成功，请登录！", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    showFailure(activity, "注册失败", msg);
                }
                return;
            }
            case 6:
                onUnRegister((UnRegisterActivity) owner, msg);
                return;
            case 7: {
                WxLoginActivity activity = (WxLoginActivity) owner;
                // Only what 1 continues the login; every other code, including 0, takes the
                // network-failure path and makes the button clickable again.
                if (msg.what == 1) {
                    // The openid is known: log in with it (/wxlogin); the reply comes back on the bus.
                    new Thread(new ResultTask(Md5Util.HASHER, activity.openId, activity, 16)).start();
                } else {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.wechatButton.setClickable(true);
                    Toast.makeText(activity, "微信登录失败,网络错误!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 8:
                onPhoneChanged((ChangePhoneActivity) owner, msg);
                return;
            case 9: {
                // The recorded replay has been converted; obj is the mp4 path. Without it (no
                // ffmpeg, or the conversion failed) the export has failed; else TaskRunnable kind 2
                // composes the photos and clips into it and saves it to the gallery.
                MapRecorderActivity activity = (MapRecorderActivity) owner;
                // msg.obj must be a String path; when no file is there, processSuccess is set
                // false and MapRecorderTask kind 2 runs directly on this main thread.
                if (!new File((String) msg.obj).exists()) {
                    activity.processSuccess = false;
                    new MapRecorderTask(activity, 2).run();
                    return;
                }
                // Composition runs on a new thread and is given this handler and the mp4 path, so
                // the main thread is not held during the work.
                new Thread(new TaskRunnable(this, 2, msg.obj)).start();
                return;
            }
            case 10: {
                // The trail upload ended: what 1 success, what 2 failure (the toast is shown by
                // the sender).
                UploadActivity activity = (UploadActivity) owner;
                activity.progressBar.setVisibility(View.GONE);
                if (msg.what == 1) {
                    activity.uploadButton.setText("已上传");
                } else {
                    // Any what other than 1 takes this path, not only 2; after success
                    // setClickable is never called here, so the button keeps whatever state the
                    // sender left it in.
                    activity.uploadButton.setClickable(true);
                }
                return;
            }
            case 11: {
                SportApplyActivity activity = (SportApplyActivity) owner;
                if (msg.what == 1) {
                    // Uploads the walk's images one by one, then submits the application.
                    if (activity.uploadIndex < activity.imageFiles.size()) {
                        // imageFiles and imageNames are parallel lists: the name at the same index
                        // is the name that file is uploaded under.
                        uploadSportImage((File) activity.imageFiles.get(activity.uploadIndex), (String) activity.imageNames.get(activity.uploadIndex), activity.session.userId);
                    } else {
                        new Thread(new TaskRunnable(activity, 11, activity.sportData)).start();
                    }
                } else {
                    // A failure stops the loop without resetting uploadIndex, so if what 1 is sent
                    // again, images already uploaded are not sent a second time.
                    activity.submitButton.setClickable(true);
                    Toast.makeText(activity, "图片上传失败!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 12: {
                SportEditActivity activity = (SportEditActivity) owner;
                if (msg.what == 1) {
                    // Uploads the newly added images one by one, then saves the edit.
                    if (activity.uploadIndex < activity.newImageFiles.size()) {
                        uploadSportImage((File) activity.newImageFiles.get(activity.uploadIndex), (String) activity.newImageNames.get(activity.uploadIndex), activity.userSession.userId);
                    } else {
                        new Thread(new TaskRunnable(activity, 13, activity.newInfo)).start();
                    }
                } else {
                    activity.saveButton.setClickable(true);
                    Toast.makeText(activity, "图片上传失败!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                // Kind 13 (TrailTShowActivity) only runs posted playback runnables; it is sent
                // no messages.
                Log.d("ActivityMessageHandler", "kind " + kind + " ignores message " + msg.what);
                return;
        }
    }

    /** Toast for what 1 (with the server's error string) and what 2 (network). */
    private static void showFailure(Context context, String action, Message msg) {
        // Only what 1 shows msg.obj; every other what, not just 2, gets the network-error wording.
        // For example, what 1 with obj "busy" shows the action, a colon, then "busy".
        String text = msg.what == 1 ? action + ":" + msg.obj : action + ",网络错误!";
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Kind 0: what 0 brings the answer (Markdown), 1 a server error, 2 a network error. */
    private static void onAnswer(ChatActivity activity, Message msg) {
        // The spinner and the send button are both restored before branching, so the user can ask
        // again after either outcome.
        activity.progressBar.setVisibility(View.GONE);
        activity.sendButton.setClickable(true);
        if (msg.what == 0) {
            // Each answer is appended with a blank line after it and the whole history is rendered
            // again, so the view shows every answer received so far, not only the last one.
            activity.chatHistory += msg.obj + "\n\n";
            activity.chatController.setMarkdown(activity.responseView, activity.chatHistory);
        } else {
            showFailure(activity, "回答失败", msg);
        }
    }

    /**
     * Kind 4: what 0 after msg_loginAck with result 0 (the login fields are already set): keeps
     * the account and password for the next start and closes the screen.
     */
    private static void onLogin(LoginActivity activity, Message msg) {
        activity.progressBar.setVisibility(View.GONE);
        activity.btnLogin.setClickable(true);
        if (msg.what == 0) {
            // The login is kept twice: in the AppPreferences fields for the running process and in
            // its SharedPreferences for the next start; apply writes asynchronously, so finish
            // does not wait for the disk.
            AppPreferences prefs = AppPreferences.getInstance(activity);
            prefs.account = activity.phone;
            prefs.password = activity.srcPwd;
            prefs.wechatLast = false;
            prefs.preferences.edit()
                    .putString("account", activity.phone)
                    .putString("password", activity.srcPwd)
                    .putBoolean("isWechatLast", false)
                    .apply();
            Toast.makeText(activity, "登录成功！", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else if (msg.what == 1) {
            Toast.makeText(activity, "账号或密码错误！", Toast.LENGTH_SHORT).show();
        }
        // what 2 (msg_loginErr) has its toast shown by the activity.
    }

    /** Kind 6: the account is deleted on the server: log out here too. */
    private static void onUnRegister(UnRegisterActivity activity, Message msg) {
        activity.progressBar.setVisibility(View.GONE);
        // Any what other than 0 leaves the stored login untouched.
        if (msg.what != 0) {
            showFailure(activity, "注销失败", msg);
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance(activity);
        // The session fields are cleared in memory, but only account, password and the WeChat flag
        // are rewritten in storage, and they are stored as empty strings rather than removed.
        prefs.loggedIn = false;
        prefs.account = null;
        prefs.password = null;
        prefs.token = null;
        prefs.name = null;
        prefs.icon = null;
        prefs.wechatLast = false;
        prefs.preferences.edit()
                .putString("account", "")
                .putString("password", "")
                .putBoolean("isWechatLast", false)
                .apply();
        // The bus event reaches every msg_logout subscriber, so screens other than this one learn
        // of the logout before it closes.
        EventBus.getDefault().post(new BusMessage("msg_logout", null));
        Toast.makeText(activity, "账户已注销！", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /** Kind 8: the phone (the account) has been changed on the server. */
    private static void onPhoneChanged(ChangePhoneActivity activity, Message msg) {
        activity.progressBar.setVisibility(View.GONE);
        if (msg.what != 0) {
            showFailure(activity, "修改手机号失败", msg);
            return;
        }
        // The stored phone is the field's text trimmed of surrounding whitespace, read at the
        // moment the reply arrives.
        String phone = activity.phoneEdit.getText().toString().trim();
        AppPreferences prefs = activity.user;
        prefs.account = phone;
        prefs.preferences.edit().putString("account", phone).apply();
        // Both events carry the same new phone, one under each name, so subscribers to either name
        // are updated.
        EventBus.getDefault().post(new BusMessage("changePhone", phone));
        EventBus.getDefault().post(new BusMessage("msg_changePhone", phone));
        Toast.makeText(activity, "修改手机号成功！", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Kind 1: finds the city, province and district of the place (or of the fragment's current
     * position) off the main thread, stores them and posts MSG_CITY_REFRESH (true when the city
     * changed).
     */
    private static void lookUpCity(TrailRecordFragment fragment, LatLng at) {
        // A null place (no LatLng in the message and no current position yet) or a device without
        // a geocoder ends the lookup silently.
        final LatLng place = at != null ? at : fragment.currentLatLng;
        if (place == null || !Geocoder.isPresent()) {
            return;
        }
        // requireContext is called here on the main thread, where it throws at once if the
        // fragment is detached; the worker keeps only the application context.
        final Context context = fragment.requireContext().getApplicationContext();
        // Geocoding and storage all happen on this new thread; only the correction assignment is
        // handed back to the fragment's UI handler.
        new Thread(() -> {
            List<Address> found;
            try {
                // At most one result is requested; Locale.CHINA sets the language of the returned
                // names.
                found = new Geocoder(context, Locale.CHINA).getFromLocation(place.getLatitude(), place.getLongitude(), 1);
            } catch (IOException | IllegalArgumentException e) {
                Log.d("ActivityMessageHandler", "city lookup failed: " + e);
                return;
            }
            // An address without a locality is dropped, so city, province and district are always
            // stored together from the same address.
            if (found == null || found.isEmpty() || found.get(0).getLocality() == null) {
                return;
            }
            Address address = found.get(0);
            AppPreferences prefs = AppPreferences.getInstance(context);
            // The district falls back from the sub-locality to the sub-admin area; when both are
            // null, null is stored.
            String district = address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea();
            // The comparison is with the city stored before this lookup: a stored "A" and a found
            // "A" give false, and a first lookup with no stored city gives true.
            boolean changed = !address.getLocality().equals(prefs.city);
            prefs.city = address.getLocality();
            prefs.province = address.getAdminArea();
            prefs.area = district;
            SharedPreferences.Editor editor = prefs.preferences.edit();
            editor.putString("city", prefs.city);
            editor.putString("province", prefs.province);
            editor.putString("area", prefs.area);
            editor.apply();
            // Posted from the worker thread; each subscriber's thread mode decides where it runs.
            EventBus.getDefault().post(new BusMessage("MSG_CITY_REFRESH", changed));
            // The place sent at a recording's second fix is its start: province, city, district
            // and street become the start point's address when the record is saved, and are kept
            // for a resumed recording.
            if (at != null) {
                // RecordInfo's fields are reused to hold the address: name holds the province,
                // startTime the city, endTime the district and note the street.
                RecordInfo start = new RecordInfo();
                start.name = address.getAdminArea();
                start.startTime = address.getLocality();
                start.endTime = district;
                start.note = address.getThoroughfare();
                // Kept as JSON under addressRecord in the fragment's own prefs, apart from
                // AppPreferences.
                fragment.prefs.edit().putString("addressRecord", new Gson().toJson(start)).apply();
                // correction is assigned through uiHandler, so the fragment field is written on
                // the fragment's thread, not on the geocoder thread.
                fragment.uiHandler.post(() -> fragment.correction = start);
            }
        }).start();
    }

    /**
     * Kinds 11 and 12: uploads one walk image (multipart "files", with the user id) on a worker
     * thread; success moves uploadIndex on and sends what 1 again, failure sends what 2. The image
     * goes under the name the walk records (a photo already small enough is not scaled into a file
     * of that name).
     */
    private void uploadSportImage(final File image, final String name, final int userId) {
        new Thread(() -> {
            // A new multipart form is built per image: the user id field and one JPEG part under
            // the name the walk records.
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userID", String.valueOf(userId))
                    .addFormDataPart("files", name, RequestBody.create(image, MediaType.get("image/jpeg")))
                    .build();
            Request request = new Request.Builder().url(MediaUtils.smartUrl + "/upLoadSportImages").post(body).build();
            boolean ok;
            // A new OkHttpClient is made per call, and try-with-resources closes the response; any
            // reply whose JSON result is not exactly "ok" counts as a failure.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONObject json = JSON.parseObject(response.body().string());
                ok = json != null && "ok".equals(json.getString("result"));
            } catch (IOException e) {
                ok = false;
            }
            final boolean uploaded = ok;
            // The outcome comes back through post, so uploadIndex is changed only on the main
            // thread; the owner's class decides which activity's index moves on.
            post(() -> {
                if (uploaded) {
                    if (owner instanceof SportApplyActivity) {
                        ((SportApplyActivity) owner).uploadIndex++;
                    } else {
                        ((SportEditActivity) owner).uploadIndex++;
                    }
                    // Sending what 1 to this handler re-enters the kind 11 or 12 branch, which
                    // uploads the next image or submits.
                    sendEmptyMessage(1);
                } else {
                    sendEmptyMessage(2);
                }
            });
        }).start();
    }
}
