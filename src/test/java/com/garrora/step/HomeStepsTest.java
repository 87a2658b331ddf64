package com.garrora.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import app.map.HomeFragment;
import app.media.AppPreferences;
import com.garrora.step.widget.CircleProgress;

/** The step counter as the Home tab shows it, and the start's agreement. */
@RunWith(RobolectricTestRunner.class)
public class HomeStepsTest {
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void freshProcess() {
        // a_2 sits under android.*, so Robolectric gives it the fake clock: set that to the real time.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppPreferences.instance = null;
        android.support.v4.media.session.a_2.u = -1;
        android.support.v4.media.session.a_2.w = 0;
        tools.StepHistoryReader.baseSteps = 0;
        tools.StepHistoryReader.baseTime = 0;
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
        app().getSharedPreferences("stepInfo", 0).edit().putBoolean("startProtoFlag", true).commit();
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** The counter's cumulative value, from a counter running since before today. */
    static void step(MainActivity main, int counter) {
        long sinceBoot = android.os.SystemClock.elapsedRealtime() + 2 * 86400000L;
        SensorManager sensors = main.sensorManager;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER))
                .setValues(new float[]{counter}).setTimestamp(sinceBoot * 1000000L).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void stepCounterEventsReachTheRingAndTexts() {
        MainActivity main = startMain();
        assertTrue(EventBus.getDefault().isRegistered(main));
        assertTrue(shadowOf(main.sensorManager).hasListener(main));
        step(main, 12000);
        step(main, 12600);
        assertEquals("600步", text(main, R.id.stepCount));
        assertEquals("420.00米", text(main, R.id.tvDistance));
        assertEquals(12, ((CircleProgress) main.findViewById(R.id.step_count_svg)).getProgress());
        assertEquals(600, AppPreferences.instance.retryCount);
    }
    @Test
    public void todaysStepsComeBackInANewProcess() {
        MainActivity main = startMain();
        step(main, 12000);
        step(main, 12600);
        controller.pause().stop().destroy();
        controller = null;
        freshProcess();
        main = startMain();
        assertEquals("600步", text(main, R.id.stepCount));
    }

    @Test
    public void theAgreementIsAskedOnTheFirstStartOnly() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        AppPreferences.instance = null;
        ShadowDialog.reset();
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewDailyTargetChangesTheRingsPercentage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION);
        MainActivity main = startMain();
        step(main, 12000);
        step(main, 13000);
        assertEquals(20, ((CircleProgress) main.findViewById(R.id.step_count_svg)).getProgress());
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(main, main.findViewById(R.id.menu_button));
        menu.inflate(R.menu.weather_pop_menu);
        new app.map.LifeIndexCallback(home(main)).onMenuItemClick(menu.getMenu().findItem(2131296811));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dialog.findViewById(2131296735)).setValue(8);
        dialog.findViewById(2131296976).performClick();
        assertEquals(10000, app().getSharedPreferences("stepInfo", 0).getInt("targetstep", 0));
        step(main, 13500);
        assertEquals(15, ((CircleProgress) main.findViewById(R.id.step_count_svg)).getProgress());
    }

    @Test
    public void theStepHistoryFillsTheChartAndTheWeeklyReport() {
        // Snapshots of the counter a week ago: 7000 steps that day.
        long weekAgo = java.time.LocalDate.now().minusDays(7).atTime(10, 0)
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        app.callback.SwitchHolder snapshots = new app.callback.SwitchHolder(app(), 21);
        snapshots.updateWritableDatabase();
        for (int[] row : new int[][]{{3000, 0}, {10000, 8}}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("steps", row[0]);
            values.put("date", weekAgo + row[1] * 3600000L);
            values.put("duration", 0);
            ((android.database.sqlite.SQLiteDatabase) snapshots.secondary).insert("record", null, values);
        }
        snapshots.closeDatabase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION);
        MainActivity main = startMain();

        main.findViewById(R.id.tvStepData).performClick();
        android.app.Dialog chart = ShadowDialog.getLatestDialog();
        assertEquals("1000", ((TextView) chart.findViewById(2131296924)).getText().toString());
        assertEquals("1", ((TextView) chart.findViewById(2131296989)).getText().toString());
        chart.findViewById(2131296964).performClick();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        assertEquals("7000步", ((TextView) report.findViewById(2131297002)).getText().toString());
        assertEquals("1000步", ((TextView) report.findViewById(2131296926)).getText().toString());
    }
    @Test
    public void aCounterRestartedTodayAddsTheStepsCountedBeforeTheRestart() {
        MainActivity main = startMain();
        long now = System.currentTimeMillis();
        long todayStart = app.media.MediaUtils.getTodayStartMillis();
        long span = now - todayStart;
        // Before the restart: a counter running since yesterday went from 20000 to 20800 today.
        app.callback.SwitchHolder snapshots = new app.callback.SwitchHolder(app(), 21);
        snapshots.updateWritableDatabase();
        for (long[] row : new long[][]{{20000, todayStart + span / 4}, {20800, todayStart + span / 2}}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("steps", row[0]);
            values.put("date", row[1]);
            values.put("duration", (span + 86400000L) * 1000000L);
            ((android.database.sqlite.SQLiteDatabase) snapshots.secondary).insert("record", null, values);
        }
        snapshots.closeDatabase();
        // Restarted a short while ago, it has counted 300 since.
        SensorManager sensors = main.sensorManager;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER))
                .setValues(new float[]{300}).setTimestamp(span / 8 * 1000000L).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1100步", text(main, R.id.stepCount));
    }

    @Test
    public void withCountingOffTheStepPanelStaysHidden() {
        app().getSharedPreferences("stepInfo", 0).edit().putBoolean("stepCountEnable", false).commit();
        MainActivity main = startMain();
        assertEquals(android.view.View.GONE, main.findViewById(R.id.stepPanel).getVisibility());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.menu_button).getVisibility());
    }

    @Test
    public void theTargetNeedsTheActivityPermission() {
        MainActivity main = startMain();
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(main, main.findViewById(R.id.menu_button));
        menu.inflate(R.menu.weather_pop_menu);
        new app.map.LifeIndexCallback(home(main)).onMenuItemClick(menu.getMenu().findItem(2131296811));
        assertEquals("设定失败，请在手机设置里允许运动权限!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void allowingActivityRecognitionHidesItsPrompt() {
        MainActivity main = startMain();
        android.view.View prompt = main.findViewById(R.id.permissionView);
        assertEquals(android.view.View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.ACTIVITY_RECOGNITION, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, prompt.getVisibility());
    }
}
