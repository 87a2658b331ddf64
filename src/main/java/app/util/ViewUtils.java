/*
 * Sums step counts from a device steps content provider for records lying strictly inside a time
 * window, walking the returned cursor row by row.
 */
package app.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.garrora.step.MainActivity;

public abstract class ViewUtils {

    public static int sumStepsInRange(MainActivity activity, long start, long end) {
        Uri uri = Uri.parse("content://com.miui.providers.steps/item");
        String[] projection = new String[]{"_id", "_begin_time", "_end_time", "_mode", "_steps"};
        // Both bounds are exclusive, so a record starting exactly at start is skipped.
        String selection = new StringBuilder("_begin_time > ").append(start).append(" and _end_time < ").append(end).append(" and _mode=2 ").toString();
        String sortOrder = "_id asc";
        int totalSteps = 0;

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, selection, null, sortOrder);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Index 4 matches "_steps" in the projection order.
                        int steps = cursor.getInt(4); // "_steps"
                        totalSteps += steps;
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even when a read throws.
                cursor.close();
            }
        }

        return totalSteps;
    }
}
