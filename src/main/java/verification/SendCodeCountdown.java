/*
 * Runs a CountDownTimer of 60 s that ticks each second. The button's text at construction is kept
 * as label and put back in onFinish, so the countdown must be built while the button shows its
 * normal text.
 */
package verification;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The 60-second countdown on a "send code" button: while it runs the button is disabled and
 * shows the seconds left; at the end (or when finished early) it is enabled again.
 */
public final class SendCodeCountdown extends CountDownTimer {
    public final TextView button;
    public final CharSequence label;

    public SendCodeCountdown(Activity activity, TextView button) {
        super(60000, 1000);
        this.button = button;
        this.label = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.button.setEnabled(false);
        // Integer division rounds down, so 59500 ms left shows 59.
        this.button.setText((millisUntilFinished / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        this.button.setEnabled(true);
        this.button.setText(this.label);
    }
}
