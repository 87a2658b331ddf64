/*
 * Logs in from the main screen's avatar through the chooser and account login screens, following
 * each recorded intent by hand. A wrong password must produce an error toast and keep the screen
 * open. The right one must finish it and update the name and masked phone on the main screen,
 * which stays alive throughout.
 */
package com.garrora.step.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.garrora.step.MainActivity;
import com.garrora.step.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void freshProcess() throws Exception {
        Accounts.freshProcess();
    }

    @Test
    public void logsInFromTheMeTabAndShowsTheName() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Without a logged-in user, the avatar tap starts WxLoginActivity; its account button then
        // leads to LoginActivity.
        main.findViewById(R.id.user_avatar).performClick();
        Intent wx = Accounts.next(main);
        assertEquals(WxLoginActivity.class.getName(), wx.getComponent().getClassName());
        WxLoginActivity wxLogin = Robolectric.buildActivity(WxLoginActivity.class, wx).setup().get();
        wxLogin.findViewById(R.id.btn_account_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Accounts.next(wxLogin)).setup().get();

        login.et_account.setText("13000000000");
        login.et_passWord.setText("654321");
        // The checkbox is checked so the login is attempted rather than stopped at the agreement
        // check.
        login.checkBox.setChecked(true);
        login.btnLogin.performClick();
        assertEquals("账号或密码错误！", Accounts.toast());

        login.et_passWord.setText("123456");
        login.btnLogin.performClick();
        // Retrying on the same screen after a failure; waitFor returns once the success finishes
        // it.
        Accounts.waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        // The still-running main activity must show the server's user name; the phone keeps its
        // first three and last four digits, with the four between them masked.
        assertEquals("测试用户", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("130****0000", ((TextView) main.findViewById(R.id.tv_user_phone)).getText().toString());
        controller.pause().stop().destroy();
    }
}
