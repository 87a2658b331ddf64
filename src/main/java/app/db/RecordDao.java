/*
 * Wraps one of three SQLite files, chosen by kind in the constructor, and reads daily step rows or
 * a single saved walk from it. Both queries use database directly, so open() must run, or a caller
 * must set database, before either of them. close() hands the connection back through the helper.
 * Each query closes its cursor through try-with-resources, even when reading throws.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.callback.DatabaseHelper;
import app.records.IntPair;
import app.records.RecordItem;

/**
 * The app's own tables under getExternalFilesDir("recordPath"), one database a kind: 20 the daily
 * steps (countRecords.db, table record: date = day index, steps, weight), 21 the saved walks
 * (trailRecord.db, table record), 22 the fixes of the recording in progress (recordingTrace.db,
 * table recording). database is null until open() or until a caller sets it from helper.
 */
public class RecordDao {
    public final int kind;
    public final DatabaseHelper helper;
    public SQLiteDatabase database;

    public RecordDao(Context context, int kind) {
        this.kind = kind;
        // All three database files are placed under the app-specific external files directory,
        // inside the recordPath subfolder.
        String dir = context.getExternalFilesDir("recordPath").getAbsolutePath();
        // Any kind other than 20 or 21, for example 22 or an unexpected value, opens
        // recordingTrace.db.
        switch (kind) {
            case 20:
                this.helper = new DatabaseHelper(context, dir + "/countRecords.db", null, 1, 3);
                break;
            case 21:
                this.helper = new DatabaseHelper(context, dir + "/trailRecord.db", null, 1, 9);
                break;
            default:
                this.helper = new DatabaseHelper(context, dir + "/recordingTrace.db", null, 1, 11);
                break;
        }
    }

    public final void open() {
        this.database = this.helper.getWritableDatabase();
    }

    public final void close() {
        this.helper.close();
    }

    /**
     * Kind 20: the days from dayIndex on, oldest first; start holds the day index, end the steps.
     */
    public final ArrayList<IntPair> getRecordsFrom(int dayIndex) {
        // An empty result gives an empty list, never null.
        ArrayList<IntPair> list = new ArrayList<>();
        // The day index is bound as a parameter, not joined into the SQL. For example, dayIndex
        // 100 with rows for days 99, 100 and 102 yields (100, steps) and then (102, steps).
        try (Cursor cursor = this.database.rawQuery("SELECT date, steps FROM record WHERE date >= ? ORDER BY date",
                new String[]{String.valueOf(dayIndex)})) {
            while (cursor.moveToNext()) {
                IntPair pair = new IntPair();
                pair.start = cursor.getInt(0);
                pair.end = cursor.getInt(1);
                list.add(pair);
            }
        }
        return list;
    }

    /**
     * Kind 21: the saved walk with this id, or null when there is none.
     */
    public final RecordItem getRecordById(int id) {
        try (Cursor cursor = this.database.rawQuery("SELECT * FROM record WHERE id = ? LIMIT 1",
                new String[]{String.valueOf(id)})) {
            // No matching row returns null before any column is looked up, so callers must check
            // for null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            RecordItem item = new RecordItem();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column name is absent.
            // A table lacking any of these columns therefore fails the whole read instead of
            // returning a partly filled item.
            item.recordId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            item.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            item.distance = cursor.getString(cursor.getColumnIndexOrThrow("distance"));
            item.duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            item.stepCount = cursor.getString(cursor.getColumnIndexOrThrow("stepcount"));
            item.photo = cursor.getString(cursor.getColumnIndexOrThrow("photo"));
            item.path = cursor.getString(cursor.getColumnIndexOrThrow("pathline"));
            item.date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            item.startPoint = cursor.getString(cursor.getColumnIndexOrThrow("stratpoint"));
            item.endPoint = cursor.getString(cursor.getColumnIndexOrThrow("endpoint"));
            return item;
        }
    }
}
