/*
 * Screen for changing the account's phone number. onCreate looks up the phone, code, send-code,
 * submit and progress views into public fields, and shares them with ChangePhoneClickListener
 * instances told apart by index. It also shares them with a SendCodeCountdown bound to the
 * send-code button and with an ActivityMessageHandler created with code 8.
 */
package com.garrora.step.setting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;

import app.chat.ui.ActivityMessageHandler;

import okhttp3.OkHttpClient;

import verification.SendCodeCountdown;

import app.ui.listener.ChangePhoneClickListener;

public class ChangePhoneActivity extends AppCompatActivity {
    public Button submitButton;
    public ChangePhoneActivity activity;

    public EditText phoneEdit, codeEdit;
    public Button sendCodeButton;
    public ProgressBar progressBar;
    public AppPreferences user;
    public OkHttpClient pendingRequest = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_change);
        activity = this;
        user = AppPreferences.getInstance(this);
        phoneEdit = (EditText) findViewById(R.id.et_account);
        codeEdit = (EditText) findViewById(R.id.et_input_code);
        sendCodeButton = (Button) findViewById(R.id.btn_code);
        submitButton = (Button) findViewById(R.id.submitButton);
        progressBar = (ProgressBar) findViewById(R.id.bar);
        // The indexes 0, 1 and 2 select the back, submit and send-code behaviour of the shared
        // listener type.
        findViewById(R.id.backButton).setOnClickListener(new ChangePhoneClickListener(this, 0));
        this.submitButton.setOnClickListener(new ChangePhoneClickListener(this, 1));
        this.sendCodeButton.setOnClickListener(new ChangePhoneClickListener(this, 2));
        // Created only after sendCodeButton has been looked up, because the countdown is given
        // that button.
        this.countdown = new SendCodeCountdown(this, this.sendCodeButton);
    }

    public SendCodeCountdown countdown;

    /**
     * Built during field initialisation, so it already exists before onCreate runs.
     */
    public final ActivityMessageHandler eventHandler = new ActivityMessageHandler(8, this);
}
