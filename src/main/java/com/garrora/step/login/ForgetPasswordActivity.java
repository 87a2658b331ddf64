/*
 * Resets an account password using a phone number, a new password and an SMS code. The send button
 * checks the phone format and the request limit from SmsCodeLimit, then starts the code request
 * with the "password" purpose and starts the countdown on that button. The submit button validates
 * all three fields, shows the spinner and hashes the trimmed password with Md5Util.md5. It then
 * hands the hash to a ResetPasswordRunnable on a new thread. The eye icon's tag holds the masking
 * state between taps.
 */
package com.garrora.step.login;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garrora.step.R;

import workers.ResetPasswordRunnable;

import app.media.MediaUtils;

import app.chat.ui.ActivityMessageHandler;

import okhttp3.OkHttpClient;

import verification.SendCodeCountdown;

import app.sync.Md5Util;

import util.SmsCodeLimit;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener{

    public EditText phoneInput,passwordInput,codeInput;
    public Button submitButton,sendCodeButton;
    public ForgetPasswordActivity self;
    public ImageView eyeIcon;
    public ProgressBar progressBar;
    public SendCodeCountdown countDownTimer;

    public OkHttpClient session = null;
    /**
     * A final field initialiser, so the handler exists before onCreate runs.
     */
    public final ActivityMessageHandler handler = new ActivityMessageHandler(3,this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        self = this;

        phoneInput = findViewById(R.id.account_input);
        passwordInput = findViewById(R.id.password_input);
        codeInput=findViewById(R.id.code_input);
        submitButton=findViewById(R.id.btnSub);
        sendCodeButton= findViewById(R.id.btnSend);
        progressBar= findViewById(R.id.messageLoading);

        // 设置返回按钮的点击监听器
        findViewById(R.id.back).setOnClickListener(this);
        // The same view serves both as the click target and as eyeIcon.
        findViewById(R.id.show_password).setOnClickListener(this);
        eyeIcon=findViewById(R.id.show_password);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        countDownTimer = new SendCodeCountdown(this,sendCodeButton);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The finish step runs before cancel on every destroy, even if the countdown was never
        // started.
        countDownTimer.onFinish();
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.btnSend) {

            String account=phoneInput.getText().toString();

            if(MediaUtils.isValidPhone(account)){

                // The rate limit is consulted only for a valid phone number.
                if(SmsCodeLimit.canRequestCode(self)){
                    Md5Util.HASHER.startBackgroundTask(this,self,account,"password");
                    // The countdown starts as soon as the request is dispatched, without waiting
                    // for its outcome.
                    countDownTimer.start();
                }else{

                    Toast.makeText(self,"不能频繁获取验证码！",Toast.LENGTH_SHORT).show();
                }
            }else{

                Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            }

        } else if (view.getId() == R.id.btnSub) {
            String account=phoneInput.getText().toString();
            String password=passwordInput.getText().toString();
            String code=codeInput.getText().toString();
            if(!MediaUtils.isValidPhone(account)){

                Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            }else if(password.isEmpty()){

                Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_LONG).show();
            }else if(code.isEmpty()){

                Toast.makeText(getApplicationContext(), "请输入收到的验证码", Toast.LENGTH_LONG).show();
            }else{

                progressBar.setVisibility(View.VISIBLE);
                // Trimming happens after the isEmpty checks, so a password of only spaces passes
                // them and is hashed as an empty string.
                password=password.trim();
                code=code.trim();
                // Only the hash, not the typed text, is passed to the worker.
                String encrypSecret = Md5Util.md5(password);
                Thread registerThread=new Thread(new ResetPasswordRunnable(this,account,encrypSecret,code));
                registerThread.start();
            }
        } else if (view.getId() == R.id.show_password) {
            // 判断当前状态，切换密码的可见性
            boolean isPasswordHidden = eyeIcon.getTag() == null ? false : (boolean) eyeIcon.getTag();
            if (isPasswordHidden) {
                // 如果当前是隐藏密码，则显示密码
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeIcon.setTag(false);
                // Selected marks the icon as showing the password.
                eyeIcon.setSelected(true);
            } else {
                // 否则隐藏密码
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeIcon.setTag(true);
                eyeIcon.setSelected(false);
            }

            // 确保光标始终在末尾
            if (passwordInput.getText() != null)
                passwordInput.setSelection(passwordInput.getText().length());
        }
    }
}
