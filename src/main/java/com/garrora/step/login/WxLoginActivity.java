/*
 * Runs a WeChat sign-in screen whose clicks open the agreement pages, switch to account login, or
 * send a WeChat SendAuth request once the agreement box is ticked. Replies arrive as EventBus
 * BusMessage events on the main thread. A "wxCode" event with a code starts a DispatchTask on a
 * new thread, and a null code resets the screen. A "msg_loginAck" event with result 0 saves login
 * state to AppPreferences and closes the screen. The EventBus subscription lasts from onCreate to
 * onDestroy.
 */
package com.garrora.step.login;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrora.step.R;
import com.garrora.step.setting.ProtoActivity;

import androidx.appcompat.app.AppCompatActivity;
import com.garrora.step.wxapi.WXEntryActivity;

import app.media.AppPreferences;
import app.media.MediaUtils;

import app.chat.ui.ActivityMessageHandler;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.ThreadMode;

import event.BusMessage;

import app.task.DispatchTask;

public class WxLoginActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public final ActivityMessageHandler loginHandler = new ActivityMessageHandler(7, this);
    /**
     * Holds this activity; it is used as the Context for intents and for
     * AppPreferences.getInstance.
     */
    public WxLoginActivity activity;

    public ProgressBar progressBar;
    public CheckBox agreementCheckBox;
    public LinearLayout wechatButton;
    /**
     * Written to the "openid" preference and to AppPreferences.openid when a login acknowledgement
     * reports result 0.
     */
    public String openId = null;
    public OkHttpClient httpClient = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);

        activity = this;
        progressBar = findViewById(R.id.progressbar);
        agreementCheckBox = findViewById(R.id.weixinLoginCheckBox);

        // The four views here and wechatButton below all route to onClick, which tells them apart
        // by view id.
        findViewById(R.id.titleback).setOnClickListener(this);
        findViewById(R.id.userProtocol).setOnClickListener(this);
        findViewById(R.id.privacyStatement).setOnClickListener(this);
        findViewById(R.id.btn_account_login).setOnClickListener(this);
        wechatButton = findViewById(R.id.wechatButton);
        wechatButton.setOnClickListener(this);

        // Paired with unregister in onDestroy; keep both calls together.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.titleback) {
            finish();
        } else if (viewId == R.id.userProtocol) {
            Intent intent = new Intent();
            intent.setClass(this.activity, ProtoActivity.class);
            // The "activity" extra is 0 for the user protocol, and the privacy statement branch
            // sends 1 to the same ProtoActivity.
            intent.putExtra("activity", 0);
            startActivity(intent);
        } else if (viewId == R.id.privacyStatement) {
            Intent intent = new Intent();
            intent.setClass(this.activity, ProtoActivity.class);
            intent.putExtra("activity", 1);
            startActivity(intent);
        } else if (viewId == R.id.btn_account_login) {
            Intent intent = new Intent();
            intent.setClass(this.activity, LoginActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so back from LoginActivity does
            // not return here.
            finish();
        } else if (viewId == R.id.wechatButton) {
            // With the box unticked, only a toast is shown and no WeChat request is made.
            if (!agreementCheckBox.isChecked()) {
                Toast.makeText(getApplicationContext(), "请先同意用户协议和隐私政策!", Toast.LENGTH_SHORT).show();
            } else {
                IWXAPI wxApi = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID, true);
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(getApplicationContext(), "请先安装微信!", Toast.LENGTH_SHORT).show();
                }
                // The app id is registered with the WeChat API before the auth request is sent.
                wxApi.registerApp(WXEntryActivity.APP_ID);
                // The state is the current time in milliseconds; WeChat answers through WXEntryActivity.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = String.valueOf(System.currentTimeMillis());
                // The send result is only logged; the button is locked below whether or not the
                // send succeeded.
                boolean res = wxApi.sendReq(req);
                Log.d("ContentValues", "api.sendReq:" + res);

                // This is the same view as wechatButton. It stays unclickable until a "wxCode"
                // event with a null code arrives.
                findViewById(R.id.wechatButton).setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the handler can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage newMessage) {
        Log.d("ContentValues", "------- com:".concat(newMessage.type));
        if ("msg_loginAck".equals(newMessage.type)) {
            // A non-zero result leaves the screen open, with the progress bar still showing and
            // the button still disabled.
            int result = ((com.alibaba.fastjson2.JSONObject) newMessage.data).getIntValue("result");
            if (result == 0) {
                // 更新首选项
                AppPreferences appPreferences = AppPreferences.getInstance(activity);
                String openid = openId;
                SharedPreferences preferences = appPreferences.preferences;

                // 使用Editor对象对SharedPreferences中的数据进行编辑。
                SharedPreferences.Editor editor = preferences.edit();
                // Each value is put only when it differs from what is stored, so apply may have
                // nothing to write.
                if (!openid.equals(preferences.getString("openid", null)))
                    editor.putString("openid", openid);
                if (!preferences.getBoolean("isWechatLast", false))
                    editor.putBoolean("isWechatLast", true);//当前为微信登录
                // The comparison uses the in-memory wxLoginDays field, not the stored preference.
                if (appPreferences.wxLoginDays != MediaUtils.getCurrentDayIndex())
                    editor.putInt("wxLoginDays", MediaUtils.getCurrentDayIndex());//登录当天
                editor.apply();// 提交数据
                // The singleton's fields are updated together with the editor, so later readers
                // see the new state without reloading preferences.
                appPreferences.wechatLast = true;//当前为微信登录
                appPreferences.openid = openid;
                finish();
            }
        } else if ("wxCode".equals(newMessage.type)) {
            Log.d("ContentValues", "------- getMessage:" + newMessage.data);
            String code = (String) newMessage.data;
            // A null code restores the button and progress bar so the user can try again.
            if (code != null) {
                // The code is handed to a DispatchTask that runs on a separate thread rather than
                // on the UI thread.
                DispatchTask task = new DispatchTask(this, code, 19, false);
                new Thread(task).start();
            } else {
                progressBar.setVisibility(View.GONE);//隐藏进度条
                wechatButton.setClickable(true);
                Toast.makeText(getApplicationContext(), "用户取消微信登录!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
