/*
 * Handles the buttons on the change-phone screen. Action 0 closes the screen and action 1 submits
 * the phone number and code on a new thread. Any other action requests an SMS code, subject to a
 * rate limit, and starts the countdown.
 */
package app.ui.listener;

import android.view.View;
import android.widget.Toast;

import app.callback.ResultTask;
import app.media.MediaUtils;
import app.sync.Md5Util;
import util.SmsCodeLimit;

import com.garrora.step.setting.ChangePhoneActivity;

public final class ChangePhoneClickListener implements View.OnClickListener {
    public final ChangePhoneActivity activity;
    public final int action;

    public ChangePhoneClickListener(ChangePhoneActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                final String phone = activity.phoneEdit.getText().toString();
                final String code = activity.codeEdit.getText().toString();
                // The number is validated first, then the code must be non-empty, and then the
                // test number is refused because it cannot receive codes.
                if (MediaUtils.isValidPhone(phone)) {
                    if (code.isEmpty()) {
                        Toast.makeText(activity.getApplicationContext(), "请输入收到的验证码", Toast.LENGTH_LONG).show();
                    } else if ("13000000000".equals(phone)) {
                        Toast.makeText(activity.getApplicationContext(), "测试账号无法接收验证码", Toast.LENGTH_LONG).show();
                    } else {
                        activity.progressBar.setVisibility(View.VISIBLE);
                        // The progress bar is shown before the thread starts, and the ResultTask
                        // kind 19 selects the change-phone submission.
                        new Thread(new ResultTask(activity, phone, code, 19)).start();
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
                return;
            default:
                final String mPhone = activity.phoneEdit.getText().toString();
                if (MediaUtils.isValidPhone(mPhone)) {
                    // SmsCodeLimit decides whether a new code may be requested yet. The countdown
                    // starts only after a request has actually been sent.
                    if (SmsCodeLimit.canRequestCode(activity.activity)) {
                        Md5Util.HASHER.startBackgroundTask(activity, activity.activity, mPhone, "changephone");
                        activity.countdown.start();
                    } else {
                        Toast.makeText(activity, "不能频繁获取验证码！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
        }
    }
}
