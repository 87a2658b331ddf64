/*
 * Settings screen. onCreate copies the screen-brightness, push and trail-correction flags, plus
 * two further flags with no switch here, from AppPreferences into local booleans and sets the
 * switches. Taps only update those copies. onDestroy compares each copy with the shared
 * AppPreferences value and writes back only the ones that changed. Logout clears the stored
 * credentials and in-memory account fields, then posts msg_logout on EventBus. Account deletion
 * opens a confirmation dialog whose positive button is handled by DialogClickHandler(1, this).
 * Other rows open the cleaning, trail colour and about screens.
 */
package com.garrora.step.setting;

import org.greenrobot.eventbus.EventBus;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.garrora.step.R;

import app.media.AppPreferences;
import app.media.DialogClickHandler;

import event.BusMessage;

public class SettingActivity extends Activity implements View.OnClickListener {
    public Switch pushSwitch, brightSwitch, trailCorrectSwitch;
    public Button logoutButton;
    public AppPreferences user;
    /**
     * Working copies of the preference flags. The initial values here are replaced in onCreate
     * from AppPreferences.
     */
    public boolean brightEnabled = false;
    public boolean pushEnabled = false;
    public boolean extraEnabled = false;
    public boolean stepCountEnabled = false;
    public boolean trailCorrectEnabled = true;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backButton) {
            finish();
            return;
        }
        if (id == R.id.functionDisable) {
            // Account and password are blanked in the stepInfo preferences file, which is a
            // separate store from user.preferences.
            SharedPreferences.Editor editor = getSharedPreferences("stepInfo", MODE_PRIVATE).edit();
            editor.putString("account", "");
            editor.putString("password", "");
            editor.apply();
            user.loggedIn = false;
            user.account = null;
            user.password = null;
            user.token = null;
            user.name = null;
            user.icon = null;
            SharedPreferences wechatPrefs = user.preferences;
            SharedPreferences.Editor wechatEditor = wechatPrefs.edit();
            // isWechatLast is reset only when it is set, so an unchanged flag causes no write.
            if (wechatPrefs.getBoolean("isWechatLast", false)) {
                wechatEditor.putBoolean("isWechatLast", false);
                wechatEditor.apply();
            }
            // Other components learn about the logout through EventBus. finish still leads to
            // onDestroy, so switch changes made before logout are saved as well.
            EventBus.getDefault().post(new BusMessage("msg_logout", null));
            finish();
            return;
        }
        if (id == R.id.annual_leave_text) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("警告");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setMessage("注销账户后，用户所有资料将被删除！");
            builder.setPositiveButton("确定", new DialogClickHandler(1, this));
            builder.setNegativeButton("取消", null);
            builder.setIcon(R.drawable.lion_rider);
            builder.create().show();
            return;
        }
        // isChecked already reflects the toggled state when a click arrives, so the copy records
        // the new value.
        if (id == R.id.clickPush) {
            pushEnabled = pushSwitch.isChecked();
            return;
        }
        if (id == R.id.clickBright) {
            brightEnabled = brightSwitch.isChecked();
            return;
        }
        if (id == R.id.clickTrailCorrect) {
            trailCorrectEnabled = trailCorrectSwitch.isChecked();
            return;
        }
        if (id == R.id.tv_clean) {
            startActivity(new Intent(this, CleanActivity.class));
            return;
        }
        if (id == R.id.trailColorLinear) {
            startActivity(new Intent(this, ColorTrailActivity.class));
        } else if (id == R.id.aboutUs) {
            startActivity(new Intent(this, AboutUsActivity.class));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        user = AppPreferences.getInstance(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.functionDisable);
        brightSwitch = (Switch) findViewById(R.id.clickBright);
        pushSwitch = (Switch) findViewById(R.id.clickPush);
        trailCorrectSwitch = (Switch) findViewById(R.id.clickTrailCorrect);
        logoutButton.setOnClickListener(this);
        // The switches use click listeners, not checked-change listeners, so the setChecked calls
        // at the end of onCreate do not trigger onClick.
        brightSwitch.setOnClickListener(this);
        pushSwitch.setOnClickListener(this);
        trailCorrectSwitch.setOnClickListener(this);
        findViewById(R.id.tv_clean).setOnClickListener(this);
        findViewById(R.id.trailColorLinear).setOnClickListener(this);
        findViewById(R.id.aboutUs).setOnClickListener(this);
        TextView annualLeaveText = (TextView) findViewById(R.id.annual_leave_text);
        annualLeaveText.setOnClickListener(this);
        // account actions are hidden while logged out
        if (!user.loggedIn) {
            // INVISIBLE rather than GONE, so the hidden items still keep their space in the
            // layout.
            annualLeaveText.setVisibility(View.INVISIBLE);
            logoutButton.setVisibility(View.INVISIBLE);
        }
        extraEnabled = user.calorieDisplay;
        brightEnabled = user.bright;
        pushEnabled = user.pushEnabled;
        stepCountEnabled = user.stepCountEnable;
        trailCorrectEnabled = user.trailCorrect;
        brightSwitch.setChecked(brightEnabled);
        pushSwitch.setChecked(pushEnabled);
        trailCorrectSwitch.setChecked(trailCorrectEnabled);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A change in brightness is saved and also announced with MSG_BRIGHT so other components
        // can react to it.
        if (brightEnabled != user.bright) {
            user.bright = brightEnabled;
            SharedPreferences.Editor editor = user.preferences.edit();
            editor.putBoolean("bright", brightEnabled);
            editor.apply();
            EventBus.getDefault().post(new BusMessage("MSG_BRIGHT", null));
        }
        // Comparing with the shared value means a switch toggled and then toggled back writes
        // nothing. Each changed flag uses its own editor and apply.
        if (pushEnabled != user.pushEnabled) {
            user.pushEnabled = pushEnabled;
            SharedPreferences.Editor editor = user.preferences.edit();
            editor.putBoolean("push", pushEnabled);
            editor.apply();
        }
        if (extraEnabled != user.calorieDisplay) {
            user.pushEnabled = extraEnabled;
            SharedPreferences.Editor editor = user.preferences.edit();
            editor.putBoolean("push", extraEnabled);
            editor.apply();
        }
        if (stepCountEnabled != user.stepCountEnable) {
            user.stepCountEnable = stepCountEnabled;
            SharedPreferences.Editor editor = user.preferences.edit();
            editor.putBoolean("stepCountEnable", stepCountEnabled);
            editor.apply();
        }
        // Trail correction is saved under the trailCorrect key and mirrored into the shared
        // object.
        if (trailCorrectEnabled != user.trailCorrect) {
            user.trailCorrect = trailCorrectEnabled;
            SharedPreferences.Editor editor = user.preferences.edit();
            editor.putBoolean("trailCorrect", trailCorrectEnabled);
            editor.apply();
        }
    }
}
