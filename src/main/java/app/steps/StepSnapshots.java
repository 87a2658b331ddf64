package app.steps;

import android.content.ContentValues;

import java.util.ArrayList;

import app.callback.SwitchHolder;
import entity.StepRecord;

/**
 * The step counter's snapshots in stepsSensor.db (SwitchHolder kind 21), as MainActivity and
 * HomeFragment use them: each row holds the counter's cumulative value, the wall time (ms) and the
 * sensor event's timestamp (ns).
 */
public final class StepSnapshots {
    /* The day index a snapshot was last written for. */
    public static int lastWrittenDayIndex = -1;
    /* When today's first snapshot was found (ms); before today it is looked up again. */
    public static long todayFirstSnapshotTime;
    /* The counter value of today's first snapshot. */
    public static long todayFirstSnapshotCount;

    private StepSnapshots() {
    }

    /**
     * Steps counted between from and to (ms): the sum of the rises between consecutive snapshots.
     * A counter that went down was restarted (a reboot), so its new value counts whole. The
     * repository's database must be open (secondary).
     */
    public static int stepsBetween(SwitchHolder repository, long from, long to) {
        repository.updateWritableDatabase();
        ArrayList<StepRecord> records = repository.queryRecords(from, to);
        int total = 0;
        for (int i = 1; i < records.size(); i++) {
            int rise = records.get(i).steps - records.get(i - 1).steps;
            total += rise >= 0 ? rise : records.get(i).steps;
        }
        return total;
    }

    /**
     * Writes a snapshot of the counter: count, now (ms) and the sensor timestamp (ns).
     */
    public static void writeSnapshot(SwitchHolder repository, int count, long timestamp) {
        repository.updateWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("steps", count);
        values.put("date", System.currentTimeMillis());
        values.put("duration", timestamp);
        ((android.database.sqlite.SQLiteDatabase) repository.secondary).insert("record", null, values);
        repository.closeDatabase();
    }
}
