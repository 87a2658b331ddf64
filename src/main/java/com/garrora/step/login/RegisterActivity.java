/*
 * Creates an account from a phone number, user name, password and SMS code. The send button
 * validates the phone and consults SmsCodeLimit, then starts the code request with the "reg"
 * purpose and starts the countdown on that button. Submit checks the agreement box, phone,
 * password, user name and code in that order and shows the first failure. Once all pass, it shows
 * the spinner and passes the trimmed, MD5-hashed password with the other fields to a
 * RegisterRunnable on a new thread. Back and the title both close the screen, and the eye icon
 * toggles password masking.
 */
package com.garrora.step.login;

import actions.RegisterRunnable;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrora.step.R;
import com.garrora.step.setting.ProtoActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.media.MediaUtils;

import app.chat.ui.ActivityMessageHandler;

import okhttp3.OkHttpClient;

import verification.SendCodeCountdown;

import app.sync.Md5Util;

import util.SmsCodeLimit;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    public Button submitButton;
    public Button sendButton;
    public ProgressBar progressBar;
    public EditText phoneInput,usernameInput,passwordInput,codeInput;
    public RegisterActivity self;
    public ImageView eyeIcon;
    public CheckBox agreeCheck;
    public TextView titleView;
    public SendCodeCountdown countDownTimer;
    public OkHttpClient session = null;
    /**
     * A final field initialiser, so the handler exists before any click can start work.
     */
    public final ActivityMessageHandler handler = new ActivityMessageHandler(5,this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        self = this;

        phoneInput = findViewById(R.id.account_input);
        usernameInput = findViewById(R.id.username_input);
        passwordInput = findViewById(R.id.password_input);
        codeInput=findViewById(R.id.code_input);
        submitButton=findViewById(R.id.btnSub);
        sendButton = findViewById(R.id.btnSend);
        progressBar= findViewById(R.id.messageLoading);
        agreeCheck = findViewById(R.id.checkBox);
        titleView = findViewById(R.id.reg_title);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.yhxy).setOnClickListener(this);
        findViewById(R.id.yszc).setOnClickListener(this);
        titleView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.show_password).setOnClickListener(this);
        eyeIcon = findViewById(R.id.show_password);
        // Created last, once sendButton has been found, because the countdown is built around that
        // button.
        countDownTimer = new SendCodeCountdown(this,sendButton);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        countDownTimer.onFinish();
        // The finish step runs before cancel on every destroy, even when no code was ever
        // requested.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {

        // These locals are filled only in the submit branch, and the other branches never read
        // them.
        String phone=null,password=null,username=null,code=null;
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.yhxy) {
            Intent intent = new Intent();
            intent.setClass(self, ProtoActivity.class);
            intent.putExtra("activity", 0);
            startActivity(intent);
        } else if (v.getId() == R.id.yszc) {
            Intent intent = new Intent();
            intent.setClass(self, ProtoActivity.class);
            intent.putExtra("activity", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.btnSub) {
            phone = phoneInput.getText().toString();
            password=passwordInput.getText().toString();
            username=usernameInput.getText().toString();
            code=codeInput.getText().toString();
            // Each failed check shows one toast and stops, so the user sees only the first
            // problem.
            if(!agreeCheck.isChecked()){

                Toast.makeText(getApplicationContext(),"请先同意用户协议和隐私政策!", Toast.LENGTH_SHORT).show();
            }else if(!MediaUtils.isValidPhone(phone)){

                Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            }else if(password.isEmpty()){

                Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_LONG).show();
            }else if(username.isEmpty()){
                Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_LONG).show();
            } else if(code.isEmpty()){

                Toast.makeText(getApplicationContext(), "请输入收到的验证码", Toast.LENGTH_LONG).show();
            }else{

                progressBar.setVisibility(View.VISIBLE);
                password=password.trim();
                // Trimming happens after the isEmpty checks, so a code of only spaces passes them
                // and is sent as an empty string.
                code=code.trim();
                String encrypSecret = Md5Util.md5(password);
                // Passes the hash rather than the typed password. The thread is not kept, so
                // nothing here can stop it.
                Thread registerThread=new Thread(new RegisterRunnable(self,phone,encrypSecret,username,code));
                registerThread.start();
            }
        } else if(v.getId() == R.id.reg_title){
            // The title acts as a second back control.
            finish();
        } else if(v.getId() == R.id.btnSend){

            String account=phoneInput.getText().toString();

            if(MediaUtils.isValidPhone(account)){

                // The rate limit is consulted only for a valid number, and the countdown starts as
                // soon as the request is dispatched.
                if(SmsCodeLimit.canRequestCode(self)){
                    Md5Util.HASHER.startBackgroundTask(this,this,account,"reg");
                    countDownTimer.start();
                }else{

                    Toast.makeText(this,"不能频繁获取验证码！",Toast.LENGTH_SHORT).show();
                }
            }else{

                Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            }
        } else if(v.getId() == R.id.show_password){
            // 判断当前状态，切换密码的可见性
            boolean isPasswordHidden = eyeIcon.getTag() == null ? false : (boolean) eyeIcon.getTag();
            if (isPasswordHidden) {
                // 如果当前是隐藏密码，则显示密码
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeIcon.setTag(false);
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
