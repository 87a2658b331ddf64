/*
 * Reports whether today's UPLOAD_TRAIL count is still below DAILY_UPLOADS. It opens the count
 * database for one query and closes it before answering.
 */
package app.policy;

import android.content.Context;

import java.util.ArrayList;

import app.callback.SwitchHolder;
import app.media.MediaUtils;

/**
 * The daily quota of trail uploads, counted from the UPLOAD_TRAIL entries that each successful
 * upload writes into the count table.
 */
public final class UploadQuota {
    /** Uploads allowed per day. */
    public static final int DAILY_UPLOADS = 5;

    /**
     * False when DAILY_UPLOADS trails were already uploaded today.
     */
    public static boolean canUpload(Context context) {
        SwitchHolder countHelper = new SwitchHolder(context, 20);
        countHelper.updateWritableDatabase();
        ArrayList uploads = countHelper.getCountRecords(new java.sql.Date(MediaUtils.getTodayStartMillis()), "UPLOAD_TRAIL");
        countHelper.closeDatabase();
        // Example: four records today allow an upload; five or more refuse it.
        return uploads.size() < DAILY_UPLOADS;
    }
}
