/*
 * Signs in with WeChat in three steps that share one WXApiImpl. First it checks that the WeChat
 * package is installed with a matching signature. Then it registers the app id by broadcast, and
 * finally it starts WeChat's entry activity with an auth request whose state is a timestamp. A
 * failed step only logs or shows a toast, so the next step still runs, and the later steps repeat
 * the signature check on the api's context. The register and request intents carry the same sdk
 * version, caller package, content string and checksum extras.
 */
package com.garrora.step.login;

/*
 * Out of the build. WxLoginActivity's WeChat sign-in once inlined the WeChat SDK's
 * WXApiImplV10.registerApp and sendReq, through fields the SDK keeps private; the screen now calls
 * the SDK (WXAPIFactory, IWXAPI.registerApp, sendReq with a SendAuth.Req). The inlined lines stand
 * here unchanged, for the record.
 */

import wechat.WXApiImpl;
import wechat.WxStatCallback;
import auth.WxRequest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.media.session.a_2;
import map.MarkerCoordinates;
import geo.GeoUtils;
import app.concurrent.CommonUtils;
import text.ConcatHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

final class InlinedWxAuthRequest {
    /**
     * Runs all three steps in one call with no early return. The only outcome is the local res,
     * which is true only when startActivity returns without throwing.
     */
    void send(WxLoginActivity this_) {
                // wxApi supplies the context, checkSignature and appId to every step below, and
                // its context is cast to Activity each time it is read.
                WXApiImpl wxApi = MarkerCoordinates.createWxApi(this);

                // check that WeChat is installed with a valid signature
                Context context = (Activity) wxApi.context;
                boolean isWechatInstalled = false;
                try {
                    // GET_SIGNATURES is requested so that packageInfo.signatures is filled in for
                    // the check below.
                    PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
                    if (packageInfo != null) {
                        // A NameNotFoundException or a failed signature match leaves
                        // isWechatInstalled false.
                        isWechatInstalled = GeoUtils.hasValidSignature(packageInfo.signatures, wxApi.checkSignature);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // WeChat is not installed
                }
                // The toast does not stop the flow; registration and the auth request below still
                // run.
                if (!isWechatInstalled) {
                    Toast.makeText(getApplicationContext(), "请先安装微信!", Toast.LENGTH_SHORT).show();
                }

                // register the app with WeChat
                Activity apiActivity = (Activity) wxApi.context;
                // Registration runs only when checkAppSignature passes for the wxApi context;
                // otherwise it only logs, and the request step below repeats the same check.
                if (!GeoUtils.checkAppSignature(apiActivity, wxApi.checkSignature)) {
                    Log.e("MicroMsg.SDK.WXApiImplV10", "register app failed for wechat app signature check failed");
                } else {
                    Log.d("MicroMsg.SDK.WXApiImplV10", "registerApp, appId = YOUR_WECHAT_APP_ID");
                    wxApi.appId = "YOUR_WECHAT_APP_ID";
                    // statCallback is static, so the lifecycle callbacks are registered on the
                    // Application once per process, by the first registration that has an
                    // activity.
                    if (WXApiImpl.statCallback == null) {
                        if (apiActivity != null) {
                            // initStat runs before the callback is created and registered, and
                            // only on the first registration in the process.
                            WXApiImpl.initStat(apiActivity);
                            WXApiImpl.statCallback = new WxStatCallback(apiActivity);
                            apiActivity.getApplication().registerActivityLifecycleCallbacks(WXApiImpl.statCallback);
                        } else {
                            Log.w("MicroMsg.SDK.WXApiImplV10",
                                    "context is not instanceof Activity or Service, disable WXStat");
                        }
                    }
                    Log.d("MicroMsg.SDK.WXApiImplV10", "registerApp, appId = YOUR_WECHAT_APP_ID");
                    wxApi.appId = "YOUR_WECHAT_APP_ID";
                    Log.d("MicroMsg.SDK.WXApiImplV10", "register app " + apiActivity.getPackageName());
                    // The same content string, version 620953856 and package name feed a_2.h, so
                    // the checksum only matches if all three equal the values put in the extras.
                    String content = "weixin://registerapp?appid=" + (String) wxApi.appId;
                    if (CommonUtils.isEmpty("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER")) {
                        Log.e("MicroMsg.SDK.MMessage", "send fail, action is null");
                    } else {
                        String permission;
                        if (!CommonUtils.isEmpty("com.tencent.mm")) {
                            permission = "com.tencent.mm.permission.MM_MESSAGE";
                        } else {
                            permission = null;
                        }
                        // The register message is broadcast by action, not to a named component.
                        // Which receivers get it depends on the permission passed when sending.
                        Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER");
                        String packageName = apiActivity.getPackageName();
                        intent.putExtra("_mmessage_sdkVersion", 620953856);
                        intent.putExtra("_mmessage_appPackage", packageName);
                        intent.putExtra("_mmessage_content", content);
                        // Sent as a long, so it must be read back as a long value of 0.
                        intent.putExtra("_mmessage_support_content_type", 0L);
                        intent.putExtra("_mmessage_checksum", a_2.h(620953856, content, packageName));
                        // Only receivers holding the MM_MESSAGE permission get this broadcast;
                        // permission is null only if isEmpty reports the package name empty.
                        apiActivity.sendBroadcast(intent, permission);
                        Log.d("MicroMsg.SDK.MMessage", "send mm message, intent=" + intent + ", perm=" + permission);
                    }
                }

                // send the auth request to WeChat
                WxRequest req = new WxRequest();
                // The state is the current time in milliseconds, a 13-digit string such as
                // 1700000000000, well under the 1024-character limit checked below.
                req.state = String.valueOf(System.currentTimeMillis());
                Activity sendActivity = (Activity) wxApi.context;
                boolean res = false;
                // Repeats the registration signature check. If it fails, nothing is sent and res
                // stays false.
                if (!GeoUtils.checkAppSignature(sendActivity, wxApi.checkSignature)) {
                    Log.e("MicroMsg.SDK.WXApiImplV10", "sendReq failed for wechat app signature check failed");
                } else {
                    String state = (String) req.state;
                    // A null state also passes; a state over 1024 characters only logs, and res
                    // stays false.
                    if (state == null || state.length() <= 1024) {
                        Log.i("MicroMsg.SDK.WXApiImplV10", "sendReq, req type = 1");
                        Bundle bundle = new Bundle();
                        // The request's own fields go into the bundle first. The message extras
                        // are put on the intent after putExtras, so an extra with the same key
                        // replaces the request's value.
                        req.toBundle(bundle);
                        // The token query passes appId and the version as a string; a null or
                        // empty cursor leaves token null, and the request is still sent with a
                        // null "_message_token".
                        Cursor cursor = sendActivity.getContentResolver()
                                .query(Uri.parse("content://com.tencent.mm.sdk.comm.provider/genTokenForOpenSdk"), null,
                                        null, new String[]{(String) wxApi.appId, "620953856"}, null);
                        String token;
                        if (cursor != null && cursor.moveToFirst()) {
                            token = cursor.getString(0);
                            Log.i("MicroMsg.SDK.WXApiImplV10", "getTokenFromWX token received");
                            cursor.close();
                        } else {
                            token = null;
                        }
                        // The content differs from registration (sendreq instead of registerapp),
                        // so this checksum differs from the broadcast's even with the same version
                        // and package.
                        String sendContent = "weixin://sendreq?appid=" + (String) wxApi.appId;
                        if (!CommonUtils.isEmpty("com.tencent.mm")) {
                            String className = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
                            // The wxapi.WXEntryActivity fallback is used only if isEmpty reports
                            // the stub class name empty.
                            if (CommonUtils.isEmpty("com.tencent.mm.plugin.base.stub.WXEntryActivity")) {
                                className = ConcatHelper.concat("com.tencent.mm", ".wxapi.WXEntryActivity");
                            }
                            Log.d("MicroMsg.SDK.MMessageAct",
                                    "send, targetPkgName = com.tencent.mm, targetClassName = " + className);
                            Intent intent = new Intent();
                            // setClassName makes the intent explicit, so only this activity in the
                            // WeChat package can receive it.
                            intent.setClassName("com.tencent.mm", className);
                            intent.putExtras(bundle);
                            String packageName = sendActivity.getPackageName();
                            intent.putExtra("_mmessage_sdkVersion", 620953856);
                            intent.putExtra("_mmessage_appPackage", packageName);
                            intent.putExtra("_mmessage_content", sendContent);
                            // The checksum is computed from the same version, content and package
                            // values that are put in the extras around it.
                            intent.putExtra("_mmessage_checksum", a_2.h(620953856, sendContent, packageName));
                            intent.putExtra("_message_token", token);
                            // The request opens in a new task; any exception from startActivity is
                            // logged and leaves res false.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                sendActivity.startActivity(intent);
                                Log.d("MicroMsg.SDK.MMessageAct", "send mm message, intent=" + intent);
                                res = true;
                            } catch (Exception e) {
                                Log.e("MicroMsg.SDK.MMessageAct", "send fail, ex = " + e.getMessage());
                            }
                        } else {
                            Log.e("MicroMsg.SDK.MMessageAct",
                                    "send fail, invalid targetPkgName, targetPkgName = com.tencent.mm");
                        }
                    } else {
                        // Both errors are logged only for a state longer than 1024 characters, and
                        // nothing is sent in that case.
                        Log.e("MicroMsg.SDK.SendAuth.Req", "checkArgs fail, state is invalid");
                        Log.e("MicroMsg.SDK.WXApiImplV10", "sendReq checkArgs fail");
                    }
                }
    }
}
