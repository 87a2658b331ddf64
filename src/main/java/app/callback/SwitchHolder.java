package app.callback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import entity.StepRecord;
import app.trail.Trail;
import app.trail.TrailSummary;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Each instance wraps one SQLite file in the app's "recordPath" external files directory. The
 * constructor picks the file and creates a DatabaseHelper for it. updateWritableDatabase then
 * opens the SQLiteDatabase that every query and insert method uses, and closeDatabase closes it. A
 * method only works on an instance whose file holds the table it reads or writes, such as "count",
 * "record" or "recording".
 */
public class SwitchHolder {
    public static volatile SwitchHolder instance;
    /**
     * These paths are static, so each constructor overwrites the path for its file, and all
     * instances share it; a path stays null until a constructor for that file has run.
     */
    public static String collectRecordPath;
    public static String stepsSensorPath;
    public static String countRecordsPath;
    public static String recordMediaCachePath;
    /**
     * Kind 19 picks collectRecord.db, 21 picks stepsSensor.db and 22 picks recordMediaCache.db;
     * any other value picks countRecords.db.
     */
    public final int kind;
    /**
     * Holds the DatabaseHelper created by the constructor; closeDatabase and
     * updateWritableDatabase cast it back to that type.
     */
    public Object primary;
    /**
     * Holds the SQLiteDatabase set by updateWritableDatabase and is null before that call, so
     * every query or insert must come after it.
     */
    public Object secondary;

    public SwitchHolder(Context context, int kind) {
        this.kind = kind;
        // For example, kind 21 builds ".../recordPath/stepsSensor.db", while kind 5 falls to the
        // default branch and builds ".../recordPath/countRecords.db".
        switch (kind) {
            case 21:
                SwitchHolder.stepsSensorPath = context.getExternalFilesDir("recordPath").getAbsolutePath() + "/stepsSensor.db";
                this.primary = new DatabaseHelper(context, SwitchHolder.stepsSensorPath, null, 1, 5);
                return;
            case 22:
                SwitchHolder.recordMediaCachePath = context.getExternalFilesDir("recordPath").getAbsolutePath() + "/recordMediaCache.db";
                this.primary = new DatabaseHelper(context, SwitchHolder.recordMediaCachePath, null, 1, 7);
                return;
            default:
                SwitchHolder.countRecordsPath = context.getExternalFilesDir("recordPath").getAbsolutePath() + "/countRecords.db";
                this.primary = new DatabaseHelper(context, SwitchHolder.countRecordsPath, null, 1, 3);
                return;
        }
    }

    /**
     * Fixes kind at 19 and sets only collectRecordPath, leaving the other static paths as they
     * were.
     */
    public SwitchHolder(Context context) {
        kind = 19;
        SwitchHolder.collectRecordPath = context.getExternalFilesDir("recordPath").getAbsolutePath() + "/collectRecord.db";
        primary = new DatabaseHelper(context, SwitchHolder.collectRecordPath, null, 1, 1);
    }

    /**
     * Both branches close the helper; secondary still refers to that database afterwards, so
     * updateWritableDatabase must run again before further queries or inserts.
     */
    public void closeDatabase() {
        switch (this.kind) {
            case 19:
                ((DatabaseHelper) this.primary).close();
                break;
            default:
                ((DatabaseHelper) this.primary).close();
                break;
        }
    }

    public ArrayList getCountRecords(Date date, String type) {
        // The pattern, trailing space included, is the same one insertCount uses, so this lower
        // bound and the stored text have the same shape.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        String dateStr = simpleDateFormat.format(date);
        // The date column is compared as text; because the format runs from year down to seconds
        // with zero-padded fields, text order matches time order, so a later moment always sorts
        // after an earlier one.
        String sql = "SELECT * FROM count where type = ? and date >= ? order by date";

        // The type is bound as a query argument; rows of that type dated at or after the given
        // moment come back oldest first.
        Cursor cursorRawQuery = ((SQLiteDatabase) secondary).rawQuery(sql, new String[]{String.valueOf(type), dateStr});
        ArrayList arrayList = new ArrayList();
        // Only id, value and type are copied into each CountRecord; the date column filters and
        // orders the rows but is not read.
        while (cursorRawQuery.moveToNext()) {
            CountRecord item = new CountRecord();
            item.id = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("id"));
            item.value = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("value"));
            item.type = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("type"));
            arrayList.add(item);
        }
        // The cursor is closed once all rows are read; an empty result gives an empty list, not
        // null.
        cursorRawQuery.close();
        return arrayList;
    }

    /**
     * 获取单个数据
     */
    public Trail getRecordById(int trailId) {
        // The limit keeps at most one row, so the list below ends up with zero or one entry.
        String sql = "SELECT * FROM record WHERE  id = " + trailId + " limit 1";
        Cursor cursorRawQuery = ((SQLiteDatabase) secondary).rawQuery(sql, null);
        ArrayList<Trail> arrayList = new ArrayList<>();
        while (cursorRawQuery.moveToNext()) {
            Trail trail = new Trail();
            // 数据库数组对应字段
            trail.id = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("pid"));
            trail.score = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("id"));
            trail.title = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("name"));
            // The date and datestart columns are read as text and parsed as longs, so a
            // non-numeric value throws NumberFormatException.
            trail.startTime = Long.parseLong(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("date")));
            trail.endTime = Long.parseLong(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("datestart")));
            // The first character of filepath is dropped before the value goes into author.
            trail.author = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("filepath")).substring(1);
            trail.pic = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("addr"));
            trail.city = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("area"));
            trail.district = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("city"));
            trail.cover = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("province"));
            trail.endPlace = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("photo"));
            trail.startPlace = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("icon"));
            trail.sort = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("store"));
            trail.index = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("thumbup"));
            trail.level = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("hasimg"));
            trail.distance = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("distance"));
            trail.duration = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("duration"));

            trail.state = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("steps"));
            arrayList.add(trail);
        }
        cursorRawQuery.close();
        // A null return, not an exception, signals that no row has the given id.
        if (arrayList.size() == 0) {
            return null;
        }
        return arrayList.get(0);
    }

    /**
     * Both bounds are inclusive and rows come back oldest first. If from is greater than to the list
     * is empty.
     */
    public ArrayList queryRecords(long from, long to) {
        // The bounds are written straight into the SQL text as decimal numbers.
        String s = "SELECT * FROM record where date >= " + from + " and date <= " + to + " order by date";
        Cursor cursorRawQuery = ((SQLiteDatabase) secondary).rawQuery(s, null);
        ArrayList<StepRecord> arrayList = new ArrayList<>();
        while (cursorRawQuery.moveToNext()) {
            StepRecord record = new StepRecord();
            cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("id"));
            record.steps = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("steps"));
            record.time = cursorRawQuery.getLong(cursorRawQuery.getColumnIndex("date"));
            // The duration column goes into timestamp, while the date column goes into time.
            record.timestamp = cursorRawQuery.getLong(cursorRawQuery.getColumnIndex("duration"));
            arrayList.add(record);
        }
        cursorRawQuery.close();
        return arrayList;
    }

    public ArrayList getStoredRecords() {
        // Selects only rows whose store is 1, highest pid first, up to 1000 rows; each row maps to
        // a Trail the same way as in getRecordById.
        Cursor cursorRawQuery = ((SQLiteDatabase) secondary).rawQuery("SELECT * FROM record where store==1 order by pid DESC limit 1000", null);
        ArrayList<Trail> arrayList = new ArrayList<>();
        while (cursorRawQuery.moveToNext()) {
            Trail trail = new Trail();
            // 数据库数组对应字段
            trail.id = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("pid"));
            trail.score = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("id"));
            trail.title = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("name"));
            trail.startTime = Long.parseLong(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("date")));
            trail.endTime = Long.parseLong(cursorRawQuery.getString(cursorRawQuery.getColumnIndex("datestart")));
            trail.author = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("filepath")).substring(1);
            trail.pic = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("addr"));
            trail.city = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("area"));
            trail.district = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("city"));
            trail.cover = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("province"));
            trail.endPlace = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("photo"));
            trail.startPlace = cursorRawQuery.getString(cursorRawQuery.getColumnIndex("icon"));
            trail.sort = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("store"));
            trail.index = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("thumbup"));
            trail.level = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("hasimg"));
            trail.distance = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("distance"));
            trail.duration = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("duration"));

            trail.state = cursorRawQuery.getInt(cursorRawQuery.getColumnIndex("steps"));
            arrayList.add(trail);
        }
        cursorRawQuery.close();
        return arrayList;
    }

    /**
     * Takes a java.util.Date, while getCountRecords takes a java.sql.Date; both format it with the
     * same pattern so their text comparisons line up.
     */
    public void insertCount(java.util.Date date, String value, String type) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        String format = simpleDateFormat.format(date);

        // 更新 CountRecords db
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", format);
        contentValues.put("value", value);
        contentValues.put("type", type);
        ((SQLiteDatabase) secondary).insert("count", null, contentValues);
    }

    public void insertRecording(TrailSummary summary) {
        ContentValues cv = new ContentValues();
        // The values are boxed because ContentValues.put takes Long and Double objects for these
        // columns.
        cv.put("date", Long.valueOf(summary.time));
        cv.put("latitude", Double.valueOf(summary.latitude));
        cv.put("longitude", Double.valueOf(summary.longitude));
        cv.put("altitude", Double.valueOf(summary.altitude));
        cv.put("name", summary.name);
        cv.put("mini", summary.mark);
        ((SQLiteDatabase) secondary).insert("recording", null, cv);
    }

    /**
     * Both branches ask the helper for a writable database and store it in secondary; the insert
     * and query methods depend on this call.
     */
    public void updateWritableDatabase() {
        switch (this.kind) {
            case 19:
                this.secondary = ((DatabaseHelper) primary).getWritableDatabase();
                break;
            default:
                this.secondary = ((DatabaseHelper) primary).getWritableDatabase();
                break;
        }
    }

}
