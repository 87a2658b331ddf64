/*
 * Lets a user cancel their account with a phone number and an SMS code. onCreate fills the phone
 * field from the stored account. It hands the back, send-code and submit clicks to
 * UnRegisterClickListener with codes 0, 1 and 2, and each listener receives the activity. The
 * countdown is tied to the send-code button and is finished, then cancelled, on destroy.
 */
package com.garrora.step.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.garrora.step.R;

import app.media.AppPreferences;

import app.chat.ui.ActivityMessageHandler;

import okhttp3.OkHttpClient;

import verification.SendCodeCountdown;

import verification.UnRegisterClickListener;

public class UnRegisterActivity extends AppCompatActivity {

    public UnRegisterActivity self;

    public AppPreferences userStore;
    //            获取验证码按钮
    public Button sendCodeButton;
    //            提交按钮
    public Button cancelButton;
    public EditText phoneInput,codeInput;
    public SendCodeCountdown countDownTimer;
    public ProgressBar progressBar;

    public OkHttpClient session = null;
    /**
     * A final field initialiser, so the handler exists before onCreate and before any listener
     * runs.
     */
    public final ActivityMessageHandler handler = new ActivityMessageHandler(6,this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unregister);
        self = this;

        userStore= AppPreferences.getInstance(this);
        phoneInput = findViewById(R.id.account_input);
        ImageView backView = findViewById(R.id.back);
        codeInput = findViewById(R.id.code_input);
        cancelButton=findViewById(R.id.btnSub);
        sendCodeButton=findViewById(R.id.btnSend);
        progressBar = findViewById(R.id.messageLoading);


        AppPreferences sp = AppPreferences.getInstance(this);
        // A null stored account leaves the field empty, since TextView treats null text as empty.
        phoneInput.setText(sp.account);
        backView.setOnClickListener(new UnRegisterClickListener(this,0));
        sendCodeButton.setOnClickListener(new UnRegisterClickListener(this,1));
        cancelButton.setOnClickListener(new UnRegisterClickListener(this,2));
        // Built after sendCodeButton is found, because the countdown takes that button.
        countDownTimer = new SendCodeCountdown(this,sendCodeButton);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        countDownTimer.onFinish();
        countDownTimer.cancel();
    }
}
