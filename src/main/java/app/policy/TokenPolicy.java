package app.policy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import app.callback.SwitchHolder;

/**
 * The daily quota of trail uploads, counted from the UPLOAD_TRAIL entries that each successful
 * upload writes into the count table.
 */
public final class TokenPolicy {
    /** Uploads allowed per day. */
    public static final int DAILY_UPLOADS = 5;

    /**
     * False when DAILY_UPLOADS trails were already uploaded today.
     */
    public static boolean canUpload(Context context) {
        SwitchHolder countHelper = new SwitchHolder(context, 20);
        countHelper.updateWritableDatabase();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        ArrayList uploads = countHelper.getCountRecords(new java.sql.Date(today.getTimeInMillis()), "UPLOAD_TRAIL");
        countHelper.closeDatabase();
        return uploads.size() < DAILY_UPLOADS;
    }
}
