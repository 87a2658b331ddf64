/*
 * Signs a user in with a phone number and password and reports the result through an EventBus
 * message. onCreate prefills both fields from AppPreferences. The login button checks the
 * agreement box, an 11-digit number, its format and a non-empty password, in that order. It then
 * stores the phone and MD5 hash in fields, shows the spinner, disables the button and starts the
 * device task. onMessageEvent turns the reply into handler messages 0, 1 or 2. The subscriber is
 * registered only between onStart and onStop, so replies posted while the screen is stopped do not
 * reach it.
 */
package com.garrora.step.login;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;

import com.garrora.step.R;
import com.garrora.step.setting.ProtoActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;
import app.media.MediaUtils;

import app.chat.ui.ActivityMessageHandler;

import org.greenrobot.eventbus.ThreadMode;

import event.BusMessage;

import app.sync.Md5Util;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener  {
    public EditText et_account, et_passWord;
    public Button btnLogin;
    public LoginActivity self;
    public AppPreferences userStore;
    public CheckBox checkBox;
    public ImageView eyeIcon;
    public ProgressBar progressBar;
    /**
     * Set on each login attempt and checked when the acknowledgement arrives.
     */
    public String phone=null;
    public String encryptedPassword=null;

    public String srcPwd=null;

    public final ActivityMessageHandler handler = new ActivityMessageHandler(4,this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        self = this;
        //获取sp对象
        userStore = AppPreferences.getInstance(this);

        et_account = findViewById(R.id.username_input);
        et_passWord = findViewById(R.id.password_input);
        btnLogin = findViewById(R.id.btnLogin);
        progressBar= findViewById(R.id.messageLoading);
        checkBox = findViewById(R.id.checkBox);
        eyeIcon=findViewById(R.id.show_password);

        // 设置按钮的点击监听器
        findViewById(R.id.btnReger).setOnClickListener(this);
        findViewById(R.id.captcha_login).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.yhxy).setOnClickListener(this);
        findViewById(R.id.yszc).setOnClickListener(this);
        findViewById(R.id.show_password).setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        //检测本地是否含有账户及密码
        String sUserName = userStore.account;
        if(sUserName != null){
            et_account.setText(sUserName);
        }
        String sPassWord = userStore.password;
        if(sPassWord != null){
            // The stored value is put into the field exactly as stored.
            et_passWord.setText(sPassWord);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.yhxy) {
            Intent intent = new Intent();
            intent.setClass(self, ProtoActivity.class);
            // The "activity" extra, 0 here and 1 for yszc, is the only difference between the two
            // agreement links.
            intent.putExtra("activity", 0);
            startActivity(intent);
        } else if (view.getId() == R.id.yszc) {
            Intent intent = new Intent();
            intent.setClass(self, ProtoActivity.class);
            intent.putExtra("activity", 1);
            startActivity(intent);
        } else if (view.getId() == R.id.btnLogin) {
            phone = et_account.getText().toString();
            srcPwd =et_passWord.getText().toString();

            if(!checkBox.isChecked()){

                Toast.makeText(getApplicationContext(),"请先同意用户协议和隐私政策!", Toast.LENGTH_SHORT).show();
            }else if(phone.length()!=11){
                Toast.makeText(getApplicationContext(),"请输入11位手机号码!", Toast.LENGTH_SHORT).show();
            }else if(!MediaUtils.isValidPhone(phone)){

                Toast.makeText(getApplicationContext(),"请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
            }else{

                // Unlike registration, the password is not trimmed, so any spaces become part of
                // what gets hashed.
                if(srcPwd.isEmpty()){
                    Toast.makeText(getApplicationContext(),"请输入密码!", Toast.LENGTH_SHORT).show();
                }else{

                    encryptedPassword = Md5Util.md5(srcPwd);
                    progressBar.setVisibility(View.VISIBLE);
                    // Blocks a second attempt while one is running. Nothing in this class makes
                    // the button clickable again.
                    btnLogin.setClickable(false);
                    Md5Util.HASHER.startDeviceTask(this,this,phone,encryptedPassword);
                }
            }
        } else if (view.getId() == R.id.btnReger) {
            // Registration and password reset open as new screens on top of this one, which stays
            // on the stack.
            startActivity(new Intent(self,RegisterActivity.class));
        } else if (view.getId() == R.id.captcha_login) {
            startActivity(new Intent(self,ForgetPasswordActivity.class));
        } else if (view.getId() == R.id.show_password) {

            // 判断当前状态，切换密码的可见性
            boolean isPasswordHidden = eyeIcon.getTag() == null ? false : (boolean) eyeIcon.getTag();
            if (isPasswordHidden) {
                // 如果当前是隐藏密码，则显示密码
                et_passWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeIcon.setTag(false);
                eyeIcon.setSelected(true);
            } else {
                // 否则隐藏密码
                et_passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeIcon.setTag(true);
                eyeIcon.setSelected(false);
            }

            // 确保光标始终在末尾
            if (et_passWord.getText() != null)
                et_passWord.setSelection(et_passWord.getText().length());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage busMsg){
        String msgType =busMsg.type;
        if("msg_loginAck".equals(msgType)){
            // The reply data is cast to a JSONObject carrying an integer result, and 0 counts as
            // success.
            int cod=((JSONObject)busMsg.data).getInteger("result");
            if(cod==0){

                // Message 0 goes out only after a login attempt from this screen has set both
                // fields. An acknowledgement with no attempt is ignored.
                if(phone!=null && encryptedPassword!=null){
                    handler.sendEmptyMessage(0);
                }
            }else{

                handler.sendEmptyMessage(1);
            }
        }else if("msg_loginErr".equals(msgType)){

            // The handler is told first, then the reply data is shown in a toast. ThreadMode.MAIN
            // makes the toast call legal here.
            handler.sendEmptyMessage(2);
            String text= "登录失败:"+busMsg.data;
            Toast.makeText(self,text,Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public final void onStart() {
        super.onStart();
        // Paired with unregister in onStop. Registering twice without it would make EventBus
        // throw.
        EventBus.getDefault().register(this);
    }
    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
