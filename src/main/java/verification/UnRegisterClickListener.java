/*
 * One listener class serves all three controls, with kind picking the branch. Each branch checks
 * its inputs in order and shows a toast on the first that fails. The phone is read on every click,
 * even a close.
 */
package verification;

import android.view.View;
import android.widget.Toast;

import com.garrora.step.login.UnRegisterActivity;

import app.callback.ResultTask;
import app.media.MediaUtils;
import app.sync.Md5Util;
import util.SmsCodeLimit;

/**
 * The clicks of the account deletion screen: kind 0 closes it, 1 sends an SMS code (type
 * "unregister") to the phone, 2 submits the deletion with the code (ResultTask kind 15).
 */
public final class UnRegisterClickListener implements View.OnClickListener {
    public final UnRegisterActivity activity;
    public final int kind;

    public UnRegisterClickListener(UnRegisterActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        UnRegisterActivity activity = this.activity;
        String phone = activity.phoneInput.getText().toString().trim();
        switch (this.kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                if (!MediaUtils.isValidPhone(phone)) {
                    Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                } else if (SmsCodeLimit.canRequestCode(activity)) {
                    Md5Util.HASHER.startBackgroundTask(activity, activity, phone, "unregister");
                    // The countdown starts as soon as the request is handed off, without waiting
                    // for the server's reply.
                    activity.countDownTimer.start();
                } else {
                    Toast.makeText(activity, "不能频繁获取验证码！", Toast.LENGTH_SHORT).show();
                }
                return;
            // Any kind other than 0 and 1 submits, once the phone and a non-empty code pass their
            // checks.
            default:
                String code = activity.codeInput.getText().toString().trim();
                if (!MediaUtils.isValidPhone(phone)) {
                    Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                } else if (code.isEmpty()) {
                    Toast.makeText(activity, "请输入收到的验证码", Toast.LENGTH_LONG).show();
                } else {
                    // The progress bar is shown before the thread starts, and ResultTask runs off
                    // the main thread.
                    activity.progressBar.setVisibility(View.VISIBLE);
                    new Thread(new ResultTask(activity, phone, code, 15)).start();
                }
                return;
        }
    }
}
