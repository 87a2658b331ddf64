/*
 * One SQLiteOpenHelper subclass serves every app database file. The constructor's kind decides
 * which schema onCreate writes, and onUpgrade reruns the same statements. The tables therefore
 * appear the first time a file is opened, and an upgrade adds only the tables that are missing.
 */
package app.callback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the app's SQLite files under getExternalFilesDir("recordPath"). The kind picks the
 * tables the file holds; their columns are those the app's inserts and queries use:
 * 1 collectRecord.db (downloaded and collected trails), 3 countRecords.db (the rate-limit log and
 * the daily steps), 5 stepsSensor.db (step-counter snapshots), 7 recordMediaCache.db (photos and
 * videos of the recording in progress), 9 trailRecord.db (saved walks), 11 recordingTrace.db (the
 * fixes of the recording in progress).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public final int kind;

    public DatabaseHelper(Context context, String path, SQLiteDatabase.CursorFactory factory, int version, int kind) {
        // path is the database name handed to SQLiteOpenHelper; nothing is opened until
        // getReadableDatabase or getWritableDatabase is first called.
        super(context, path, factory, version);
        this.kind = kind;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file is new, so a helper built with the wrong kind writes
        // another file's schema into it.
        switch (this.kind) {
            case 1:
                // pid is the local key, id the server's trail id; store and thumbup are 1 when
                // collected or liked.
                db.execSQL("CREATE TABLE IF NOT EXISTS record (pid INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,"
                        + " name TEXT, date TEXT, datestart TEXT, filepath TEXT, addr TEXT, area TEXT, city TEXT,"
                        + " province TEXT, photo TEXT, icon TEXT, store INTEGER DEFAULT 0, thumbup INTEGER DEFAULT 0,"
                        + " hasimg INTEGER DEFAULT 0, distance INTEGER, duration INTEGER, steps INTEGER)");
                break;
            case 3:
                db.execSQL("CREATE TABLE IF NOT EXISTS count (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT,"
                        + " value TEXT, type TEXT)");
                // One row a day: date is the day index, so replace() overwrites that day's row.
                db.execSQL("CREATE TABLE IF NOT EXISTS record (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " steps INTEGER, date INTEGER UNIQUE, weight REAL)");
                break;
            case 5:
                // steps is the counter's cumulative value, date the wall time in ms and duration the
                // sensor event's timestamp in ns.
                db.execSQL("CREATE TABLE IF NOT EXISTS record (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " steps INTEGER, date INTEGER, duration INTEGER)");
                break;
            case 7:
                // Kind 7 reuses the table name recording, but with a different column set from
                // kind 11; the two live in separate files.
                db.execSQL("CREATE TABLE IF NOT EXISTS recording (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " date INTEGER, latitude REAL, longitude REAL, altitude REAL, name TEXT, mini TEXT)");
                break;
            case 9:
                // Every measurement in this table is a TEXT column, so values come back as strings
                // and sort as text.
                db.execSQL("CREATE TABLE IF NOT EXISTS record (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " distance TEXT, duration TEXT, averagespeed TEXT, stepcount TEXT, photo TEXT,"
                        + " pathline TEXT, stratpoint TEXT, endpoint TEXT, date TEXT)");
                break;
            // Kind 11, and any kind not listed above such as 2, gets the table of recorded fixes.
            default:
                db.execSQL("CREATE TABLE IF NOT EXISTS recording (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " date INTEGER, latitude REAL, longitude REAL, altitude REAL, speed REAL,"
                        + " accuracy REAL, bearing REAL)");
                break;
        }
    }

    /**
     * IF NOT EXISTS lets these statements run against a file that already holds the tables;
     * nothing alters an existing table's columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every file is at version 1; a later version keeps the rows and adds missing tables.
        onCreate(db);
    }
}
