/*
 * Lets a signed-in user change their password. The two eye icons switch their fields between
 * masked and plain text. Submit checks the typed old password against the in-memory AppPreferences
 * value, requires at least six characters for the new one, and asks the local database how many
 * password changes were recorded since midnight. When all checks pass, both passwords are
 * MD5-hashed and handed to a ResultTask on a new thread. onCreate must run first so that the user,
 * field and toggle references exist.
 */
package com.garrora.step.setting;

import app.callback.ResultTask;
import app.callback.SwitchHolder;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;

import java.sql.Date;
import java.util.Calendar;

import okhttp3.OkHttpClient;

import app.sync.Md5Util;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    public AppPreferences user;
    public ChangePasswordActivity activity;
    public OkHttpClient pendingRequest = null;
    public EditText newPasswordEdit, oldPasswordEdit;
    /**
     * Set from the new-password field on every submit, before validation, so it holds the last
     * attempt even when that attempt is rejected.
     */
    public String newPassword = null;
    public ImageView oldPasswordToggle, newPasswordToggle;


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backButton) {
            finish();
        } else {
            if (id == R.id.toggleOldPwd) {
                // A null tag counts as false, so the first tap masks the field. After that each
                // tap alternates: a TRUE tag marks a masked field that the next tap reveals, and
                // the icon is selected while plain text is shown.
                boolean isVisible = oldPasswordToggle.getTag() != null && (Boolean) oldPasswordToggle.getTag();
                if (isVisible) {
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPasswordToggle.setTag(Boolean.FALSE);
                    oldPasswordToggle.setSelected(true);
                } else {
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPasswordToggle.setTag(Boolean.TRUE);
                    oldPasswordToggle.setSelected(false);
                }
                // Keeps the caret at the end of the text after the transformation is swapped.
                if (oldPasswordEdit.getText() != null) {
                    oldPasswordEdit.setSelection(oldPasswordEdit.getText().length());
                }
            } else if (id == R.id.toggleNewPwd) {
                // Same toggle scheme as the old-password icon, applied to the new-password field.
                boolean isVisible = newPasswordToggle.getTag() != null && (Boolean) newPasswordToggle.getTag();
                if (isVisible) {
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordToggle.setTag(Boolean.FALSE);
                    newPasswordToggle.setSelected(true);
                } else {
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordToggle.setTag(Boolean.TRUE);
                    newPasswordToggle.setSelected(false);
                }
                if (newPasswordEdit.getText() != null) {
                    newPasswordEdit.setSelection(newPasswordEdit.getText().length());
                }
            } else if (id == R.id.submitButton) {
                String oldPassword = oldPasswordEdit.getText().toString();
                newPassword = newPasswordEdit.getText().toString();
                // The typed old password is compared in plain form with the stored value. If
                // nothing is stored (null), the check is skipped.
                if (user.password != null && !user.password.equals(oldPassword)) {
                    Toast.makeText(activity, "旧密码错误！", Toast.LENGTH_LONG).show();
                } else if (newPassword.length() < 6) {
                    Toast.makeText(activity, "新密码太短！", Toast.LENGTH_LONG).show();
                } else {
                    // at most three password changes are allowed per day
                    SwitchHolder databaseHelper = new SwitchHolder(this.activity, 20);
                    databaseHelper.updateWritableDatabase();
                    Calendar calendar = Calendar.getInstance();
                    // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND. Zeroing
                    // them moves the time back to the start of today, which becomes the lower
                    // bound of the count query.
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    java.util.Date startOfDay = calendar.getTime();
                    // Counts the CHANGE_PWD records dated from that start. With 2 earlier changes
                    // today the size is 2 and the change is allowed; with 3 it is refused. The
                    // database is closed before either outcome is acted on.
                    boolean canModifyPassword = databaseHelper.getCountRecords(new Date(startOfDay.getTime()), "CHANGE_PWD").size() < 3;
                    databaseHelper.closeDatabase();
                    if (!canModifyPassword) {
                        Toast.makeText(this.activity, "今日修改密码次数已达上限！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // An empty old password is sent as the empty string rather than as the hash of
                    // an empty string.
                    if (!oldPassword.isEmpty()) {
                        oldPassword = Md5Util.md5(oldPassword);
                    }
                    String newPassHash = Md5Util.md5(newPassword);
                    // Hashing is done here on the UI thread. The remaining work, tagged with code
                    // 17, runs on a separate thread so the screen is not blocked.
                    new Thread(new ResultTask(this, oldPassword, newPassHash, 17)).start();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        activity = this;
        user = AppPreferences.getInstance(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.submitButton).setOnClickListener(this);
        Button submitButton = (Button) findViewById(R.id.submitButton);
        oldPasswordToggle = (ImageView) findViewById(R.id.toggleOldPwd);
        oldPasswordToggle.setOnClickListener(this);
        newPasswordToggle = (ImageView) findViewById(R.id.toggleNewPwd);
        newPasswordToggle.setOnClickListener(this);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
    }
}
