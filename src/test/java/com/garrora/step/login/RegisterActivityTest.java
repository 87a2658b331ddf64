/*
 * Drives the register screen end to end against StepServer. Each test opens the screen the way a
 * user does, from the login screen's register button, then fills in phone, name, password and SMS
 * code. It then checks the toast and what the server holds afterwards. The throttle test writes
 * rows into the local count table directly, so the daily limit can be reached without waiting out
 * the one-minute one.
 */
package com.garrora.step.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garrora.step.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.callback.SwitchHolder;
import stubserver.StepServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Every test here uses its own phone number, so codes and counts kept for one number cannot
     * affect another test's asserts.
     */
    @Before
    public void freshProcess() throws Exception {
        Accounts.freshProcess();
    }

    /**
     * Clicks the login screen's register button and builds RegisterActivity from the intent that
     * click started, so the screen gets whatever extras the login screen passes.
     */
    private static RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnReger).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, Accounts.next(login)).setup().get();
    }

    @Test
    public void registersWithTheSmsCodeAndTheNewAccountLogsIn() throws Exception {
        RegisterActivity register = openFromLogin();
        register.phoneInput.setText("13900000001");
        register.sendButton.performClick();
        assertEquals("验证码发送成功！", Accounts.toast());
        // Reads the code the server issued for this number under the "reg" purpose; a non-null
        // result shows the send reached the server, and the same value is typed below.
        String code = StepServer.smsCode("13900000001", "reg");
        assertNotNull(code);

        register.usernameInput.setText("新用户");
        register.passwordInput.setText("secret1");
        register.codeInput.setText(code);
        register.agreeCheck.setChecked(true);
        register.submitButton.performClick();
        // The submit reply arrives asynchronously, so the test waits for the activity to finish
        // itself before reading the toast.
        Accounts.waitFor(register::isFinishing);
        assertEquals("注册成功，请登录！", ShadowToast.getTextOfLatestToast());
        // Logging in on the server with the new password and finding the chosen name in the reply
        // confirms the account was created with the submitted fields.
        assertTrue(Accounts.serverLogin("13900000001", "secret1").contains("\"name\":\"新用户\""));
    }

    @Test
    public void aWrongCodeShowsTheServersError() throws Exception {
        RegisterActivity register = openFromLogin();
        register.phoneInput.setText("13900000002");
        register.usernameInput.setText("x");
        register.passwordInput.setText("secret1");
        // No code was ever sent to this number, so these six digits cannot match; the failure
        // toast carries the server's error tag codeErr after its prefix.
        register.codeInput.setText("000000");
        register.agreeCheck.setChecked(true);
        register.submitButton.performClick();
        assertEquals("注册失败:codeErr", Accounts.toast());
    }

    /** One code a minute and ten a day, counted in the count table. */
    @Test
    public void smsCodesAreThrottled() throws Exception {
        RegisterActivity register = openFromLogin();
        register.phoneInput.setText("13900000003");
        register.sendButton.performClick();
        assertEquals("验证码发送成功！", Accounts.toast());
        ShadowToast.reset();
        // A second send within the same minute is refused at once, while the first code is still
        // fresh.
        register.sendButton.performClick();
        assertEquals("不能频繁获取验证码！", ShadowToast.getTextOfLatestToast());

        // Codes sent earlier today (not within the minute): the tenth is allowed, an eleventh refused.
        register.phoneInput.setText("13900000004");
        // Puts exactly 10 earlier sends on record for this number, so the next send would be the
        // eleventh of the day.
        sentEarlierToday(register, 10);
        ShadowToast.reset();
        register.sendButton.performClick();
        assertEquals("不能频繁获取验证码！", ShadowToast.getTextOfLatestToast());
        // The refused send never reached the server: no code exists for the number.
        assertNull(StepServer.smsCode("13900000004", "reg"));
        // Rewriting the table with 9 rows makes the next send the tenth of the day, which must
        // succeed.
        sentEarlierToday(register, 9);
        ShadowToast.reset();
        register.sendButton.performClick();
        assertEquals("验证码发送成功！", Accounts.toast());
    }

    /** Leaves n GET_SMS rows in the count table, all sent at the start of today. */
    private static void sentEarlierToday(RegisterActivity activity, int n) {
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        // A time of 00:00:01 today keeps the rows inside today, yet outside the one-minute window
        // unless the test runs just after midnight, so only the daily limit can refuse.
        startOfDay.set(Calendar.SECOND, 1);
        SwitchHolder counts = new SwitchHolder(activity, 20);
        // After updateWritableDatabase, the delete below clears every row, for all numbers and
        // kinds, so the count afterwards is exactly n.
        counts.updateWritableDatabase();
        ((SQLiteDatabase) counts.secondary).delete("count", null, null);
        for (int i = 0; i < n; i++) {
            counts.insertCount(startOfDay.getTime(), "13900000004", "GET_SMS");
        }
        counts.closeDatabase();
    }
}
