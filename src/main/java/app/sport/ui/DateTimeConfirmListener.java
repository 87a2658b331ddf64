/*
 * Turns the date and time chosen in a picker dialog into epoch milliseconds, stores them as the
 * host screen's startTime, shows them formatted, and closes the dialog. The kind given at
 * construction decides which screen type the activity is cast to, and so which label and dialog
 * are updated.
 */
package app.sport.ui;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import app.media.MediaUtils;

import com.garrora.step.sport.SportApplyActivity;
import com.garrora.step.sport.SportEditActivity;

import java.util.Calendar;

/**
 * 日期时间确认监听
 */
public final class DateTimeConfirmListener implements View.OnClickListener {
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final DatePicker datePicker;
    public final TimePicker timePicker;

    public DateTimeConfirmListener(androidx.appcompat.app.AppCompatActivity activity, DatePicker datePicker, TimePicker timePicker, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 expects a SportApplyActivity and any other value a SportEditActivity; if the
        // activity is the other type, the cast throws ClassCastException on click.
        switch (kind){
            case 0 ->{
                Calendar cal = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so March 5 arrives as month 2.
                // Seconds are zeroed, but the millisecond field keeps the value of the current
                // instant.
                cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute(), 0);
                long startDateTime = cal.getTimeInMillis();
                SportApplyActivity activity = (SportApplyActivity) this.activity;
                activity.startTime = startDateTime;
                activity.timeText.setText(MediaUtils.formatDateTime(activity.startTime));
                activity.dateDialog.cancel();
            }
            default -> {
                Calendar cal = Calendar.getInstance();
                cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute(), 0);
                long startDateTime = cal.getTimeInMillis();
                SportEditActivity activity = (SportEditActivity) this.activity;
                activity.startTime = startDateTime;
                activity.timeLabel.setText(MediaUtils.formatDateTime(activity.startTime));
                activity.dateTimeDialog.cancel();
            }
        }

    }
}
