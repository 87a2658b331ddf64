/*
 * Keeps the day's base in static fields that save mirrors to preferences. shouldSaveToday decides
 * whether a reading should be stored, and applyHistory merges daily totals into the daily-steps
 * table. Days are matched by an index of whole days since the epoch in local standard time, so a
 * stored row and a history item meet when they fall on the same local date.
 */
package tools;

import android.content.ContentValues;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.db.RecordDao;
import app.media.AppPreferences;
import app.records.IntPair;
import com.garrora.step.MainActivity;
import model.DaySteps;

/**
 * Reads the step history once a day (MainActivity.onResume) and keeps today's base: the steps
 * counted today before the step counter was listened to, with the time they were saved. The base
 * lives in the "stepInfo" preferences as baseTodaySteps and baseTodayTime.
 */
public class StepHistoryReader {
    /* Today's base steps and when they were saved (ms); a base from an earlier day counts as 0. */
    public static int baseSteps;
    public static long baseTime;

    public final int kind;
    /* The MainActivity the history is read for. */
    public Object activity;
    /* The fit.FitnessRecorder that subscribes to the on-device recording. */
    public Object fitRecorder;

    public StepHistoryReader(int kind) {
        this.kind = kind;
    }

    /**
     * Saves today's step count (AppPreferences.retryCount) as today's base, with the current time.
     */
    public static void save() {
        AppPreferences prefs = AppPreferences.instance;
        // apply writes to disk in the background, but the statics hold the new values at once.
        baseSteps = prefs.retryCount;
        baseTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putInt("baseTodaySteps", baseSteps);
        editor.putLong("baseTodayTime", baseTime);
        editor.apply();
    }

    /**
     * A reading of today's steps is saved when there is one (steps >= 0) and today's history has
     * not been synced yet.
     */
    public final boolean shouldSaveToday(long now, int steps) {
        if (steps < 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Zeroing hour through millisecond gives today's local midnight. At 15:00 the check asks
        // whether the last sync was before 00:00 today, so a sync at 23:00 yesterday still gives
        // true.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return AppPreferences.instance.lastSyncTime < calendar.getTimeInMillis();
    }

    /**
     * Stores the days of history in the daily-steps table (one row per day index); a day already
     * stored keeps the larger count.
     */
    public final void applyHistory(List<DaySteps> history) {
        if (history.isEmpty()) {
            return;
        }
        // getRawOffset is the zone's standard offset and leaves daylight saving out; at UTC+8 it
        // is 28800000 ms.
        long rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
        RecordDao dao = new RecordDao((MainActivity) this.activity, 20);
        dao.open();
        // Adding the offset before dividing by a day's ms makes local midnight an exact multiple.
        // Local midnight at UTC+8 is 16:00 UTC the day before, and adding 8 hours lands it on the
        // local date's index.
        int firstDay = (int) ((history.get(0).time + rawOffset) / 86400000L);
        // Only rows from the first item's day on are read, so history is expected oldest first. A
        // day earlier than the first item finds no stored row to compare with.
        ArrayList<IntPair> stored = dao.getRecordsFrom(firstDay);
        for (DaySteps item : history) {
            int day = (int) ((item.time + rawOffset) / 86400000L);
            Integer storedSteps = null;
            for (IntPair pair : stored) {
                if (pair.start == day) {
                    storedSteps = pair.end;
                    break;
                }
            }
            // A stored count that is equal or larger wins, so a shorter history can't lower a
            // day's total; a day with no row is always written.
            if (storedSteps != null && storedSteps >= item.steps) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("date", day);
            values.put("steps", item.steps);
            // Every written row takes the current weight, whatever its day.
            values.put("weight", AppPreferences.instance.weight);
            // replace is SQLite's INSERT OR REPLACE, so a row that clashes with an existing one on
            // a unique key takes its place.
            dao.database.replace("record", null, values);
        }
        dao.close();
    }
}
