package util;

import android.content.Context;

import app.callback.SwitchHolder;

import java.sql.Date;
import java.util.Calendar;

/**
 * The limit on SMS verification codes, read from the GET_SMS rows that SmsCodeTask's reply
 * writes into countRecords.db: one code a minute and at most MAX_PER_DAY a day on this device.
 */
public final class Miscellaneous {
    public static final int MAX_PER_DAY = 10;
    public static final long MIN_INTERVAL_MS = 60000L;

    public static boolean canRequestCode(Context context) {
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        SwitchHolder counts = new SwitchHolder(context, 20);
        counts.updateWritableDatabase();
        try {
            int today = counts.getCountRecords(new Date(startOfDay.getTimeInMillis()), "GET_SMS").size();
            int lastMinute = counts.getCountRecords(new Date(System.currentTimeMillis() - MIN_INTERVAL_MS), "GET_SMS").size();
            return today < MAX_PER_DAY && lastMinute == 0;
        } finally {
            counts.closeDatabase();
        }
    }
}
