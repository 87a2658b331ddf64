/*
 * Decides whether another code may be requested by counting GET_SMS rows twice: once since today's
 * start and once since a minute ago. A request is allowed only when today's count is under the cap
 * and the last minute is empty.
 */
package util;

import android.content.Context;

import app.callback.SwitchHolder;
import app.media.MediaUtils;

import java.sql.Date;

/**
 * The limit on SMS verification codes, read from the GET_SMS rows that SmsCodeTask's reply
 * writes into countRecords.db: one code a minute and at most MAX_PER_DAY a day on this device.
 */
public final class SmsCodeLimit {
    public static final int MAX_PER_DAY = 10;
    public static final long MIN_INTERVAL_MS = 60000L;

    public static boolean canRequestCode(Context context) {
        SwitchHolder counts = new SwitchHolder(context, 20);
        counts.updateWritableDatabase();
        try {
            // With a cap of 10, a device that has had 9 codes today and none in the last minute
            // may ask again; a tenth row blocks it until the next day.
            int today = counts.getCountRecords(new Date(MediaUtils.getTodayStartMillis()), "GET_SMS").size();
            int lastMinute = counts.getCountRecords(new Date(System.currentTimeMillis() - MIN_INTERVAL_MS), "GET_SMS").size();
            return today < MAX_PER_DAY && lastMinute == 0;
        } finally {
            // The database is closed in finally, so a failing query still releases it.
            counts.closeDatabase();
        }
    }
}
