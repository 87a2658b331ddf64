/*
 * Runs one of several network requests or response handlers, chosen by kind, and carries its
 * inputs in three untyped slots. The request kinds (15, 16, 17 and 19) build a form POST, run it
 * synchronously and parse the JSON reply. Most of them then hand the result to a response kind by
 * posting a new task onto the owning activity's UI thread; the openid login reports through
 * EventBus instead. The response kinds read arg2 as the server's result string, target as the
 * parsed reply and arg1 as the object that issued the request. They then update lists,
 * preferences, views or handlers. Because the request kinds block on I/O they must run off the
 * main thread, while the response kinds touch views and belong on it.
 */
package app.callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.W;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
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
import app.task.DispatchTask;
import app.trail.Trail;
import app.ui.listener.BackgroundTask;
import app.ui.listener.ProfileTask;

import org.greenrobot.eventbus.EventBus;
import okhttp3.Call;
import workers.ResetPasswordRunnable;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import event.BusMessage;
import okhttp3.Request;
import actions.RegisterRunnable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements Runnable so that an instance can go to a worker thread for a request kind, or to
 * runOnUiThread for a response kind.
 */
public final class ResultTask implements Runnable {
    // Selects which action run() performs.
    public final int kind;
    /**
     * For response kinds this is the object that issued the request. For request kinds it is the
     * activity or delegate that owns the HTTP client. For kinds 14 and 18 it is the request-kind
     * ResultTask itself, whose own arg1 is the activity.
     */
    public Object arg1;
    /**
     * Usually the server's result string, compared against "ok". For request kinds it is the first
     * form input: the phone number, the openid or the old password.
     */
    public Object arg2;
    /**
     * Usually the parsed JSON reply. For request kinds 15, 17 and 19 it is the second form input
     * (SMS code or new password). For kind 16 it is the Context used for preferences and icon
     * storage.
     */
    public Object target;

    @Override
    public final void run() {
        // Every kind without its own case runs the default branch, which expects arg1 to be a
        // SportFetchTask.
        switch (this.kind) {
            // Handles one page of sport results. Index 0 replaces the shared list, and a later
            // index appends to it.
            case 10: {
                SearchTask searchTask = (SearchTask) this.arg1;
                SportActivity sportActivity = (SportActivity) searchTask.target;
                // The spinner is stopped before any branch, so it stops on success, on an empty
                // page and on failure alike.
                sportActivity.refreshLayout.setRefreshing(false);
                if ("ok".equals((String) this.arg2)) {
                    JSONObject jsonObject = (JSONObject) this.target;
                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    int i = searchTask.index;
                    // An empty or missing info array ends paging. On the first page it also shows
                    // the hint view and empties the list, so no stale results stay visible.
                    if (jsonArray == null || jsonArray.size() == 0) {
                        sportActivity.hasMore = false;
                        if (i == 0) {
                            sportActivity.hintView.setVisibility(View.VISIBLE);
                            sportActivity.allItems.clear();
                        }
                    } else {
                        if (i == 0) {
                            sportActivity.allItems.clear();
                            sportActivity.isRefreshing = true;
                        }
                        for (int i2 = 0; i2 < jsonArray.size(); i2++) {
                            // Server keys map onto SportRecord fields without matching names, for
                            // example addr to category and city to endTime. Any change here must
                            // be mirrored in onSportListResult, onJoinListResult and
                            // onSportDetailResult, which use the same mapping.
                            SportRecord record = new SportRecord();
                            JSONObject item = (JSONObject) jsonArray.get(i2);
                            record.recordId = item.getIntValue("id");
                            record.title = item.getString("name");
                            record.category = item.getString("addr");
                            record.location = item.getString("area");
                            record.endTime = item.getString("city");
                            record.remark = item.getString("province");
                            record.createdBy = item.getString("info");
                            record.photoPath = item.getString("imgurl");
                            record.timestamp = item.getString("date");
                            record.startDate = item.getString("datestart");
                            record.trailId = item.getIntValue("trailId");
                            record.memberLimit = item.getIntValue("plimit");
                            record.joinCount = item.getIntValue("joincount");
                            record.distance = item.getString("distance");
                            sportActivity.allItems.add(record);
                        }
                        // A page of fewer than 10 items means no further pages. For example, 7
                        // items set hasMore false and 10 items set it true. An exact multiple of
                        // 10 therefore costs one extra request, which comes back empty.
                        if (jsonArray.size() < 10) {
                            sportActivity.hasMore = false;
                        } else {
                            sportActivity.hasMore = true;
                        }
                        // Called only when items were added; the empty-page branch skips it.
                        SportActivity.searchAndRefresh(sportActivity);
                    }
                } else {
                    // On failure only a toast appears; hasMore and the list keep their previous
                    // values.
                    Toast.makeText(sportActivity.self, "刷新失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Forgotten-password reply. The activity's handler gets what 0 on success, or what 1
            // with the server's error text as obj.
            case 12: {
                boolean isOk = "ok".equals((String) this.arg2);
                ForgetPasswordActivity forgetActivity = ((ResetPasswordRunnable) this.arg1).owner;
                if (isOk) {
                    forgetActivity.handler.sendEmptyMessage(0);
                } else {
                    // fastjson2 getString returns null for an absent key, so a non-ok reply
                    // without an error field sends obj as null.
                    String errMsg1 = ((JSONObject) this.target).getString("error");
                    Message msg1 = new Message();
                    msg1.what = 1;
                    msg1.obj = errMsg1;
                    forgetActivity.handler.sendMessage(msg1);
                }
                return;
            }
            // Same 0/1 message protocol as kind 12, delivered to the RegisterRunnable's owner.
            case 13: {
                boolean isOk = "ok".equals((String) this.arg2);
                RegisterActivity registerActivity = ((RegisterRunnable) this.arg1).owner;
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
                // Kind 15 posts this task with itself as arg1, so the activity sits one level
                // deeper, in that task's own arg1.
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
            // Unregister request. It blocks on call.execute until the reply arrives, and the
            // outcome reaches kind 14 or the handler.
            case 15: {
                UnRegisterActivity activity = (UnRegisterActivity) this.arg1;
                // The client is created on first use and kept on the activity, so repeated
                // attempts share one client.
                if (activity.session == null) {
                    activity.session = new OkHttpClient();
                }
                FormBody.Builder form = new FormBody.Builder();
                W.r(new StringBuilder(), activity.userStore.userId, "", form, "userid");
                form.add("token", activity.userStore.token);
                form.add("phone", (String) this.arg2);
                form.add("smscode", (String) this.target);
                Request.Builder request = W.d("POST", form.build());
                Request httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/unregister", request);
                OkHttpClient client = activity.session;
                Call call = W.p(client, client, httpRequest);
                try {
                    JSONObject json = JSON.parseObject(call.execute().body().string());
                    String result = json.getString("result");
                    // Passes this task as arg1, so kind 14 can reach the activity through it.
                    activity.runOnUiThread(new ResultTask(this, result, json, 14));
                } catch (IOException e) {
                    e.printStackTrace();
                    // What 2 marks a network failure, kept apart from 0 and 1, which carry the
                    // server's own answer.
                    activity.handler.sendEmptyMessage(2);
                }
                return;
            }
            // Login by openid. Unlike the other request kinds, it reports back only through the
            // EventBus messages msg_loginAck and msg_loginErr, not through an activity handler.
            case 16: {
                Context host = (Context) this.target;
                TaggedDelegate delegate = (TaggedDelegate) this.arg1;
                // The delegate's target field holds the shared client, created on first use.
                if (delegate.target == null) {
                    delegate.target = new OkHttpClient();
                }
                String openid = (String) this.arg2;
                Request.Builder request = W.d("POST", new FormBody.Builder().add("openid", openid).build());
                Request httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/wxlogin", request);
                OkHttpClient client = (OkHttpClient) delegate.target;
                Call call = W.p(client, client, httpRequest);
                try {
                    String body = call.execute().body().string();
                    // A body that is not valid JSON produces the same network-error message as an
                    // IOException.
                    if (!JSON.isValid(body)) {
                        EventBus.getDefault().post(new BusMessage("msg_loginErr", "网络错误！"));
                    } else {
                        JSONObject json = JSON.parseObject(body);
                        int resultCode = json.getIntValue("result");
                        Log.d("ContentValues", "wxlogin result:" + resultCode);
                        // Here success is the number 0 in result, not the string "ok" that the
                        // response kinds test.
                        if (resultCode == 0) {
                            int userId = json.getIntValue("id");
                            String token = json.getString("token");
                            String name = json.getString("name");
                            String phone = json.getString("phone");
                            String icon = json.getString("icon");
                            // Fills the preferences singleton's fields; unlike onIconChanged, this
                            // branch opens no SharedPreferences editor itself.
                            AppPreferences prefs = AppPreferences.getInstance(host);
                            prefs.token = token;
                            prefs.name = name;
                            prefs.loggedIn = true;
                            prefs.userId = userId;
                            prefs.icon = icon;
                            prefs.account = phone;
                            prefs.wechatLogin = true;
                            // The icon is fetched only when the server names one and no file of
                            // that name is in the icon directory yet. An existing file is reused
                            // as is.
                            if (icon != null) {
                                String iconDir = MediaUtils.getIconDir(host);
                                File file = new File(iconDir + "/" + icon);
                                if (!file.exists()) {
                                    Log.d("ContentValues", "downloadIcon:" + icon);
                                    delegate.fetchData(host, icon);
                                }
                            }
                            // Posted after the preference fields are set, so subscribers handling
                            // the ack already see the new token and user id.
                            EventBus.getDefault().post(new BusMessage("msg_loginAck", json));
                        } else {
                            EventBus.getDefault().post(new BusMessage("msg_loginErr", "登录失败！"));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new BusMessage("msg_loginErr", "网络错误！"));
                }
                return;
            }
            // Change-password request with the old password from arg2 and the new one from target.
            // The parsed reply goes to a DispatchTask and an IOException to a BackgroundTask, both
            // on the UI thread.
            case 17: {
                ChangePasswordActivity activity2 = (ChangePasswordActivity) this.arg1;
                if (activity2.pendingRequest == null) {
                    // Same lazy creation as kind 15, kept on the activity's pendingRequest field.
                    activity2.pendingRequest = new OkHttpClient();
                }
                FormBody.Builder form = new FormBody.Builder();
                W.r(new StringBuilder(), activity2.user.userId, "", form, "userid");
                form.add("oldPassword", (String) this.arg2);
                form.add("password", (String) this.target);
                form.add("token", activity2.user.token);
                Request.Builder request = W.d("POST", form.build());
                Request httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/changePassword", request);
                OkHttpClient client = activity2.pendingRequest;
                Call call = W.p(client, client, httpRequest);
                try {
                    JSONObject json = JSON.parseObject(call.execute().body().string());
                    // Passes this task along with the reply so the UI-thread handler can reach the
                    // activity through arg1.
                    activity2.runOnUiThread(new DispatchTask(this, json, 27, false));
                } catch (IOException e) {
                    e.printStackTrace();
                    activity2.runOnUiThread(new BackgroundTask(0, this));
                }
                return;
            }
            case 18: {
                boolean isOk = "ok".equals((String) this.arg2);
                // Kind 19 posts this task with itself as arg1, so the ChangePhoneActivity is that
                // task's own arg1. Messages use the same 0/1 codes, sent to its eventHandler.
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
            // Nickname-change reply. On success the name held by the ProfileTask becomes the
            // preference value and the displayed text, then msg_name_change is posted.
            case 20: {
                boolean isOk = "ok".equals((String) this.arg2);
                ProfileTask profileTask = (ProfileTask) this.arg1;
                UserInfoActivity userActivity = profileTask.activity;
                if (isOk) {
                    // The chained assignment gives the preferences field and the local variable
                    // the same value, so the view shows exactly what was stored.
                    String name = userActivity.userPrefs.name = profileTask.value;
                    userActivity.nicknameView.setText(name);
                    EventBus.getDefault().post(new BusMessage("msg_name_change", null));
                    Toast.makeText(userActivity, "修改昵称成功！", Toast.LENGTH_SHORT).show();
                } else if ("tokenErr".equals(((JSONObject) this.target).getString("error"))) {
                    MediaUtils.handleLoginTimeout(userActivity, userActivity.activity);
                } else {
                    Toast.makeText(userActivity.activity, "刷新失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 21:
                onIconChanged();
                return;
            case 24:
                onSportListResult();
                return;
            case 25:
                onDeleteResult();
                return;
            case 26:
                onJoinListResult();
                return;
            case 27:
                onJudgeListResult();
                return;
            case 28:
                onSportDetailResult();
                return;
            // Trail detail reply for the ShareJumpActivity. It builds a Trail, opens
            // TrailTShowActivity with it as the info extra and finishes the current activity, so
            // going back skips it.
            default: {
                boolean isOk2 = "ok".equals((String) this.arg2);
                ShareJumpActivity shareActivity = ((SportFetchTask) this.arg1).activity;
                if (isOk2) {
                    JSONObject jsonObject2 = (JSONObject) this.target;
                    JSONObject infoJson = jsonObject2.getJSONObject("info");
                    // A missing or empty info object only shows a no-data toast and leaves the
                    // activity open.
                    if (infoJson == null || infoJson.size() == 0) {
                        Toast.makeText(shareActivity.getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
                    } else {
                        Trail trail = new Trail();
                        trail.id = infoJson.getIntValue("id");
                        trail.title = infoJson.getString("name");
                        trail.pic = infoJson.getString("addr");
                        trail.city = infoJson.getString("area");
                        trail.district = infoJson.getString("city");
                        trail.cover = infoJson.getString("province");
                        trail.state = infoJson.getIntValue("steps");
                        infoJson.getString("info");
                        trail.author = infoJson.getString("filepath");
                        // The date and datestart values arrive as strings and are parsed with
                        // Long.parseLong, so both must hold decimal integer text; null or other
                        // text throws NumberFormatException.
                        trail.startTime = Long.parseLong(infoJson.getString("date"));
                        trail.endTime = Long.parseLong(infoJson.getString("datestart"));
                        // getFloat returns a boxed Float, so duration must be present for
                        // floatValue to succeed.
                        trail.duration = infoJson.getFloat("duration").floatValue();
                        trail.distance = infoJson.getDoubleValue("distance");
                        trail.likeCount = infoJson.getIntValue("thumbup");
                        trail.favCount = infoJson.getIntValue("collect");
                        trail.createTime = infoJson.getLongValue("createTime");
                        Intent intent4 = new Intent(shareActivity, TrailTShowActivity.class);
                        intent4.putExtra("info", trail);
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
     * Icon-upload reply (kind 21). On success it deletes the previously cached icon file, records
     * the new name from the ProfileTask, persists it and announces the change.
     */
    private void onIconChanged() {
        boolean isOk = "ok".equals((String) arg2);
        JSONObject resultData = (JSONObject) target;
        ProfileTask callbackRef = (ProfileTask) arg1;
        UserInfoActivity userAct = callbackRef.activity;
        if (isOk) {
            // The old file is deleted before its name is overwritten, because the name is lost
            // afterwards. If the file is already gone, delete just returns false.
            if (userAct.userPrefs.icon != null) {
                String iconPath = MediaUtils.getIconDir(userAct.activity);
                File prevIcon = new File(iconPath + "/" + userAct.userPrefs.icon);
                prevIcon.delete();
            }
            AppPreferences prefs = userAct.userPrefs;
            prefs.icon = callbackRef.value;
            // Unlike the nickname in kind 20, the icon name is also written to SharedPreferences;
            // apply saves it asynchronously.
            SharedPreferences.Editor editor = prefs.preferences.edit();
            editor.putString("icon", prefs.icon);
            editor.apply();
            // Posted only after the new name is stored, carrying the server reply as payload.
            EventBus.getDefault().post(new BusMessage("msg_icon_change", resultData));
        } else {
            String errMsg = resultData.getString("error");
            // The server's error text is appended to the toast; an error of tokenErr, for example,
            // shows 提交失败:tokenErr.
            Toast.makeText(userAct.getApplicationContext(), "提交失败:" + errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kind 19 request. It posts the phone number from arg2 and the SMS code from target, with the
     * stored user id and token, to /changephone and blocks until the reply arrives.
     */
    private void changePhone() {
        ChangePhoneActivity activity = (ChangePhoneActivity) arg1;
        if (activity.pendingRequest == null) {
            // The client is created on first use and stays on the activity for reuse.
            activity.pendingRequest = new OkHttpClient();
        }

        FormBody.Builder form = new FormBody.Builder();
        W.r(new StringBuilder(), activity.user.userId, "", form, "userid");
        form.add("token", activity.user.token);
        form.add("phone", (String) arg2);
        form.add("smscode", (String) target);

        Request.Builder request = W.d("POST", form.build());
        Request httpRequest = W.e(new StringBuilder(), MediaUtils.smartUrl, "/changephone", request);
        OkHttpClient client = activity.pendingRequest;
        Call call = W.p(client, client, httpRequest);

        try {
            JSONObject response = JSON.parseObject(call.execute().body().string());
            String result = response.getString("result");
            // Passing this task as arg1 lets kind 18 reach the activity through it.
            ResultTask task = new ResultTask(this, result, response, 18);
            activity.runOnUiThread(task);
        } catch (IOException e) {
            e.printStackTrace();
            // What 2 reports a network failure, separate from the 0/1 codes that kind 18 sends for
            // the server's answer.
            activity.eventHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Kind 24 reply. It fills the static applyList; page 0 clears the list first and later pages
     * append to it.
     */
    private void onSportListResult() {
        ListLoadTask listTask = (ListLoadTask) arg1;
        ApplyListFragment fragment = (ApplyListFragment) listTask.fragment;
        fragment.refreshLayout.setRefreshing(false);
        boolean isOk = "ok".equals((String) arg2);
        JSONObject resultData = (JSONObject) target;
        if (isOk) {
            JSONArray jsonArray = resultData.getJSONArray("info");
            // An empty page only clears hasMore. The list and adapter stay untouched, even on page
            // 0, so old entries remain.
            if (jsonArray == null || jsonArray.size() == 0) {
                fragment.hasMore = false;
                return;
            }
            int page = listTask.page;
            if (page == 0) {
                ApplyListFragment.applyList.clear();
            }
            // Read once before the loop, so every record is compared against the same instant.
            long curTime = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                SportRecord record = new SportRecord();
                record.recordId = jsonObject.getIntValue("id");
                record.title = jsonObject.getString("name");
                record.category = jsonObject.getString("addr");
                record.location = jsonObject.getString("area");
                record.endTime = jsonObject.getString("city");
                record.remark = jsonObject.getString("province");
                record.createdBy = jsonObject.getString("info");
                record.photoPath = jsonObject.getString("imgurl");
                record.timestamp = jsonObject.getString("date");
                record.state = jsonObject.getIntValue("state");
                record.startDate = jsonObject.getString("datestart");
                record.memberLimit = jsonObject.getIntValue("plimit");
                record.trailId = jsonObject.getIntValue("trailId");
                record.joinCount = jsonObject.getIntValue("joincount");
                record.distance = jsonObject.getString("distance");
                // State 1 means cancelled, whatever the date. Otherwise a start earlier than now
                // means expired. For example, datestart 1000 with curTime 2000 gives 已过期, and
                // datestart 3000 leaves the tag null.
                if (record.state == 1) {
                    record.extraTag = "已取消";
                } else if (curTime > Long.parseLong(record.startDate)) {
                    record.extraTag = "已过期";
                } else {
                    record.extraTag = null;
                }
                ApplyListFragment.applyList.add(record);
            }
            int count = jsonArray.size();
            // Same rule as kind 10: fewer than ten items means the last page.
            fragment.hasMore = count < 10 ? false : true;
            fragment.adapter.notifyDataSetChanged();
        } else if ("tokenErr".equals(resultData.getString("error"))) {
            MediaUtils.handleLoginTimeout(fragment.getActivity(), fragment.getContext());
        } else {
            Toast.makeText(fragment.getContext(), "刷新失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kind 25 reply. On success it removes the entry at the fragment's stored position from the
     * static joinList and refreshes the adapter.
     */
    private void onDeleteResult() {
        boolean hasError = !"ok".equals((String) arg2);
        JoinListFragment fragment = (JoinListFragment) ((ActionRunnable) arg1).target;
        if (!hasError) {
            // position must still point at the entry chosen for deletion; removing by index shifts
            // every later item down by one.
            JoinListFragment.joinList.remove(fragment.position);
            fragment.adapter.notifyDataSetChanged();
            Toast.makeText(fragment.getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject resultData = (JSONObject) target;
        // Only the notsport error produces a toast, saying the item was already deleted. Any other
        // error returns without feedback.
        boolean match = "notsport".equals(resultData.getString("error"));
        if (!match) return;
        Toast.makeText(fragment.getActivity(), "已删除，请不要重复操作!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Kind 26 reply. It pages and tags joinList the same way onSportListResult does for applyList.
     */
    private void onJoinListResult() {
        ListLoadTask listTask = (ListLoadTask) arg1;
        JoinListFragment fragment = (JoinListFragment) listTask.fragment;
        fragment.refreshLayout.setRefreshing(false);
        String resultStr = (String) arg2;
        JSONObject resultData = (JSONObject) target;
        // Only "ok" loads data; the failure path below runs only when the result is exactly
        // "error".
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
                record.recordId = jsonObject.getIntValue("id");
                record.title = jsonObject.getString("name");
                record.category = jsonObject.getString("addr");
                record.location = jsonObject.getString("area");
                record.endTime = jsonObject.getString("city");
                record.remark = jsonObject.getString("province");
                record.createdBy = jsonObject.getString("info");
                record.photoPath = jsonObject.getString("imgurl");
                record.state = jsonObject.getIntValue("state");
                record.timestamp = jsonObject.getString("date");
                record.startDate = jsonObject.getString("datestart");
                record.trailId = jsonObject.getIntValue("trailId");
                record.memberLimit = jsonObject.getIntValue("plimit");
                record.joinCount = jsonObject.getIntValue("joincount");
                record.distance = jsonObject.getString("distance");
                if (record.state == 1) {
                    record.extraTag = "已取消";
                } else if (curTime > Long.parseLong(record.startDate)) {
                    record.extraTag = "已过期";
                } else {
                    record.extraTag = null;
                }
                JoinListFragment.joinList.add(record);
            }
            // Logs the size of the received page.
            Log.d("ContentValues", "jsonArr:" + jsonArray.size());
            int count = jsonArray.size();
            fragment.hasMore = count < 10 ? false : true;
            fragment.adapter.notifyDataSetChanged();
            return;
        }
        // Any other result string, neither ok nor error, returns without a toast or timeout
        // handling.
        if ("error".equals(resultStr)) {
            if ("tokenErr".equals(resultData.getString("error"))) {
                MediaUtils.handleLoginTimeout(fragment.getActivity(), fragment.getContext());
            } else {
                Toast.makeText(fragment.getContext(), "刷新失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Kind 27 reply. It fills the static judgeList with review entries, keeping pid in sortOrder
     * and the rejection text in extraNote.
     */
    private void onJudgeListResult() {
        ListLoadTask listTask = (ListLoadTask) arg1;
        JudgeListFragment fragment = (JudgeListFragment) listTask.fragment;
        fragment.refreshLayout.setRefreshing(false);
        boolean isOk = "ok".equals((String) arg2);
        JSONObject resultData = (JSONObject) target;
        if (isOk) {
            JSONArray jsonArray = resultData.getJSONArray("info");
            // As in the other list handlers, an empty page only clears hasMore.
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
                record.sortOrder = jsonObject.getIntValue("pid");
                record.recordId = jsonObject.getIntValue("id");
                record.title = jsonObject.getString("name");
                record.category = jsonObject.getString("addr");
                record.location = jsonObject.getString("area");
                record.endTime = jsonObject.getString("city");
                record.remark = jsonObject.getString("province");
                record.createdBy = jsonObject.getString("info");
                record.photoPath = jsonObject.getString("imgurl");
                record.timestamp = jsonObject.getString("date");
                record.status = jsonObject.getIntValue("passstate");
                record.startDate = jsonObject.getString("datestart");
                record.memberLimit = jsonObject.getIntValue("plimit");
                record.extraNote = jsonObject.getString("unpasstext");
                record.distance = jsonObject.getString("distance");
                // passstate 0 gives 审核中 and 1 gives 已通过. Every other value, for example 2 or -1,
                // gives 被驳回.
                int status = record.status;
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
            // Same ten-item page rule as the other lists.
            fragment.hasMore = count < 10 ? false : true;
            fragment.adapter.notifyDataSetChanged();
            return;
        }
        if ("tokenErr".equals(resultData.getString("error"))) {
            MediaUtils.handleLoginTimeout(fragment.getActivity(), fragment.getContext());
        } else {
            Toast.makeText(fragment.getContext(), "刷新失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kind 28 reply. It builds the activity's selected SportRecord, sends it to
     * SportDetailActivity as the info extra and then finishes the current activity.
     */
    private void onSportDetailResult() {
        boolean isOk = "ok".equals((String) arg2);
        SportFetchTask task = (SportFetchTask) arg1;
        if (isOk) {
            JSONObject jsonObject = (JSONObject) target;
            JSONObject infoJson = jsonObject.getJSONObject("info");
            // A missing or empty info object shows a no-data toast and leaves the current activity
            // open.
            if (infoJson == null || infoJson.size() == 0) {
                Toast.makeText(task.activity.getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept on the activity's selected field as well as placed in the intent below.
            task.activity.selected = new SportRecord();
            task.activity.selected.recordId = infoJson.getIntValue("id");
            task.activity.selected.title = infoJson.getString("name");
            task.activity.selected.category = infoJson.getString("addr");
            task.activity.selected.location = infoJson.getString("area");
            task.activity.selected.endTime = infoJson.getString("city");
            task.activity.selected.remark = infoJson.getString("province");
            task.activity.selected.createdBy = infoJson.getString("info");
            task.activity.selected.photoPath = infoJson.getString("imgurl");
            task.activity.selected.timestamp = infoJson.getString("date");
            task.activity.selected.startDate = infoJson.getString("datestart");
            task.activity.selected.trailId = infoJson.getIntValue("trailId");
            task.activity.selected.memberLimit = infoJson.getIntValue("plimit");
            task.activity.selected.joinCount = infoJson.getIntValue("joincount");
            task.activity.selected.distance = infoJson.getString("distance");
            Intent intent = new Intent(task.activity, SportDetailActivity.class);
            intent.putExtra("info", task.activity.selected);
            task.activity.startActivity(intent);

            // finish runs after startActivity, so the detail screen replaces this one in the back
            // stack.
            task.activity.finish();
        } else {
            // On a non-ok result the activity stays open and only a load-failed toast appears.
            Toast.makeText(task.activity.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves arg1, arg2 and target null. They must be assigned before run, because every case
     * reads at least arg1.
     */
    public ResultTask(int kind) {
        this.kind = kind;
    }

    /**
     * kind is fixed at construction, while the three slots stay public and can be reassigned
     * afterwards.
     */
    public ResultTask(Object arg1, Object arg2, Object target, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.target = target;
    }

}
