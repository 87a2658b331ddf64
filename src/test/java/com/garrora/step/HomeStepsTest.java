/*
 * Runs MainActivity and WelcomeActivity under Robolectric. It covers the agreement dialog, the
 * bottom tabs and pager, and the step counter as the Home tab shows it: the texts, the progress
 * ring, the history chart, the daily target, sharing and the activity-recognition prompt. Counter
 * values reach the activity as shadow sensor events. Earlier counts come as rows written into the
 * step database with snapshot. freshProcess clears AppPreferences.instance and the static fields
 * of StepSnapshots and StepHistoryReader. Calling it between two activities therefore imitates a
 * restarted process, where only stored data survives.
 */
package com.garrora.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.callback.DatabaseHelper;
import app.callback.SwitchHolder;
import app.map.HomeFragment;
import app.map.LifeIndexCallback;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.steps.StepSnapshots;
import com.garrora.step.widget.CircleProgress;
import tools.StepHistoryReader;

/** The start's agreement, the tabs, and the step counter as the Home tab shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeStepsTest {
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void freshProcess() {
        // Classes under android.* get Robolectric's fake clock: set that to the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppPreferences.instance = null;
        // These statics outlive an activity, so leaving them set would let one test's counts leak
        // into the next.
        StepSnapshots.lastWrittenDayIndex = -1;
        StepSnapshots.todayFirstSnapshotTime = 0;
        StepHistoryReader.baseSteps = 0;
        StepHistoryReader.baseTime = 0;
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppPreferences.instance = null;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity as after an accepted agreement, with a step counter on the phone. */
    MainActivity startMain() {
        // startProtoFlag is committed before the activity starts, so MainActivity reads it at
        // creation.
        app().getSharedPreferences("stepInfo", 0).edit().putBoolean("startProtoFlag", true).commit();
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The activity registers for step events only if the sensor manager has a step counter.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** A counter event: its cumulative value and the time since the counter started (ms). */
    static void step(MainActivity main, int counter, long sinceStart) {
        SensorManager sensors = main.sensorManager;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER))
                .setValues(new float[]{counter}).setTimestamp(sinceStart * 1000000L).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From a counter running since before today. */
    static void step(MainActivity main, int counter) {
        // Adding two days to elapsed realtime puts the counter's start before today's midnight.
        step(main, counter, SystemClock.elapsedRealtime() + 2 * 86400000L);
    }

    /** A snapshot of the counter in the app's stepsSensor.db, as the app writes them. */
    static void snapshot(long steps, long date, long sinceStartNanos) {
        SwitchHolder snapshots = new SwitchHolder(app(), 21);
        snapshots.updateWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("steps", steps);
        values.put("date", date);
        values.put("duration", sinceStartNanos);
        ((SQLiteDatabase) snapshots.secondary).insert("record", null, values);
        snapshots.closeDatabase();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    static int ring(MainActivity main) {
        return ((CircleProgress) main.findViewById(R.id.step_count_svg)).getProgress();
    }

    /** Picks an item of the Home tab's "more" menu. */
    static void menu(MainActivity main, int itemId) {
        PopupMenu menu = new PopupMenu(main, main.findViewById(R.id.menu_button));
        menu.inflate(R.menu.weather_pop_menu);
        // The first fragment is HomeFragment. The menu item is passed straight to
        // LifeIndexCallback, so the popup never needs to be shown.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        new LifeIndexCallback(home).onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void theAgreementIsAskedOnTheFirstStartOnly() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Accepting the agreement forwards to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The singleton and the dialog record are cleared. The second start must then find the
        // acceptance in the stored preferences: no dialog is shown, the activity finishes and
        // forwards directly.
        AppPreferences.instance = null;
        ShadowDialog.reset();
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBottomTabsAndThePagerFollowEachOther() {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_me).performClick();
        // Tab and pager stay in step both ways: the me tab selects page 2, and page 1 checks the
        // trail tab.
        assertEquals(2, main.viewPager.getCurrentItem());
        main.viewPager.setCurrentItem(1);
        assertEquals(R.id.tab_trail, main.tabGroup.getCheckedRadioButtonId());
    }

    @Test
    public void stepCounterEventsReachTheRingAndTexts() {
        MainActivity main = startMain();
        assertTrue(EventBus.getDefault().isRegistered(main));
        assertTrue(shadowOf(main.sensorManager).hasListener(main));
        // The first event sets the baseline of 12000, so the second gives 600 steps. At the
        // default stride of 70 that is 420.00 m, and the ring shows 12, 600 of a 5000 target.
        step(main, 12000);
        step(main, 12600);
        assertEquals("600步", text(main, R.id.stepCount));
        assertEquals("420.00米", text(main, R.id.tvDistance));
        assertEquals(12, ring(main));
        assertEquals(600, AppPreferences.instance.retryCount);
    }

    @Test
    public void todaysStepsComeBackInANewProcess() {
        MainActivity main = startMain();
        step(main, 12000);
        step(main, 12600);
        // The activity is destroyed and the statics reset, so 600 can only come back from stored
        // data.
        controller.pause().stop().destroy();
        controller = null;
        freshProcess();
        main = startMain();
        assertEquals("600步", text(main, R.id.stepCount));
    }

    @Test
    public void aCounterRestartedTodayAddsTheStepsCountedBeforeTheRestart() {
        MainActivity main = startMain();
        long todayStart = MediaUtils.getTodayStartMillis();
        long span = System.currentTimeMillis() - todayStart;
        // Before the restart: a counter running since yesterday went from 20000 to 20800 today.
        snapshot(20000, todayStart + span / 4, (span + 86400000L) * 1000000L);
        snapshot(20800, todayStart + span / 2, (span + 86400000L) * 1000000L);
        // Restarted a short while ago, it has counted 300 since.
        step(main, 300, span / 8);
        assertEquals("1100步", text(main, R.id.stepCount));
    }

    @Test
    public void withCountingOffTheStepPanelStaysHidden() {
        // With counting off, both the step panel and the menu button are hidden.
        app().getSharedPreferences("stepInfo", 0).edit().putBoolean("stepCountEnable", false).commit();
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.stepPanel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_button).getVisibility());
    }

    @Test
    public void aNewDailyTargetChangesTheRingsPercentage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        MainActivity main = startMain();
        step(main, 12000);
        step(main, 13000);
        // 1000 steps of the default 5000 fill 20%.
        assertEquals(20, ring(main));
        menu(main, 2131296811);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(2131296735)).setValue(8);
        dialog.findViewById(2131296976).performClick();
        assertEquals(10000, app().getSharedPreferences("stepInfo", 0).getInt("targetstep", 0));
        step(main, 13500);
        assertEquals(15, ring(main));
    }

    @Test
    public void theTargetNeedsTheActivityPermission() {
        MainActivity main = startMain();
        menu(main, 2131296811);
        // Without activity recognition the target is refused with a toast, and no dialog opens.
        assertEquals("设定失败，请在手机设置里允许运动权限!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theStepHistoryFillsTheChartAndTheWeeklyReport() {
        // The counter a week ago: 7000 steps that day.
        long weekAgo = LocalDate.now().minusDays(7).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        snapshot(3000, weekAgo, 0);
        snapshot(10000, weekAgo + 8 * 3600000L, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        MainActivity main = startMain();

        main.findViewById(R.id.tvStepData).performClick();
        View chart = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The 7-day view averages 7000 over seven days to 1000. The 30-day view below shows 7000 /
        // 30, rounded down to 233.
        assertEquals("1000", text(chart, 2131296924));
        assertEquals("1", text(chart, 2131296989));
        chart.findViewById(2131296655).performClick();
        assertEquals("233", text(chart, 2131296924));
        assertEquals("30天平均", text(chart, 2131296928));
        chart.findViewById(2131296964).performClick();
        View report = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The weekly report shows the week's 7000 total and its 1000 daily average.
        assertEquals("7000步", text(report, 2131297002));
        assertEquals("1000步", text(report, 2131296926));
    }

    @Test
    public void allowingActivityRecognitionHidesItsPrompt() {
        MainActivity main = startMain();
        View prompt = main.findViewById(R.id.permissionView);
        // The prompt is visible while activity recognition is not granted.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // Result 0 is PERMISSION_GRANTED, and the granted permission hides the prompt.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void sharingTheStepPanelNeedsStorageThenSavesAndOffersThePicture() {
        MainActivity main = startMain();
        step(main, 12000);
        menu(main, R.id.menu_share_steps);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.dialog_ok).performClick();
        // The first tap, without storage permission, only shows a toast; nothing is inserted into
        // MediaStore.
        assertEquals("请先授权存储权限", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // After the grant, the same dialog button saves the picture under Pictures/Step with a
        // step<digits>.jpg name. The chooser then shares the URI of the inserted row.
        ContentValues saved = shadowOf(app().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("step\\d+\\.jpg"));
        assertEquals("Pictures/Step", saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("分享步数", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void theStoredQueriesCloseTheirCursors() {
        List<Cursor> cursors = new ArrayList<>();
        // Every cursor the helpers open passes through this factory, so the test can inspect each
        // one after the queries return.
        SQLiteDatabase.CursorFactory factory = (db, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(cursors.size() - 1);
        };
        SwitchHolder counts = new SwitchHolder(app(), 20), steps = new SwitchHolder(app(), 21), trails = new SwitchHolder(app());
        // Each holder's primary helper is replaced by one built with the factory before the
        // databases are opened.
        counts.primary = new DatabaseHelper(app(), SwitchHolder.countRecordsPath, factory, 1, 3);
        steps.primary = new DatabaseHelper(app(), SwitchHolder.stepsSensorPath, factory, 1, 5);
        trails.primary = new DatabaseHelper(app(), SwitchHolder.collectRecordPath, factory, 1, 1);
        for (SwitchHolder holder : List.of(counts, steps, trails)) {
            holder.updateWritableDatabase();
        }
        counts.getCountRecords(new java.sql.Date(0), "GET_SMS");
        steps.queryRecords(0, System.currentTimeMillis());
        trails.getRecordById(1);
        trails.getStoredRecords();
        // The four calls each open exactly one cursor, and all of them must be closed once the
        // calls return.
        assertEquals(4, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
