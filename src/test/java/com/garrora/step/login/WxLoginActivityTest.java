/*
 * Tests the WeChat login flow without the WeChat app. WeChatApp.answerAuth plays the app's reply,
 * which the test routes into WXEntryActivity the way the system would start it, and
 * WxLoginActivity then reacts to the code it receives. The first test covers a cancelled and then
 * an accepted auth started from the main screen's avatar. The second forces an empty openid reply
 * by rerouting the activity's HTTP client.
 */
package com.garrora.step.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrora.step.MainActivity;
import com.garrora.step.R;
import com.garrora.step.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.media.AppPreferences;
import okhttp3.OkHttpClient;
import stubserver.WeChatApp;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WxLoginActivityTest {

    @Before
    public void freshProcess() throws Exception {
        Accounts.freshProcess();
    }

    /** WeChat (its stand-in) answering the app's auth request: the app opens WXEntryActivity with it. */
    private static void weChatAnswers(int errCode, String code) {
        // answerAuth starts an activity; the started intent is taken from the application's shadow
        // and handed to WXEntryActivity, whose setup runs its handling of the response.
        WeChatApp.answerAuth(RuntimeEnvironment.getApplication(), errCode, code);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void logsInWithTheWeChatAuthCode() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Tapping the avatar starts the WeChat login screen, which is then built from that started
        // intent.
        main.findViewById(R.id.user_avatar).performClick();
        WxLoginActivity wxLogin = Robolectric.buildActivity(WxLoginActivity.class, Accounts.next(main)).setup().get();
        wxLogin.agreementCheckBox.setChecked(true);
        wxLogin.wechatButton.performClick();
        // The progress bar shows while the auth request is outstanding, and each answer below must
        // hide it again.
        assertEquals(View.VISIBLE, wxLogin.progressBar.getVisibility());

        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("用户取消微信登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wxLogin.progressBar.getVisibility());

        // A new click sends a new auth request, since the cancel ended the first one.
        wxLogin.wechatButton.performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "authcode-1");
        Accounts.waitFor(wxLogin::isFinishing);
        assertTrue(wxLogin.isFinishing());
        AppPreferences prefs = AppPreferences.instance;
        assertTrue(prefs.loggedIn && prefs.wechatLast);
        assertEquals(28, prefs.openid.length());
        assertEquals("微信登录用户", ((TextView) main.findViewById(R.id.tv_user_phone)).getText().toString());
        // The name shown on the main screen is derived from the user id plus 1000; for userId 5 it
        // would read 用户1005.
        assertEquals("用户" + (prefs.userId + 1000), ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void anEmptyOpenIdReplyEndsTheLoginWithTheNetworkError() throws Exception {
        // Built directly rather than from the main screen. Right after setup, its httpClient is
        // swapped for one whose interceptor resolves "/none" against each request's URL, keeping
        // host and port but asking for a path the server does not know.
        WxLoginActivity wxLogin = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        // The server's answer has no body (its 404 for a path it does not know).
        wxLogin.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().resolve("/none")).build())).build();
        wxLogin.agreementCheckBox.setChecked(true);
        wxLogin.wechatButton.performClick();
        // Reset so that the toast read below can only come from the failed openid reply.
        ShadowToast.reset();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "authcode-2");
        assertEquals("微信登录失败,网络错误!", Accounts.toast());
        assertEquals(View.GONE, wxLogin.progressBar.getVisibility());
    }
}
