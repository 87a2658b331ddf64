/*
 * Checks account deletion along the path a user takes. A fresh account is created and logged in,
 * and the settings entry opens a confirmation dialog whose positive button starts
 * UnRegisterActivity. An SMS code from StepServer under the "unregister" purpose then confirms the
 * deletion. The test ends by checking that the app is logged out and that the server refuses the
 * old credentials.
 */
package com.garrora.step.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garrora.step.R;
import com.garrora.step.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.AppPreferences;
import stubserver.StepServer;

@RunWith(RobolectricTestRunner.class)
public class UnRegisterActivityTest {

    @Before
    public void freshProcess() throws Exception {
        Accounts.freshProcess();
    }

    @Test
    public void deletesTheAccountWithTheSmsCodeAndLogsOut() throws Exception {
        Accounts.newAccount("13900000021", "secret1");
        Accounts.logIn("13900000021", "secret1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // This settings entry asks for confirmation first; the deletion screen is only started
        // after the dialog's positive button is clicked.
        settings.findViewById(R.id.annual_leave_text).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnRegisterActivity unregister = Robolectric.buildActivity(UnRegisterActivity.class, Accounts.next(settings)).setup().get();
        // The phone field is filled from the logged-in account, so the code below goes to that
        // number.
        assertEquals("13900000021", unregister.phoneInput.getText().toString());
        unregister.sendCodeButton.performClick();
        assertEquals("验证码发送成功！", Accounts.toast());

        unregister.codeInput.setText(StepServer.smsCode("13900000021", "unregister"));
        ShadowToast.reset();
        // Clicking cancelButton with the code entered performs the deletion; the toast was reset
        // first, so only the reply's toast is read.
        unregister.cancelButton.performClick();
        Accounts.waitFor(unregister::isFinishing);
        assertEquals("账户已注销！", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.instance.loggedIn);
        // Result 1 for the old credentials means the server no longer accepts them; a working
        // login yields result 0, as the phone-change test shows.
        assertTrue(Accounts.serverLogin("13900000021", "secret1").contains("\"result\":1"));
    }
}
