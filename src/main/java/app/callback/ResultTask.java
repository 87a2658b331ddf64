package app.callback;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.OverScroller;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.W;
import androidx.lifecycle.A_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.google.android.material.appbar.AppBarLayout;
import com.garrora.step.fragment.SportActivity;
import com.garrora.step.login.ForgetPasswordActivity;
import com.garrora.step.login.RegisterActivity;
import com.garrora.step.login.UnRegisterActivity;
import com.garrora.step.setting.ChangePasswordActivity;
import com.garrora.step.setting.ChangePhoneActivity;
import com.garrora.step.setting.UserInfoActivity;
import com.garrora.step.sport.ShareJumpActivity;
import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.trail.TrailTShowActivity;

import app.media.AppPreferences;
import app.media.MediaUtils;
import app.dispatch.TaggedDelegate;
import app.map.SearchTask;
import app.sport.ui.ApplyListFragment;
import app.sport.ui.JoinListFragment;
import app.sport.ui.JudgeListFragment;
import app.sport.ui.ListLoadTask;
import app.sport.ui.SportFetchTask;
import app.sport.ui.SportRecord;
import app.sync.StepRecordWorker;
import app.task.TaskItem;
import app.task2.DispatchTask;
import app.trail.Trail;
import app.ui.listener.BackgroundTask;
import app.ui.listener.ProfileTask;

import async.Envelope;
import async.Producer;
import behavior.AppBarScroller;
import bus.MessageBus;
import call.HttpCall;
import callbacks.CallbackHolder;
import camera.SessionHolder;
import checks.ParameterChecks;
import compat.InsetsDispatch;
import compat.InsetsState;
import compat.ViewAnimation;
import form.RecordDao;
import future.Future;
import host.HostActivity;
import http.FormContent;
import http.HttpClient;
import http.UrlEncoder;
import listener.Listener;
import message.BusMessage;
import net.Request;
import payload.Payload;
import request.HttpRequest;
import spec.Spec;
import tracking.Tracker;
import util.ComponentEnabler;
import util.ValueHolder;
import work.Logger;
import work.Result;
import workimpl.Completer;
import workimpl.Manager;
import workimpl.Worker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Runnable that performs one of many unrelated actions chosen by kind. The meaning of arg1, arg2
 * and target depends entirely on kind, and each case casts them without checking, so a mismatched
 * kind and argument set fails with ClassCastException when run() executes.
 */
public final class ResultTask implements Runnable {
    // Selects which action run() performs.
    public final int kind;
    public Object arg1;
    public Object arg2;
    public Object target;

    @Override
    public final void run() {
        Object produced = null;
        switch (this.kind) {
            case 0: {
                EventStore eventStore = (EventStore) this.arg1;
                Listener listener = (Listener) this.arg2;
                Payload payload = (Payload) this.target;
                synchronized (eventStore) {
                    // The count is checked while eventStore is locked, so the decision to save and
                    // the save itself happen under the same lock.
                    if (SdkConfig.count > 0) {
                        eventStore.save(listener, payload);
                    }
                }
                return;
            }
            case 1: {
                StatusListener statusListener = (StatusListener) this.target;
                ((ListProcessor) this.arg1).process((List) this.arg2, statusListener);
                return;
            }
            case 2: {
                boolean outcome = true;
                // An interrupted or failed future leaves outcome at true, so the completer still
                // gets an answer in those cases.
                try {
                    outcome = (Boolean) ((Future) this.arg1).get();
                } catch (InterruptedException | ExecutionException unused) {
                }
                ((Completer) this.arg2).complete((String) this.target, outcome);
                return;
            }
            case 3: {
                Future future = (Future) this.target;
                Worker worker = (Worker) this.arg1;
                // The arg2 future is a prerequisite, so startWork() runs only after it completes.
                // If the wait throws, or startWork throws, that Throwable goes to future and the
                // runner is never started.
                try {
                    ((Future) this.arg2).get();
                    Logger.get().info(Worker.TAG, "Starting work for " + worker.spec.id);
                    // The result is kept on the worker as well as handed to the caller's future,
                    // so the two always refer to the same object.
                    future.set(worker.result = worker.runner.startWork());
                } catch (Throwable th) {
                    future.setException(th);
                }
                return;
            }
            case 4: {
                Worker worker2 = (Worker) this.arg1;
                String workDescription = (String) this.target;
                // The outer finally makes cleanup() run on every path: success, null result,
                // cancellation, interruption or failure, and also for any other runtime exception
                // that escapes.
                try {
                    try {
                        Result workResult = (Result) ((Future) this.arg2).get();
                        // A null result is logged as a failure, and output keeps whatever value it
                        // already had.
                        if (workResult == null) {
                            Logger.get().warning(Worker.TAG, worker2.spec.id + " returned a null result. Treating it as a failure.");
                        } else {
                            Logger.get().info(Worker.TAG, String.format("%s returned a %s result.", worker2.spec.id, workResult));
                            worker2.output = workResult;
                        }
                    } catch (CancellationException e) {
                        Logger.get().error(Worker.TAG, workDescription + " was cancelled", e);
                    } catch (InterruptedException | ExecutionException e2) {
                        Logger.get().warning(Worker.TAG, workDescription + " failed because it threw an exception/error", e2);
                    }
                } finally {
                    worker2.cleanup();
                }
                return;
            }
            case 5: {
                Intent intent = (Intent) this.arg2;
                Context context = (Context) this.target;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.arg1;
                // finish() sits in finally so the broadcast's PendingResult is always released,
                // even if reading extras or toggling a component throws. Any extra that is missing
                // defaults to false, which disables that proxy.
                try {
                    boolean booleanExtra = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean booleanExtra2 = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean booleanExtra3 = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean booleanExtra4 = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    Logger.get().info(ConstraintProxyUpdateReceiver.a, "Updating proxies: BatteryNotLowProxy enabled (" + booleanExtra + "), BatteryChargingProxy enabled (" + booleanExtra2 + "), StorageNotLowProxy (" + booleanExtra3 + "), NetworkStateProxy enabled (" + booleanExtra4 + ")");
                    ComponentEnabler.setEnabled(context, ConstraintProxy$BatteryNotLowProxy.class, booleanExtra);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$BatteryChargingProxy.class, booleanExtra2);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$StorageNotLowProxy.class, booleanExtra3);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$NetworkStateProxy.class, booleanExtra4);
                } finally {
                    pendingResult.finish();
                }
                return;
            }
            case 6: {
                Spec workSpec = ((WorkDatabase) this.arg2).n().getWorkSpec((String) this.target);
                // An unknown or disabled spec is ignored, so nothing is tracked and the callback
                // is not notified.
                if (workSpec == null || !workSpec.isEnabled()) {
                    return;
                }
                Object lock = ((Tracker) this.arg1).lock;
                // The map insert, the pending add and the callback all happen under one lock, so
                // other holders of the lock never see a spec in one collection but not the other.
                // The callback itself runs while the lock is held.
                synchronized (lock) {
                    Tracker tracker = (Tracker) this.arg1;
                    tracker.tracked.put((String) this.target, workSpec);
                    tracker.pending.add(workSpec);
                    tracker.callback.onChanged(tracker.pending);
                }
                return;
            }
            case 7:
                ((Manager) this.arg2).tracker.track((String) this.target, (Payload) this.arg1);
                return;
            case 8: {
                // If the producer throws, the exception is dropped and a null result is still
                // posted. Receivers of kind 15 must therefore accept null.
                try {
                    produced = ((Producer) this.arg2).call();
                } catch (Exception unused2) {
                }
                DispatchTask dispatchTask = new DispatchTask((Envelope) this.target, 15, produced);
                ((Handler) this.arg1).post(dispatchTask);
                return;
            }
            case 9: {
                SwitchHolder holder = (SwitchHolder) this.target;
                // Insets are dispatched to the view before the animator starts, so the first
                // animation frame already sees them.
                InsetsDispatch.dispatch((View) this.arg2, holder);
                ((ValueAnimator) this.arg1).start();
                return;
            }
            case 10: {
                SearchTask searchTask = (SearchTask) this.arg1;
                SportActivity sportActivity = (SportActivity) searchTask.target;
                // The refresh spinner is stopped first, on every path, including failure.
                sportActivity.refreshLayout.setRefreshing(false);
                if ("ok".equals((String) this.arg2)) {
                    JSONObject jsonObject = (JSONObject) this.target;
                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    // Index 0 is the first page. Only then is the list cleared, and only an empty
                    // first page shows the hint view.
                    int i = searchTask.index;
                    if (jsonArray == null || jsonArray.size() == 0) {
                        sportActivity.isVisible = false;
                        if (i == 0) {
                            sportActivity.hintView.setVisibility(0);
                            sportActivity.allItems.clear();
                        }
                    } else {
                        if (i == 0) {
                            sportActivity.allItems.clear();
                            sportActivity.isRefreshing = true;
                        }
                        for (int i2 = 0; i2 < jsonArray.size(); i2++) {
                            SportRecord record = new SportRecord();
                            JSONObject item = (JSONObject) jsonArray.get(i2);
                            record.recordId = item.e("id");
                            record.title = item.getString("name");
                            record.category = item.getString("addr");
                            record.location = item.getString("area");
                            record.endTime = item.getString("city");
                            record.remark = item.getString("province");
                            record.createdBy = item.getString("info");
                            record.photoPath = item.getString("imgurl");
                            record.timestamp = item.getString("date");
                            record.subject = item.getString("datestart");
                            record.durationSeconds = item.e("trailId");
                            record.calories = item.e("plimit");
                            record.distance = item.e("joincount");
                            record.imagePath = item.getString("distance");
                            sportActivity.allItems.add(record);
                        }
                        // A page of fewer than 10 items means no further pages. For example, 7
                        // items set isVisible false and 10 items set it true. An exact multiple of
                        // 10 therefore costs one extra request, which comes back empty.
                        if (jsonArray.size() < 10) {
                            sportActivity.isVisible = false;
                        } else {
                            sportActivity.isVisible = true;
                        }
                        SportActivity.searchAndRefresh(sportActivity);
                    }
                } else {
                    Toast.makeText(sportActivity.self, "刷新失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 11:
                ((SessionHolder) this.arg1).callback.onSurfacePrepared((CameraCaptureSession) this.arg2, (Surface) this.target);
                return;
            case 12: {
                boolean isOk = "ok".equals((String) this.arg2);
                ForgetPasswordActivity forgetActivity = (ForgetPasswordActivity) ((CallbackHolder) this.arg1).owner;
                // Handler protocol shared with kinds 12, 13, 14 and 18: what 0 means success, what
                // 1 carries the server's error string in obj, and what 2, sent by the request
                // tasks, means an I/O failure.
                if (isOk) {
                    forgetActivity.handler.sendEmptyMessage(0);
                } else {
                    String errMsg1 = ((JSONObject) this.target).getString("error");
                    Message msg1 = new Message();
                    msg1.what = 1;
                    msg1.obj = errMsg1;
                    forgetActivity.handler.sendMessage(msg1);
                }
                return;
            }
            case 13: {
                boolean isOk = "ok".equals((String) this.arg2);
                RegisterActivity registerActivity = (RegisterActivity) ((ValueHolder) this.arg1).owner;
                if (isOk) {
                    registerActivity.handler.sendEmptyMessage(0);
                } else {
                    String errMsg = ((JSONObject) this.target).getString("error");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = errMsg;
                    registerActivity.handler.sendMessage(msg);
                }
                return;
            }
            case 14: {
                boolean isOk = "ok".equals((String) this.arg2);
                UnRegisterActivity unRegisterActivity = (UnRegisterActivity) ((ResultTask) this.arg1).arg1;
                if (isOk) {
                    unRegisterActivity.handler.sendEmptyMessage(0);
                } else {
                    String errMsg2 = ((JSONObject) this.target).getString("error");
                    Message msg2 = new Message();
                    msg2.what = 1;
                    msg2.obj = errMsg2;
                    unRegisterActivity.handler.sendMessage(msg2);
                }
                return;
            }
            // Blocking network call. It must run off the main thread, and it hands the result back
            // through runOnUiThread as kind 14.
            case 15: {
                UnRegisterActivity activity = (UnRegisterActivity) this.arg1;
                // The client is created lazily on the activity and reused for later requests.
                if (activity.session == null) {
                    activity.session = new HttpClient();
                }
                RecordDao form = new RecordDao(23);
                W.r(new StringBuilder(), activity.userStore.userId, "", form, "userid");
                form.put("token", activity.userStore.district);
                form.put("phone", (String) this.arg2);
                form.put("smscode", (String) this.target);
                Request request = W.d("POST", form.build());
                HttpRequest httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/unregister", request);
                HttpClient client = activity.session;
                HttpCall call = W.p(client, client, httpRequest);
                // Only IOException is turned into message 2. Any other failure, including a body
                // that does not parse as JSON, propagates out of run().
                try {
                    JSONObject json = JSON.parseObject(call.execute().body.string());
                    String result = json.getString("result");
                    activity.runOnUiThread(new ResultTask(this, result, json, 14));
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.handler.sendEmptyMessage(2);
                }
                return;
            }
            case 16: {
                HostActivity host = (HostActivity) this.target;
                TaggedDelegate delegate = (TaggedDelegate) this.arg1;
                if ((HttpClient) delegate.target == null) {
                    delegate.target = new HttpClient();
                }
                ArrayList names = new ArrayList<>();
                ArrayList values = new ArrayList<>();
                String openid = (String) this.arg2;
                // openid is validated before it is encoded into the form.
                ParameterChecks.check("value", openid);
                names.add(UrlEncoder.encode("openid", 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                values.add(UrlEncoder.encode(openid, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", 91));
                Request request = W.d("POST", new FormContent(names, values));
                HttpRequest httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/wxlogin", request);
                HttpClient client = (HttpClient) delegate.target;
                HttpCall call = W.p(client, client, httpRequest);
                try {
                    String body = call.execute().body.string();
                    // A body rejected by JSON.d is reported with the same message as an I/O error.
                    if (!JSON.d(body)) {
                        MessageBus.getInstance().post(new BusMessage("msg_loginErr", "网络错误！"));
                    } else {
                        JSONObject json = JSON.parseObject(body);
                        int resultCode = json.e("result");
                        Log.d("ContentValues", "wxlogin result:" + resultCode);
                        // A result code of 0 is the only success value. Any other code posts the
                        // login-failed message.
                        if (resultCode == 0) {
                            int userId = json.e("id");
                            String token = json.getString("token");
                            String name = json.getString("name");
                            String phone = json.getString("phone");
                            String icon = json.getString("icon");
                            // The preference fields are filled in before msg_loginAck is posted,
                            // so subscribers see the new login state.
                            AppPreferences prefs = AppPreferences.getInstance(host);
                            prefs.district = token;
                            prefs.name = name;
                            prefs.isLogin = true;
                            prefs.userId = userId;
                            prefs.icon = icon;
                            prefs.phone = phone;
                            prefs.isWxLogin = true;
                            // The icon is downloaded only when the server names one and no file
                            // with that name is already in the icon directory.
                            if (icon != null) {
                                String iconDir = MediaUtils.getIconDir(host);
                                File file = new File(iconDir + "/" + icon);
                                if (!file.exists()) {
                                    Log.d("ContentValues", "downloadIcon:" + icon);
                                    delegate.fetchData(host, icon);
                                }
                            }
                            MessageBus.getInstance().post(new BusMessage("msg_loginAck", json));
                        } else {
                            MessageBus.getInstance().post(new BusMessage("msg_loginErr", "登录失败！"));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MessageBus.getInstance().post(new BusMessage("msg_loginErr", "网络错误！"));
                }
                return;
            }
            // Same request pattern as kind 15. Success goes to the UI thread as DispatchTask kind
            // 27, and I/O failure goes as BackgroundTask kind 0.
            case 17: {
                ChangePasswordActivity activity2 = (ChangePasswordActivity) this.arg1;
                if (activity2.pendingRequest == null) {
                    activity2.pendingRequest = new HttpClient();
                }
                RecordDao form = new RecordDao(23);
                W.r(new StringBuilder(), activity2.user.userId, "", form, "userid");
                form.put("oldPassword", (String) this.arg2);
                form.put("password", (String) this.target);
                form.put("token", activity2.user.district);
                Request request = W.d("POST", form.build());
                HttpRequest httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/changePassword", request);
                HttpClient client = activity2.pendingRequest;
                HttpCall call = W.p(client, client, httpRequest);
                try {
                    JSONObject json = JSON.parseObject(call.execute().body.string());
                    activity2.runOnUiThread(new DispatchTask(this, json, 27, false));
                } catch (IOException e) {
                    e.printStackTrace();
                    activity2.runOnUiThread(new BackgroundTask(0, this));
                }
                return;
            }
            case 18: {
                boolean isOk = "ok".equals((String) this.arg2);
                // arg1 is the kind 19 task that made the request (see changePhone). Its arg1 is
                // the activity.
                ChangePhoneActivity changePhoneActivity = (ChangePhoneActivity) ((ResultTask) this.arg1).arg1;
                if (isOk) {
                    changePhoneActivity.eventHandler.sendEmptyMessage(0);
                } else {
                    String errMsg3 = ((JSONObject) this.target).getString("error");
                    Message msg3 = new Message();
                    msg3.what = 1;
                    msg3.obj = errMsg3;
                    changePhoneActivity.eventHandler.sendMessage(msg3);
                }
                return;
            }
            case 19:
                changePhone();
                return;
            case 20: {
                boolean isOk = "ok".equals((String) this.arg2);
                ProfileTask profileTask = (ProfileTask) this.arg1;
                UserInfoActivity userActivity = profileTask.activity;
                if (isOk) {
                    // The new name is stored in preferences before the view is updated and
                    // msg_name_change is posted.
                    String name = userActivity.userPrefs.name = profileTask.value;
                    userActivity.nicknameView.setText(name);
                    MessageBus.getInstance().post(new BusMessage("msg_name_change", null));
                    Toast.makeText(userActivity, "修改昵称成功！", 0).show();
                } else if ("tokenErr".equals(((JSONObject) this.target).getString("error"))) {
                    MediaUtils.handleLoginTimeout(userActivity, userActivity.activity);
                } else {
                    Toast.makeText(userActivity.activity, "刷新失败", 0).show();
                }
                return;
            }
            case 21:
                onIconChanged();
                return;
            case 22: {
                StepRecordWorker recordWorker = (StepRecordWorker) this.arg1;
                ((A_2) recordWorker.source).i((TaskItem) this.arg2);
                ((A_2) recordWorker.source).f((TaskItem) this.target);
                return;
            }
            case 23:
                continueScroll();
                return;
            case 24:
                onSportListResult();
                return;
            case 25:
                onDeleteResult();
                return;
            case 26:
                onTrailListResult();
                return;
            case 27:
                onPassedListResult();
                return;
            case 28:
                onSportDetailResult();
                return;
            // Handles kind 29, and any unlisted kind ends up here too, casting arg1 to
            // SportFetchTask.
            default: {
                boolean isOk2 = "ok".equals((String) this.arg2);
                ShareJumpActivity shareActivity = ((SportFetchTask) this.arg1).activity;
                if (isOk2) {
                    JSONObject jsonObject2 = (JSONObject) this.target;
                    JSONObject infoJson = jsonObject2.getJSONObject("info");
                    // A missing or empty info object shows a toast and keeps the activity open.
                    if (infoJson == null || infoJson.size() == 0) {
                        Toast.makeText(shareActivity.getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
                    } else {
                        Trail trail = new Trail();
                        trail.id = infoJson.e("id");
                        trail.title = infoJson.getString("name");
                        trail.pic = infoJson.getString("addr");
                        trail.city = infoJson.getString("area");
                        trail.district = infoJson.getString("city");
                        trail.cover = infoJson.getString("province");
                        trail.state = infoJson.e("steps");
                        infoJson.getString("info");
                        trail.author = infoJson.getString("filepath");
                        // date and datestart must be numeric strings. A non-numeric or null value
                        // throws NumberFormatException here.
                        trail.startTime = Long.parseLong(infoJson.getString("date"));
                        trail.endTime = Long.parseLong(infoJson.getString("datestart"));
                        trail.duration = infoJson.d().floatValue();
                        trail.distance = infoJson.c();
                        trail.likeCount = infoJson.e("thumbup");
                        trail.favCount = infoJson.e("collect");
                        trail.createTime = infoJson.i();
                        Intent intent4 = new Intent(shareActivity, TrailTShowActivity.class);
                        intent4.putExtra("info", trail);
                        // The viewer is started before this activity is finished, so it replaces
                        // this screen.
                        shareActivity.startActivity(intent4);
                        shareActivity.finish();
                    }
                } else {
                    Toast.makeText(shareActivity.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Kind 21. arg1 holds the profile task with the new icon name, arg2 holds the result string,
     * and target holds the response JSON.
     */
    private void onIconChanged() {
        boolean isOk = "ok".equals((String) arg2);
        JSONObject resultData = (JSONObject) target;
        ProfileTask callbackRef = (ProfileTask) arg1;
        UserInfoActivity userAct = callbackRef.activity;
        if (isOk) {
            // The previously cached icon file is deleted before the name is replaced. After the
            // replace, the old file name can no longer be found.
            if (userAct.userPrefs.icon != null) {
                String iconPath = MediaUtils.getIconDir(userAct.activity);
                File prevIcon = new File(iconPath + "/" + userAct.userPrefs.icon);
                prevIcon.delete();
            }
            AppPreferences prefs = userAct.userPrefs;
            prefs.icon = callbackRef.value;
            SharedPreferences.Editor editor = prefs.preferences.edit();
            // apply() writes asynchronously. The in-memory prefs.icon already holds the new value
            // before the write finishes.
            editor.putString("icon", prefs.icon);
            editor.apply();
            MessageBus.getInstance().post(new BusMessage("msg_icon_change", resultData));
        } else {
            String errMsg = resultData.getString("error");
            Toast.makeText(userAct.getApplicationContext(), "提交失败:" + errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kind 23. It steps the fling by one frame and reposts itself until the scroller stops. A null
     * child or scroller ends the loop without any final step.
     */
    private void continueScroll() {
        View child = (View) target;
        if (child == null) {
            return;
        }

        AppBarScroller behavior = (AppBarScroller) arg1;
        OverScroller scroller = behavior.scroller;
        if (scroller == null) {
            return;
        }

        boolean running = scroller.computeScrollOffset();
        CoordinatorLayout parent = (CoordinatorLayout) arg2;
        if (running) {
            behavior.applyOffset(parent, child, behavior.scroller.getCurrY());
            // Reposting this same task keeps a single runnable driving the whole fling.
            ViewAnimation.postOnAnimation(child, this);
        } else {
            AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) behavior;
            AppBarLayout bar = (AppBarLayout) child;
            baseBehavior.B(parent, bar);
            if (bar.E) {
                bar.e(bar.f(AppBarLayout.BaseBehavior.y(parent)));
            }
        }
    }

    /**
     * Kind 19. Blocking request to /changephone, so it must run off the main thread. The reply
     * goes to the UI thread as kind 18 with this task as arg1, and an I/O failure sends message 2.
     */
    private void changePhone() {
        ChangePhoneActivity activity = (ChangePhoneActivity) arg1;
        if (activity.pendingRequest == null) {
            activity.pendingRequest = new HttpClient();
        }

        RecordDao form = new RecordDao(23);
        W.r(new StringBuilder(), activity.user.userId, "", form, "userid");
        form.put("token", activity.user.district);
        form.put("phone", (String) arg2);
        form.put("smscode", (String) target);

        Request request = W.d("POST", form.build());
        HttpRequest httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/changephone", request);
        HttpClient client = activity.pendingRequest;
        HttpCall call = W.p(client, client, httpRequest);

        try {
            JSONObject response = JSON.parseObject(call.execute().body.string());
            String result = response.getString("result");
            ResultTask task = new ResultTask(this, result, response, 18);
            activity.runOnUiThread(task);
        } catch (IOException e) {
            e.printStackTrace();
            activity.eventHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Kind 24. arg1 is the list task carrying the fragment and page, arg2 holds the result string,
     * and target holds the response JSON.
     */
    private void onSportListResult() {
        ListLoadTask listTask = (ListLoadTask) arg1;
        ApplyListFragment fragment = (ApplyListFragment) listTask.fragment;
        fragment.refreshLayout.setRefreshing(false);
        boolean isOk = "ok".equals((String) arg2);
        JSONObject resultData = (JSONObject) target;
        if (isOk) {
            JSONArray jsonArray = resultData.getJSONArray("info");
            // An empty page stops paging but leaves the list as it is, even on page 0. This
            // differs from kind 10.
            if (jsonArray == null || jsonArray.size() == 0) {
                fragment.hasMore = false;
                return;
            }
            int page = listTask.page;
            if (page == 0) {
                // applyList is static, so it is shared by every fragment instance. Only page 0
                // resets it, and later pages append to it.
                ApplyListFragment.applyList.clear();
            }
            long curTime = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                SportRecord record = new SportRecord();
                record.recordId = jsonObject.e("id");
                record.title = jsonObject.getString("name");
                record.category = jsonObject.getString("addr");
                record.location = jsonObject.getString("area");
                record.endTime = jsonObject.getString("city");
                record.remark = jsonObject.getString("province");
                record.createdBy = jsonObject.getString("info");
                record.photoPath = jsonObject.getString("imgurl");
                record.timestamp = jsonObject.getString("date");
                record.steps = jsonObject.e("state");
                record.subject = jsonObject.getString("datestart");
                record.calories = jsonObject.e("plimit");
                record.durationSeconds = jsonObject.e("trailId");
                record.distance = jsonObject.e("joincount");
                record.imagePath = jsonObject.getString("distance");
                // A state of 1 marks the entry cancelled and takes precedence. Otherwise datestart
                // is compared as epoch milliseconds with the current time; for example, datestart
                // 1000 and now 2000 tags the entry as expired.
                if (record.steps == 1) {
                    record.extraTag = "已取消";
                } else if (curTime > Long.parseLong(record.subject)) {
                    record.extraTag = "已过期";
                } else {
                    record.extraTag = null;
                }
                ApplyListFragment.applyList.add(record);
            }
            int count = jsonArray.size();
            // Same rule as kind 10: fewer than 10 items on a page means there is nothing more to
            // load.
            fragment.hasMore = count < 10 ? false : true;
            fragment.adapter.refresh();
        } else if ("tokenErr".equals(resultData.getString("error"))) {
            MediaUtils.handleLoginTimeout(fragment.g(), fragment.i());
        } else {
            Toast.makeText(fragment.i(), "刷新失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kind 25. On success, the item at the fragment's current position is removed from the static
     * list.
     */
    private void onDeleteResult() {
        boolean hasError = !"ok".equals((String) arg2);
        JoinListFragment fragment = (JoinListFragment) ((ActionRunnable) arg1).target;
        if (!hasError) {
            JoinListFragment.joinList.remove(fragment.position);
            fragment.adapter.refresh();
            Toast.makeText(fragment.g(), "删除成功！", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject resultData = (JSONObject) target;
        // Only the notsport error shows a message. Every other error is silent.
        boolean match = "notsport".equals(resultData.getString("error"));
        if (!match) return;
        Toast.makeText(fragment.g(), "已删除，请不要重复操作!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Kind 26. Same flow as onSportListResult, applied to the static joinList.
     */
    private void onTrailListResult() {
        ListLoadTask listTask = (ListLoadTask) arg1;
        JoinListFragment fragment = (JoinListFragment) listTask.fragment;
        fragment.refreshLayout.setRefreshing(false);
        String resultStr = (String) arg2;
        JSONObject resultData = (JSONObject) target;
        if ("ok".equals(resultStr)) {
            JSONArray jsonArray = resultData.getJSONArray("info");
            if (jsonArray == null || jsonArray.size() == 0) {
                fragment.hasMore = false;
                return;
            }
            int page = listTask.page;
            if (page == 0) {
                JoinListFragment.joinList.clear();
            }
            long curTime = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                SportRecord record = new SportRecord();
                record.recordId = jsonObject.e("id");
                record.title = jsonObject.getString("name");
                record.category = jsonObject.getString("addr");
                record.location = jsonObject.getString("area");
                record.endTime = jsonObject.getString("city");
                record.remark = jsonObject.getString("province");
                record.createdBy = jsonObject.getString("info");
                record.photoPath = jsonObject.getString("imgurl");
                record.steps = jsonObject.e("state");
                record.timestamp = jsonObject.getString("date");
                record.subject = jsonObject.getString("datestart");
                record.durationSeconds = jsonObject.e("trailId");
                record.calories = jsonObject.e("plimit");
                record.distance = jsonObject.e("joincount");
                record.imagePath = jsonObject.getString("distance");
                if (record.steps == 1) {
                    record.extraTag = "已取消";
                } else if (curTime > Long.parseLong(record.subject)) {
                    record.extraTag = "已过期";
                } else {
                    record.extraTag = null;
                }
                JoinListFragment.joinList.add(record);
            }
            Log.d("ContentValues", "jsonArr:" + jsonArray.size());
            int count = jsonArray.size();
            fragment.hasMore = count < 10 ? false : true;
            fragment.adapter.refresh();
            return;
        }
        // Only an explicit "error" result shows feedback. Any other non-ok result does nothing
        // apart from stopping the spinner.
        if ("error".equals(resultStr)) {
            if ("tokenErr".equals(resultData.getString("error"))) {
                MediaUtils.handleLoginTimeout(fragment.g(), fragment.i());
            } else {
                Toast.makeText(fragment.i(), "刷新失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Kind 27. Fills the static judgeList. Entries get no expiry check, only the review-state tag.
     */
    private void onPassedListResult() {
        ListLoadTask listTask = (ListLoadTask) arg1;
        JudgeListFragment fragment = (JudgeListFragment) listTask.fragment;
        fragment.refreshLayout.setRefreshing(false);
        boolean isOk = "ok".equals((String) arg2);
        JSONObject resultData = (JSONObject) target;
        if (isOk) {
            JSONArray jsonArray = resultData.getJSONArray("info");
            if (jsonArray == null || jsonArray.size() == 0) {
                fragment.hasMore = false;
                return;
            }
            int page = listTask.page;
            if (page == 0) {
                JudgeListFragment.judgeList.clear();
            }
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                SportRecord record = new SportRecord();
                record.sortOrder = jsonObject.e("pid");
                record.recordId = jsonObject.e("id");
                record.title = jsonObject.getString("name");
                record.category = jsonObject.getString("addr");
                record.location = jsonObject.getString("area");
                record.endTime = jsonObject.getString("city");
                record.remark = jsonObject.getString("province");
                record.createdBy = jsonObject.getString("info");
                record.photoPath = jsonObject.getString("imgurl");
                record.timestamp = jsonObject.getString("date");
                record.status = jsonObject.e("passstate");
                record.subject = jsonObject.getString("datestart");
                record.calories = jsonObject.e("plimit");
                record.extraNote = jsonObject.getString("unpasstext");
                record.imagePath = jsonObject.getString("distance");
                int status = record.status;
                // A passstate of 0 means under review and 1 means passed. Any other value,
                // including one that is absent, is shown as rejected.
                if (status == 0) {
                    record.extraTag = "审核中";
                } else if (status == 1) {
                    record.extraTag = "已通过";
                } else {
                    record.extraTag = "被驳回";
                }
                JudgeListFragment.judgeList.add(record);
            }
            Log.d("ContentValues", "jsonArr:" + jsonArray.size());
            int count = jsonArray.size();
            fragment.hasMore = count < 10 ? false : true;
            fragment.adapter.refresh();
            return;
        }
        if ("tokenErr".equals(resultData.getString("error"))) {
            MediaUtils.handleLoginTimeout(fragment.g(), fragment.i());
        } else {
            Toast.makeText(fragment.i(), "刷新失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kind 28. It builds the selected record, opens the detail screen and finishes this activity.
     * An empty info object only shows a toast.
     */
    private void onSportDetailResult() {
        boolean isOk = "ok".equals((String) arg2);
        SportFetchTask task = (SportFetchTask) arg1;
        if (isOk) {
            JSONObject jsonObject = (JSONObject) target;
            JSONObject infoJson = jsonObject.getJSONObject("info");
            if (infoJson == null || infoJson.size() == 0) {
                Toast.makeText(task.activity.getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
                return;
            }
            task.activity.selected = new SportRecord();
            task.activity.selected.recordId = infoJson.e("id");
            task.activity.selected.title = infoJson.getString("name");
            task.activity.selected.category = infoJson.getString("addr");
            task.activity.selected.location = infoJson.getString("area");
            task.activity.selected.endTime = infoJson.getString("city");
            task.activity.selected.remark = infoJson.getString("province");
            task.activity.selected.createdBy = infoJson.getString("info");
            task.activity.selected.photoPath = infoJson.getString("imgurl");
            task.activity.selected.timestamp = infoJson.getString("date");
            task.activity.selected.subject = infoJson.getString("datestart");
            task.activity.selected.durationSeconds = infoJson.e("trailId");
            task.activity.selected.calories = infoJson.e("plimit");
            task.activity.selected.distance = infoJson.e("joincount");
            task.activity.selected.imagePath = infoJson.getString("distance");
            Intent intent = new Intent(task.activity, SportDetailActivity.class);
            intent.putExtra("info", task.activity.selected);
            task.activity.startActivity(intent);

            task.activity.finish();
        } else {
            Toast.makeText(task.activity.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    public ResultTask(int kind) {
        this.kind = kind;
    }

    public ResultTask(Object arg1, Object arg2, Object target, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.target = target;
    }

    /**
     * The boolean parameter only tells this overload apart from the four-argument constructor. It
     * is never read, and kind is always 0.
     */
    public ResultTask(EventStore eventStore, Listener listener, Payload payload, boolean ignored) {
        this.kind = 0;
        this.arg1 = eventStore;
        this.arg2 = listener;
        this.target = payload;
    }

    /**
     * Builds kind 5. The PendingResult goes in arg1 so that case 5 can finish it once the
     * components have been toggled.
     */
    public ResultTask(Intent intent, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.kind = 5;
        this.arg2 = intent;
        this.target = context;
        this.arg1 = pendingResult;
    }

    /**
     * The insets argument only picks this overload. It is not stored, and kind 9 reads only the
     * view, holder and animator.
     */
    public ResultTask(View view, InsetsState insets, SwitchHolder value, ValueAnimator animator) {
        this.kind = 9;
        this.arg2 = view;
        this.target = value;
        this.arg1 = animator;
    }
}
