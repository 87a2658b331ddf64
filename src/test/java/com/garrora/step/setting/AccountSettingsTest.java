/*
 * Walks through the account actions reachable from MainActivity's me tab, each on a fresh account
 * that Accounts creates and logs in: logout, nickname, signature, phone and password change, and
 * the avatar. open clicks an item on the tab and builds the activity that click started, so each
 * screen gets the extras the app passes. Results are checked on the screen, in AppPreferences, on
 * the tab itself and, where the server is involved, by logging in on it again. MainActivity is
 * built before each test and torn down after it, so its tab reflects the changes made in between.
 */
package com.garrora.step.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.canhub.cropper.BitmapUtils;
import com.garrora.step.MainActivity;
import com.garrora.step.R;
import com.garrora.step.login.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.media.AppPreferences;
import stubserver.StepServer;

/** The account jobs of the "我的" tab: profile, phone, password, signature, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private ActivityController<MainActivity> main;

    @Before
    public void loggedIn() throws Exception {
        Accounts.freshProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void close() {
        main.pause().stop().destroy();
    }

    /** A new account, logged in on the account login screen. */
    private static void logInNew(String phone) throws Exception {
        // The account is created on the server and then logged in; each test uses a distinct phone
        // number, so none sees another's account.
        Accounts.newAccount(phone, "secret1");
        Accounts.logIn(phone, "secret1");
    }

    /**
     * Clicks item on the live me tab and builds type from the intent that click started, so the
     * new screen works against the same main activity.
     */
    private <T extends android.app.Activity> T open(int item, Class<T> type) {
        main.get().findViewById(item).performClick();
        return Robolectric.buildActivity(type, Accounts.next(main.get())).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the dialog's positive button, then runs the main looper so anything the click posted
     * has been handled.
     */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String meTab(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    @Test
    public void logsOut() throws Exception {
        logInNew("13900000031");
        SettingActivity settings = open(R.id.item_setting, SettingActivity.class);
        settings.logoutButton.performClick();
        assertTrue(settings.isFinishing());
        assertEquals("登录/注册", meTab(R.id.tv_user_name));
        assertEquals("未登录", meTab(R.id.tv_user_phone));
        assertFalse(AppPreferences.instance.loggedIn);
        // The account preference is kept but emptied; a missing key would have returned the null
        // default.
        assertEquals("", AppPreferences.instance.preferences.getString("account", null));
    }

    @Test
    public void changesTheNickname() throws Exception {
        logInNew("13900000032");
        UserInfoActivity info = open(R.id.item_userinfo, UserInfoActivity.class);
        info.findViewById(R.id.tv_nick).performClick();
        ((EditText) dialog().findViewById(R.id.et_name)).setText("山行者");
        confirm();
        assertEquals("修改昵称成功！", Accounts.toast());
        assertEquals("山行者", info.nicknameView.getText().toString());
        assertEquals("山行者", meTab(R.id.tv_user_name));
        // The server's login reply carries the new nickname, so the change was stored there too.
        assertTrue(Accounts.serverLogin("13900000032", "secret1").contains("\"name\":\"山行者\""));
    }

    /** A token that the server no longer knows ("tokenErr") logs in again with the stored account. */
    @Test
    public void anExpiredTokenLogsInAgain() throws Exception {
        logInNew("13900000033");
        String stale = AppPreferences.instance.token;
        // A second server login issues a new token, which leaves the one the app holds stale.
        Accounts.serverLogin("13900000033", "secret1");
        UserInfoActivity info = open(R.id.item_userinfo, UserInfoActivity.class);
        info.findViewById(R.id.tv_nick).performClick();
        ((EditText) dialog().findViewById(R.id.et_name)).setText("x");
        confirm();
        // The edit fails with the timeout toast, and the app starts a fresh login with the stored
        // account.
        assertEquals("登录超时，正在重新登录,请重新操作!", Accounts.toast());
        Accounts.waitFor(() -> AppPreferences.instance.loggedIn);
        assertTrue(AppPreferences.instance.loggedIn);
        assertNotEquals(stale, AppPreferences.instance.token);
        // The name is still u plus the phone number, so the edit made with the stale token was not
        // applied.
        assertEquals("u13900000033", AppPreferences.instance.name);
    }

    @Test
    public void editsTheSignature() throws Exception {
        logInNew("13900000034");
        UserInfoActivity info = open(R.id.item_userinfo, UserInfoActivity.class);
        info.signatureView.performClick();
        EditSignatureActivity edit = Robolectric.buildActivity(EditSignatureActivity.class, Accounts.next(info)).setup().get();
        edit.signatureEdit.setText("一步一景");
        // 4/50 counts the four characters typed against a limit of 50.
        assertEquals("4/50", edit.countText.getText().toString());
        edit.saveButton.performClick();
        assertTrue(edit.isFinishing());
        // onResume is called by hand to make info reload the signature the edit screen saved.
        info.onResume();
        assertEquals("一步一景", info.signatureView.getText().toString());
        assertEquals("一步一景", AppPreferences.instance.preferences.getString("userSign", null));
    }

    @Test
    public void changesThePhoneWithTheSmsCode() throws Exception {
        logInNew("13900000035");
        UserInfoActivity info = open(R.id.item_userinfo, UserInfoActivity.class);
        info.findViewById(R.id.tv_phone).performClick();
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, Accounts.next(info)).setup().get();
        change.phoneEdit.setText("13900000036");
        change.sendCodeButton.performClick();
        assertEquals("验证码发送成功！", Accounts.toast());
        // The code is requested for the new number under the changephone purpose.
        change.codeEdit.setText(StepServer.smsCode("13900000036", "changephone"));
        ShadowToast.reset();
        change.submitButton.performClick();
        Accounts.waitFor(change::isFinishing);
        assertEquals("修改手机号成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000036", info.phoneView.getText().toString());
        // The tab masks the middle four digits of the new number.
        assertEquals("139****0036", meTab(R.id.tv_user_phone));
        assertTrue(Accounts.serverLogin("13900000036", "secret1").contains("\"result\":0"));
    }

    /** The old password is checked here, and three changes a day are allowed. */
    @Test
    public void changesThePasswordThreeTimesADay() throws Exception {
        logInNew("13900000037");
        UserInfoActivity info = open(R.id.item_userinfo, UserInfoActivity.class);
        String[] passwords = {"secret1", "secret2", "secret3", "secret4", "secret5"};
        // Four attempts: the first three change secret1 to secret2, then to secret3, then to
        // secret4, and the fourth (secret4 to secret5) hits the daily limit of three.
        for (int i = 0; i < 4; i++) {
            info.findViewById(R.id.tv_changePassword).performClick();
            ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, Accounts.next(info)).setup().get();
            if (i == 0) {
                // On the first pass a wrong old password is tried first; it fails with an
                // immediate toast and leaves the screen open for the real attempt.
                change.oldPasswordEdit.setText("wrong!");
                change.newPasswordEdit.setText("secret2");
                change.findViewById(R.id.submitButton).performClick();
                assertEquals("旧密码错误！", ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            change.oldPasswordEdit.setText(passwords[i]);
            change.newPasswordEdit.setText(passwords[i + 1]);
            change.findViewById(R.id.submitButton).performClick();
            if (i < 3) {
                assertEquals("修改密码成功！", Accounts.toast());
                assertTrue(change.isFinishing());
            } else {
                assertEquals("今日修改密码次数已达上限！", ShadowToast.getTextOfLatestToast());
            }
        }
        // Logging in with secret4 succeeds, so the refused fourth change left the password as it
        // was.
        assertTrue(Accounts.serverLogin("13900000037", "secret4").contains("\"result\":0"));
    }

    @Test
    public void changesTheIconFromAPickedPhoto() throws Exception {
        logInNew("13900000038");
        UserInfoActivity info = open(R.id.item_userinfo, UserInfoActivity.class);
        // The first tap and confirmation run without storage permission; it is granted only before
        // the second, after which the picker chooser is started.
        info.avatarView.performClick();
        confirm();
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        info.avatarView.performClick();
        confirm();
        Intent chooser = shadowOf(info).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) { // the earlier starts and the permission request
            chooser = shadowOf(info).getNextStartedActivityForResult().intent;
        }

        File photo = new File(info.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 x 300 PNG in the cache directory serves as the picked photo.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper reads the GPU's texture limit through EGL, which has no native code on the JVM.
        Field maxTexture = BitmapUtils.class.getDeclaredField("mMaxTextureSize");
        maxTexture.setAccessible(true);
        // The limit has to be in place before the result below reaches the cropper.
        maxTexture.setInt(null, 4096);
        shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Cropping runs asynchronously; the wait ends once a cropped image can be produced.
        Accounts.waitFor(() -> info.cropImageView.getCroppedImage() != null);
        info.findViewById(R.id.cropPanelOK).performClick();
        // The stored icon name is set asynchronously after OK, hence the second wait.
        Accounts.waitFor(() -> AppPreferences.instance.icon != null);
        String icon = AppPreferences.instance.icon;
        // The icon name starts with the user id and an underscore, and the server's login reply
        // below must carry the same name.
        assertTrue(icon.startsWith(AppPreferences.instance.userId + "_"));
        assertEquals(0, main.get().findViewById(R.id.user_avatar).getPaddingLeft()); // the photo, not the padded default
        assertTrue(Accounts.serverLogin("13900000038", "secret1").contains("\"icon\":\"" + icon + "\""));
    }
}
