/*
 * Stand-in for WeChat's app answering the app's sign-in request: it sends the auth response to the
 * app's WXEntryActivity through the WeChat SDK's own channel, with the mark that WeChat puts on its
 * answers. The auth code is then turned into an openid by the server stand-in (/getAppOpenID).
 */
package stubserver;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WeChatApp {
    private static final String TOKEN = "com.tencent.mm.openapi.token";

    private WeChatApp() {
    }

    /** errCode 0 with a code is a granted sign-in; BaseResp.ErrCode.ERR_USER_CANCEL a cancelled one. */
    public static void answerAuth(Context context, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = context.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "com.tencent.mm";
        args.token = TOKEN;
        args.bundle = bundle;
        // A direct start (launch mode 2 would send a PendingIntent instead), so that the mark can be put on it.
        args.launchMode = 1;
        MMessageActV2.send(new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                intent.putExtra("wx_token_key", TOKEN);
                super.startActivity(intent);
            }
        }, args);
    }
}
