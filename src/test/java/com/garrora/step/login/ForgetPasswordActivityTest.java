/*
 * Resets a password through the forgot-password screen reached from the login screen. A wrong code
 * must yield an error toast, and the server's real code must finish the screen. Afterwards a
 * direct server login with the new password must succeed.
 */
package com.garrora.step.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrora.step.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StepServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @Before
    public void freshProcess() throws Exception {
        Accounts.freshProcess();
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        Accounts.newAccount("13900000011", "oldpass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.captcha_login).performClick();
        // The captcha_login button starts the forgot-password screen, which is built by hand from
        // the recorded intent.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, Accounts.next(login)).setup().get();
        forget.phoneInput.setText("13900000011");
        forget.sendCodeButton.performClick();
        assertEquals("验证码发送成功！", Accounts.toast());

        forget.passwordInput.setText("newpass");
        forget.codeInput.setText("000000");
        // Cleared so toast() waits for the submit's toast instead of returning the earlier
        // send-success toast at once.
        ShadowToast.reset();
        forget.submitButton.performClick();
        assertEquals("重置密码失败:codeErr", Accounts.toast());

        // Reset codes are stored under the type "password", separate from the "reg" code used to
        // register the account.
        forget.codeInput.setText(StepServer.smsCode("13900000011", "password"));
        forget.submitButton.performClick();
        Accounts.waitFor(forget::isFinishing);
        assertEquals("密码重置成功，请重新登录！", ShadowToast.getTextOfLatestToast());
        // A result of 0 in the server's JSON marks a successful login, so the new password is what
        // the server now holds.
        assertTrue(Accounts.serverLogin("13900000011", "newpass").contains("\"result\":0"));
    }
}
