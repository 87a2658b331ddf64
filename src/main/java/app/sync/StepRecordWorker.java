/*
 * Serves several callers, and type together with source and target decides what it does. As an
 * OkHttp Callback, type 0 saves a downloaded icon and records its name in preferences. Type 5
 * hands the response text to UserInfoActivity's UI thread. Any other type saves a download to the
 * path in target and notifies SportDetailActivity. As a CompletionCallback it appends a cut
 * segment for MapSystemRecorderActivity. With a MainActivity source it merges daily step totals
 * into the "record" table and stores today's base step count in static fields shared by all
 * instances. If source is not the type a method casts to, that method throws ClassCastException.
 */
package app.sync;

import org.greenrobot.eventbus.EventBus;

import app.callback.PlaybackTimerTask;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garrora.step.MainActivity;
import com.garrora.step.setting.UserInfoActivity;
import com.garrora.step.share.MapSystemRecorderActivity;
import com.garrora.step.sport.SportDetailActivity;

import app.media.AppPreferences;
import app.media.MediaUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import app.stats.CompletionCallback;

import okhttp3.Call;

import okhttp3.Callback;
import okhttp3.Response;

import event.BusMessage;

import app.records.IntPair;
import app.records.RecordMeta;

import app.task.TaskRunnable;

import app.task.DispatchTask;

import app.ui.listener.BackgroundTask;

import app.db.RecordDao;
import model.DaySteps;

public final class StepRecordWorker implements Callback, CompletionCallback {

    /**
     * Selects the branch in onResponse and onFailure: 0, 5, or any other value.
     */
    public final int type;
    public Object source;
    public Object target;
    /**
     * Static, so the base saved by one instance is seen by all of them.
     */
    public static int baseSteps;
    public static long baseTime;

    public StepRecordWorker(Object source, int type, Object target) {
        this.type = type;
        this.source = source;
        this.target = target;
    }

    /**
     * For a positive intervalMinutes, the counter resets on every exact match and never exceeds
     * the interval, so the result is givenVal / intervalMinutes rounded down. For example, 10 and
     * 3 count at 3, 6 and 9, leaving 1, and return 3. A zero or negative interval counts every
     * step plus one at the end, giving givenVal + 1.
     */
    public static int countWraps(int givenVal, int intervalMinutes) {
        int intervalCount = 0;
        int minutesElapsed = 0;
        for (int i = 0; i < givenVal; i++) {
            minutesElapsed++;
            if (minutesElapsed == intervalMinutes) {
                intervalCount++;
                minutesElapsed = 0;
            } else if (minutesElapsed > intervalMinutes) {
                intervalCount++;
                minutesElapsed = 1;
            }
        }
        if (minutesElapsed + 1 > intervalMinutes) {
            intervalCount++;
        }

        return intervalCount;
    }

    public static void broadcastStepRefresh() {
        // Reads the static instance field instead of calling getInstance(context), so it needs no
        // Context but uses whatever that field holds at call time.
        AppPreferences instance = AppPreferences.instance;
        EventBus.getDefault().post(new BusMessage("STEP_COUNTER_REFRESH", instance.retryCount));
    }

    @Override
    public void onComplete() {
        // Expects source to be a TaskRunnable whose target is a PlaybackTimerTask whose target is
        // the recording activity; target holds the segment title.
        TaskRunnable task = (TaskRunnable) source;
        PlaybackTimerTask callback = (PlaybackTimerTask) task.target;
        MapSystemRecorderActivity record = (MapSystemRecorderActivity) callback.target;
        record.isStopping = false;
        record.firstFrame = true;
        RecordMeta info = new RecordMeta();
        // id stores the recorded span and timestamp the time since the last update. For example,
        // start 1000, last update 6000 and now 7000 give 5000 and 1000.
        info.id = record.lastUpdateMillis - record.startTimeMillis;
        info.timestamp = System.currentTimeMillis()
                - record.lastUpdateMillis;
        info.title = (String) this.target;
        // cutSegments is static, so segments accumulate across activity instances.
        MapSystemRecorderActivity.cutSegments.add(info);
    }

    public void saveStepRecords(ArrayList<DaySteps> stepRecords) {
        MainActivity activity = (MainActivity) source;
        RecordDao recorder = new RecordDao(activity, 20);
        recorder.database = recorder.helper.getWritableDatabase();
        // Loads stored days from a week before today; each IntPair holds the day in start and its
        // steps in end.
        ArrayList<IntPair> records = recorder.getRecordsFrom(MediaUtils.getCurrentDayIndex() - 7); //{start:day, end:step}
        // The raw offset ignores daylight saving time.
        long rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
        String stepType = "steps";
        String datum = "date";
        for (DaySteps sr : stepRecords) {
            // Shifts UTC millis into local time before dividing into days. For example, time
            // 1,700,000,000,000 with an offset of +8h gives day 19676, but without the offset it
            // gives 19675.
            int day = (int) ((sr.time + rawOffset) / 86400000L);
            int step = sr.steps;
            boolean found = false;
            for (IntPair ts : records) {
                if (ts.start == day) {
                    // A stored day is overwritten only by a larger count, so saved totals do not
                    // decrease; weight is written as 0 either way.
                    if (step > ts.end) {
                        ContentValues values = new ContentValues();
                        values.put(datum, day);
                        values.put(stepType, step);
                        values.put("weight", 0);
                        recorder.database.replace("record", null, values);
                    }
                    found = true;
                    break;
                }
            }
            // A day absent from the loaded window is inserted as a new row.
            if (!found) {
                ContentValues values = new ContentValues();
                values.put(datum, day);
                values.put(stepType, step);
                values.put("weight", 0);
                recorder.database.insert("record", null, values);
            }
        }
        // Closing the helper ends use of this RecordDao's database.
        recorder.helper.close();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (type) {
            case 0: {
                Context context = (Context) source;
                // For type 0, source is a Context and target is the bare file name inside the icon
                // directory.
                String path = MediaUtils.getIconDir(context) + "/" + (String) target;
                // try-with-resources closes both streams even if a read or write fails; such an
                // IOException propagates and the steps below are skipped.
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(path)) {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buf, 0, len);
                    }
                }
                // The icon name is saved and announced only after the file is fully written, so
                // listeners reload a complete file.
                AppPreferences instance = AppPreferences.getInstance(context);
                instance.icon = (String) target;
                SharedPreferences.Editor edit = instance.preferences.edit();
                edit.putString("icon", instance.icon);
                edit.apply();
                EventBus.getDefault().post(new BusMessage("msg_icon_change", null));
                Log.d("ContentValues", "downloadFile ok:" + path);
                return;
            }
            case 5: {
                // The body is read here on OkHttp's callback thread, and only the string is passed
                // to the UI thread.
                String responseStr = response.body().string();
                DispatchTask dispatchTask = new DispatchTask(this, responseStr, 28, false);
                ((UserInfoActivity) source).runOnUiThread(dispatchTask);
                return;
            }
            default: {
                // Here target is a full file path rather than a name.
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream((String) target)) {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buf, 0, len);
                    }
                }
                StringBuilder sb = new StringBuilder("downloadFile ok:");
                sb.append((String) target);
                Log.d("ContentValues", sb.toString());
                // Runs the follow-up on SportDetailActivity's UI thread only after the file is
                // written.
                BackgroundTask r = new BackgroundTask(3, this);
                ((SportDetailActivity) source).runOnUiThread(r);
            }
        }
    }

    public boolean saveBaseSteps(long time, int stepCount) {
        // Saves a base only once per day: if the stored baseTime is already at or after today's
        // start, nothing is written and false is returned. The check uses the stored baseTime, not
        // the time argument.
        if (baseTime >= MediaUtils.getTodayStartMillis()) {
            return false;
        }
        MainActivity activity = (MainActivity) source;
        SharedPreferences pref = activity.getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The values are persisted under "stepInfo" and mirrored in the static fields for fast
        // reads.
        editor.putLong("baseTodayTime", time);
        editor.putInt("baseTodaySteps", stepCount);
        editor.apply();
        baseTime = time;
        baseSteps = stepCount;
        return true;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (type) {
            case 0:
                Log.d("ContentValues", "downloadFile fail");
                MediaUtils.showErrorToast((Context) source, e.toString());
                return;
            // Type 5 only logs, so UserInfoActivity gets no callback on failure.
            case 5:
                Log.d("ContentValues", "response onFailure:" + e.toString());
                return;
            default:
                Log.d("ContentValues", "downloadFile fail");
                // The exception is passed to the UI thread with code 12 so SportDetailActivity can
                // react there.
                TaskRunnable task = new TaskRunnable(this, 12, e);
                ((SportDetailActivity) source).runOnUiThread(task);
                return;
        }
    }

}
