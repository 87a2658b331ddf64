/*
 * Receives WeChat's answer to a sign-in request through the Open SDK. The SDK handle built in
 * onCreate parses the launching intent and calls back onReq or onResp, and onNewIntent feeds later
 * intents to the same handle. Whatever the outcome, the activity closes after one answer.
 */
package com.garrora.step.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import event.BusMessage;

/**
 * The screen WeChat opens to answer the app's sign-in request: posts "wxCode" on the bus with the
 * authorization code (null when the user cancelled or was refused), which WxLoginActivity waits
 * for, and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // handleIntent returns false when the intent carries nothing the SDK recognises; no
        // callback will then come, so the screen closes itself.
        if (!this.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String code = null;
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = ((SendAuth.Resp) resp).code;
        }
        Log.d("ContentValues", "wechat auth errCode:" + resp.errCode);
        // The message is posted even when code stays null, so the waiting sign-in screen always
        // gets an answer.
        EventBus.getDefault().post(new BusMessage("wxCode", code));
        finish();
    }
}
