/*
 * Main screen. It holds three fragments in a ViewPager linked to a bottom RadioGroup and works out
 * today's steps from the hardware step counter. Nothing runs until the agreement is accepted. Then
 * initViews registers with EventBus, starts a login task and looks up the sensor. Each sensor
 * event turns the counter's running value into today's steps using stored snapshots and
 * StepHistoryReader baselines, writes the result to AppPreferences and posts STEP_COUNTER_REFRESH.
 * onResume re-registers the sensor at most once a minute and, once a day, rebuilds the day, week
 * and seven-day totals. onStop stores the last reading.
 */
package com.garrora.step;

import static android.content.ContentValues.TAG;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import callback.FitCallback;

import com.google.android.gms.fitness.LocalRecordingClient;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.fitness.data.Subscription;

import app.callback.DatabaseHelper;
import app.callback.ResultTask;
import app.callback.SwitchHolder;

import app.media.AppPreferences;
import app.media.MediaUtils;
import app.media.RadioGroupPageSelector;
import app.media.TabChangeListener;
import app.media.TabPagerAdapter;

import app.stats.AgreementDialog;
import app.steps.StepSnapshots;

import androidx.appcompat.app.AppCompatActivity;

import entity.StepRecord;

import event.BusMessage;

import fit.FitnessRecorder;

import app.map.HomeFragment;
import app.map.TrailRecordFragment;
import app.map.UserFragment;

import app.util.ViewUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import listener.ReadFailureListener;
import listener.ReadSuccessListener;

import model.DaySteps;

import org.greenrobot.eventbus.ThreadMode;

import app.sync.Md5Util;
import tools.StepHistoryReader;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Shared settings and step state. onSensorChanged writes syncCount, retryCount, lastSaveTime
     * and lastUpdate here.
     */
    public AppPreferences stepData;
    public MainActivity activity;

    public SensorManager sensorManager;
    /**
     * Opened only for one query at a time: secondary is assigned from primary's writable database
     * and primary is closed right after.
     */
    public SwitchHolder stepRepository;
    public AgreementDialog agreementDialog;
    public ViewPager viewPager;
    public RadioGroup tabGroup;
    /**
     * Guards all onResume work. onCreate sets it from startProtoFlag, and the agreement dialog
     * sets it to true.
     */
    public boolean privacyAccepted = false;

    /**
     * Starts at 0, so the first onResume always passes the one-minute check.
     */
    public long lastResumeTime = 0;

    /**
     * Set on every registration. MSG_initStepSensor registers only while this is false.
     */
    public boolean sensorRegistered = false;
    /**
     * False until initSensor has run. onCreate calls initSensor through initViews, so when the
     * agreement was already accepted the value is known by the first onResume.
     */
    public boolean hasStepSensor = false;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        this.setTheme(R.style.Steps_NoTransparent_Theme);
        setContentView(R.layout.activity_main_view_pager);
        stepData = AppPreferences.getInstance(this);
        // The display width in pixels becomes the progress maximum.
        stepData.maxProgress = this.getWindowManager().getDefaultDisplay().getWidth();
        if (stepData.bright) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        stepRepository = new SwitchHolder(activity, 21);
        privacyAccepted = stepData.startProtoFlag;
        // Until the agreement is accepted, initViews does not run, so EventBus registration, login
        // and the sensor lookup all wait. A dialog that is not cancelable cannot be dismissed with
        // the back key.
        if (!privacyAccepted){
            // 协议处理
            agreementDialog = new AgreementDialog(activity);
            agreementDialog.show();
            agreementDialog.setCancelable(false);
            agreementDialog.listener = v-> {
                privacyAccepted = true;
                stepData.startProtoFlag = true;
                initViews();  // 加载主要界面
            };
        } else {
            initViews();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null when initViews never ran.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // 取消注册传感器监听器
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "onDestroy:ok");
    }

    /**
     * 事件接收
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage busEvent) {
        // ThreadMode.MAIN delivers on the UI thread, so toasts and window flags can be changed
        // directly. Unknown event types are ignored.
        if ("msg_loginErr".equals(busEvent.type)){
            Toast.makeText(activity, "登录失败:" + busEvent.data, Toast.LENGTH_SHORT).show();
        } else if ("locationPermReq".equals(busEvent.type)){
            String[] mPermissionList = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            // Request code 1 is the only code onRequestPermissionsResult handles.
            androidx.core.app.ActivityCompat.requestPermissions(this, mPermissionList, 1);
        } else if ("MSG_BRIGHT".equals(busEvent.type)){
            if (stepData.bright) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if ("MSG_initStepSensor".equals(busEvent.type)){
            // Nothing happens while step counting is disabled or the sensor is already registered.
            // Otherwise the sensor is looked up again and registered only if it exists.
            if (!stepData.stepCountEnable) {
                return;
            }
            if (!sensorRegistered) {
                initSensor();
                // 注册传感器监听器（例如TYPE_STEP_COUNTER）
                if (hasStepSensor) {
                    // Unregistering first leaves this listener with just one registration.
                    sensorManager.unregisterListener(this);
                    sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST);
                    sensorRegistered = true;
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, from the location request above, is handled. Any denied entry
        // aborts, and so does an empty result array, as when the request is interrupted.
        if (requestCode != 1 || grantResults.length == 0) { return;  }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Success is signalled only by this MSG_CITY_REQ event. A denial gives no message.
        EventBus.getDefault().post(new BusMessage("MSG_CITY_REQ", null));
    }
    @Override
    public final void onResume() {
        super.onResume();
        if (privacyAccepted){
            long now_ = System.currentTimeMillis() ; // 毫秒
            long interval = now_ - lastResumeTime;
            // Resumes at 10:00:00 and 10:00:30 register once; a resume at 10:01:01 registers
            // again. lastResumeTime moves forward even when there is no step sensor.
            if (interval > 60 * 1000) {  // 1分钟注册一次
                if (hasStepSensor) {
                    sensorManager.unregisterListener(this);
                    sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_FASTEST);
                    sensorRegistered = true;
                }
                lastResumeTime = now_;
            }
            // 今日尚未同步时读取历史步数
            if (stepData.lastSyncTime < MediaUtils.getTodayStartMillis()) {
                // The whole history sync needs ACTIVITY_RECOGNITION. Without it lastSyncTime stays
                // before today, so every resume tries again.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                    // The later branches cast reader.activity back to MainActivity and use
                    // reader.fitRecorder for the recording subscription.
                    StepHistoryReader reader = new StepHistoryReader(10);
                    reader.activity = this;
                    reader.fitRecorder = new FitnessRecorder();
                    // 判断是否为支持计步数据的MIUI
                    boolean isMiui;
                    try {
                        // SystemProperties is read through reflection. Any failure, such as a
                        // missing class or method, counts as a ROM without the vendor UI property.
                        String miuiVersion = (String) Class.forName("android.os.SystemProperties")
                                .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
                        isMiui = miuiVersion != null && !miuiVersion.isEmpty();
                    } catch (Exception e) {
                        isMiui = false;
                    }
                    boolean supportsMiuiSteps = false;
                    if (isMiui) {
                        try {
                            // Reads the "support_steps_provider" feature with a default of false.
                            // If the reflective call fails, the trace is printed and the value
                            // stays false.
                            supportsMiuiSteps = (Boolean) Class.forName("miui.util.FeatureParser")
                                    .getMethod("getBoolean", String.class, boolean.class)
                                    .invoke(null, "support_steps_provider", Boolean.FALSE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Google Play服务是否支持本地记录
                    boolean canUseFitRecording;
                    // Local recording needs Play services to report SUCCESS and the services
                    // package version code to be at least 241500000. If the package info cannot be
                    // found, NameNotFoundException is thrown again wrapped in RuntimeException.
                    if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                        int versionCode;
                        try {
                            versionCode = getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                        canUseFitRecording = versionCode >= 241500000;
                    } else {
                        canUseFitRecording = false;
                    }
                    SharedPreferences stepPrefs = ((MainActivity) reader.activity).getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
                    // These static baselines come from the "stepInfo" preferences, default 0, and
                    // onSensorChanged reads them on every event.
                    StepHistoryReader.baseSteps = stepPrefs.getInt("baseTodaySteps", 0);
                    StepHistoryReader.baseTime = stepPrefs.getLong("baseTodayTime", 0L);
                    // Day, week and history totals come either from the vendor step provider or
                    // from the local snapshot table. Only the local branch can subscribe to Fit
                    // recording.
                    if (supportsMiuiSteps) {
                        // 从MIUI计步数据读取今日步数
                        Context context = (MainActivity) reader.activity;
                        Uri uri = Uri.parse("content://com.miui.providers.steps/item");
                        String[] projection = {"_id", "_begin_time", "_end_time", "_mode", "_steps"};
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        long todayStart = calendar.getTime().getTime();
                        int todaySteps = -1;
                        // Sums the _steps column (index 4) of rows that begin after todayStart
                        // with _mode=2. For example, rows of 120 and 300 give 420. todaySteps
                        // stays -1 when the cursor is null or empty. try-with-resources closes the
                        // cursor and skips a null one.
                        try (Cursor cursor = context.getContentResolver()
                                .query(uri, projection, "_begin_time > " + todayStart + " and _mode=2 ", null, "_id asc")) {
                            if (cursor != null && cursor.moveToFirst()) {
                                todaySteps = 0;
                                do {
                                    Log.i(TAG,
                                            "_begin_time:" + cursor.getLong(1) + "  mode:" + cursor.getInt(3)
                                            + "  steps:" + cursor.getInt(4));
                                    todaySteps += cursor.getInt(4);
                                } while (cursor.moveToNext());
                            }
                        }
                        // 本周一到今日零点的步数
                        MainActivity weekHost = (MainActivity) reader.activity;
                        LocalDate today = LocalDate.now();
                        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                        long daysSinceMonday = ChronoUnit.DAYS.between(monday, today);
                        int weekSteps;
                        // On Monday daysSinceMonday is 0, so weekSteps is 0 without a query. On
                        // Thursday it is 3, and the range runs from Monday midnight to today's
                        // midnight.
                        if (daysSinceMonday == 0L) {
                            weekSteps = 0;
                        } else {
                            Calendar weekCalendar = Calendar.getInstance();
                            weekCalendar.set(Calendar.HOUR_OF_DAY, 0);
                            weekCalendar.set(Calendar.MINUTE, 0);
                            weekCalendar.set(Calendar.SECOND, 0);
                            long dayStart = weekCalendar.getTime().getTime();
                            // Calendar.add with a negative day count moves back correctly across
                            // month and year boundaries.
                            weekCalendar.add(Calendar.DATE, (int) daysSinceMonday * -1);
                            weekSteps = ViewUtils.sumStepsInRange(weekHost, weekCalendar.getTime().getTime(), dayStart);
                        }
                        // 最近7天的每日步数
                        MainActivity historyHost = (MainActivity) reader.activity;
                        ArrayList<DaySteps> history = new ArrayList<>();
                        Calendar midnightCalendar = Calendar.getInstance();
                        midnightCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        midnightCalendar.set(Calendar.MINUTE, 0);
                        midnightCalendar.set(Calendar.SECOND, 0);
                        midnightCalendar.set(Calendar.MILLISECOND, 0);
                        long midnight = midnightCalendar.getTimeInMillis();
                        // 604800000 ms is seven days and 518400000 ms is six. The first window is
                        // the whole day a week ago, and each pass moves both ends by 86400000 ms,
                        // one day. The seventh window ends at today's midnight, so today is not
                        // part of the history.
                        long dayBegin = midnight - 604800000L;
                        long dayEnd = midnight - 518400000L;
                        for (int day = 0; day < 7; day++) {
                            int steps = ViewUtils.sumStepsInRange(historyHost, dayBegin, dayEnd);
                            DaySteps item = new DaySteps();
                            item.time = dayBegin;
                            item.steps = steps;
                            history.add(item);
                            dayBegin += 86400000L;
                            dayEnd += 86400000L;
                        }
                        // retryCount receives todaySteps, which can be -1 when the query found no
                        // rows. It is saved only if shouldSaveToday accepts the current time and
                        // count.
                        if (reader.shouldSaveToday(System.currentTimeMillis(), todaySteps)) {
                            AppPreferences.instance.retryCount = todaySteps;
                            StepHistoryReader.save();
                        }
                        // The stored week total only grows. A smaller recomputed value never
                        // replaces it.
                        if (weekSteps > AppPreferences.instance.weekSteps) {
                            AppPreferences.instance.weekSteps = weekSteps;
                        }
                        reader.applyHistory(history);
                        // Moving lastSyncTime past today's start stops this sync from running
                        // again until the next day.
                        AppPreferences.instance.lastSyncTime = System.currentTimeMillis();
                    } else {
                        // 从本地传感器记录读取步数
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        long todayStart = calendar.getTime().getTime();
                        // A separate SwitchHolder is opened here and closed after the history
                        // loop; stepRepository is not used.
                        SwitchHolder repository = new SwitchHolder((MainActivity) reader.activity, 21);
                        repository.secondary = ((DatabaseHelper) repository.primary).getWritableDatabase();
                        // Today covers midnight until now; the week covers
                        // FitnessRecorder.mondayStart() until today's midnight.
                        int todaySteps = StepSnapshots.stepsBetween(repository, todayStart, System.currentTimeMillis());
                        int mondaySteps = StepSnapshots.stepsBetween(repository, FitnessRecorder.mondayStart(), todayStart);
                        Log.d(TAG, "sensor today Steps：" + todaySteps);
                        Log.d(TAG, "readSensor mondaySteps：" + mondaySteps);
                        long dayBegin = todayStart - 604800000L;
                        long dayEnd = todayStart - 518400000L;
                        ArrayList<DaySteps> history = new ArrayList<>();
                        for (int day = 0; day < 7; day++) {
                            int steps = StepSnapshots.stepsBetween(repository, dayBegin, dayEnd);
                            DaySteps item = new DaySteps();
                            item.steps = steps;
                            item.time = dayBegin;
                            history.add(item);
                            dayBegin += 86400000L;
                            dayEnd += 86400000L;
                            Log.d(TAG, "readSensorHistory：" + steps);
                        }
                        ((DatabaseHelper) repository.primary).close();
                        // The same lastSyncTime check that guards the sync also guards this save;
                        // the assignment below then moves lastSyncTime past today's start.
                        if (AppPreferences.instance.lastSyncTime < MediaUtils.getTodayStartMillis()) {
                            AppPreferences.instance.retryCount = todaySteps;
                            StepHistoryReader.save();
                        }
                        if (mondaySteps > AppPreferences.instance.weekSteps) {
                            AppPreferences.instance.weekSteps = mondaySteps;
                        }
                        reader.applyHistory(history);
                        AppPreferences.instance.lastSyncTime = System.currentTimeMillis();
                        // Runs only in the local-snapshot branch, and only when Play services
                        // passed the version check above.
                        if (canUseFitRecording) {
                            // 通过Google Fit订阅步数记录
                            FitnessRecorder recorder = (FitnessRecorder) reader.fitRecorder;
                            FitCallback fitCallback = new FitCallback(4, reader);
                            LocalRecordingClient client = new LocalRecordingClient(this);
                            recorder.client = client;
                            LocalDataType dataTypeHolder = LocalDataType.TYPE_STEP_COUNT_DELTA;
                            q4.e_2 task;
                            if (client.L().isPresent()) {
                                Exception error = (Exception) client.L().get();
                                task = new q4.e_2();
                                task.i(error);
                            } else {
                                DataType dataType = dataTypeHolder.a;
                                // checkState throws IllegalStateException with this message when
                                // the step type has no data type.
                                com.google.android.gms.common.internal.Preconditions.checkState(dataType != null, "Must call setDataSource() or setDataType()");
                                // The subscription is built for the step-count-delta data type.
                                Subscription request = new Subscription(null, dataType, -1L, 2, 1);
                                H3.d_2 callBuilder = new H3.d_2(2, false);
                                callBuilder.v = true;
                                callBuilder.w = new B2.g(client, request);
                                callBuilder.x_3 = new com.google.android.gms.common.Feature[]{j2.b_2.a};
                                H3.d_2 call = callBuilder.a();
                                task = ((V1.a_2) client.v).b(1, call);
                            }
                            // Both listeners wrap the same fitCallback, so success and failure of
                            // the subscription are reported to one object.
                            task.b(new ReadSuccessListener(13, fitCallback));
                            task.a(new ReadFailureListener(fitCallback));
                        }
                    }
                }
            }
        }
    }

    /**
     * A TYPE_STEP_COUNTER value counts steps since boot, and event.timestamp is in nanoseconds. If
     * the device booted before today's midnight, today's steps are the current value minus today's
     * first stored value, plus baseSteps. If it booted today, the count adds today's steps from
     * earlier boots, taken from stored snapshots, to the current value.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // 用于同步主页UI的步数
        int syncCount = (int) event.values[0];
        // 更新时间戳（纳秒）
        long eventTimestamp = event.timestamp;
        // Stored before any calculation, so onStop can write the latest reading even if nothing
        // else changes.
        stepData.syncCount = syncCount;
        // 如果日期索引变化，就写入一次计数
        if (StepSnapshots.lastWrittenDayIndex != MediaUtils.getCurrentDayIndex()){
            // A record is written at most once per day index. StepSnapshots.lastWrittenDayIndex holds the index last written.
            StepSnapshots.writeSnapshot(stepRepository, syncCount, eventTimestamp);
            StepSnapshots.lastWrittenDayIndex = MediaUtils.getCurrentDayIndex();
        }
        // 计算今日步数
        int newCount = 0;
        long baseTime = StepHistoryReader.baseTime;
        int baseSteps = StepHistoryReader.baseSteps;
        Date now = new Date();
        //毫秒
        long uptimeInNanoTimeMillis = eventTimestamp / 1000000L;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND, 0);
        long todayStart = calendar.getTime().getTime();
        // At 09:00 the time since midnight is 32,400,000 ms. An uptime of 7,200,000 ms is smaller,
        // so the device booted today and the else branch runs. An uptime of ten hours takes this
        // branch.
        if (uptimeInNanoTimeMillis > now.getTime() - todayStart) {
            // A baseline saved at or before midnight belongs to an earlier day and is dropped.
            if (baseTime <= todayStart) {
                baseSteps = 0;
            }
            // The baseline is looked up on every event until a record from today is found. After
            // that, StepSnapshots.todayFirstSnapshotTime is past todayStart and the cached StepSnapshots.todayFirstSnapshotCount is reused.
            if (StepSnapshots.todayFirstSnapshotTime < todayStart) {
                stepRepository.secondary = ((DatabaseHelper) stepRepository.primary).getWritableDatabase();
                ArrayList<StepRecord>  stepList = stepRepository.queryRecords(todayStart, now.getTime());
                if (!stepList.isEmpty()) {
                    StepSnapshots.todayFirstSnapshotCount = stepList.get(0).steps;
                    StepSnapshots.todayFirstSnapshotTime = System.currentTimeMillis();
                } else {
                    // With no record for today, the current reading becomes the baseline, so the
                    // count starts at baseSteps. The time is not updated, so the next event
                    // queries again.
                    StepSnapshots.todayFirstSnapshotCount = syncCount;
                }
                ((DatabaseHelper) stepRepository.primary).close();
            }
            // For example, a reading of 5000, a first snapshot of 4200 and baseSteps of 0 give
            // 800.
            newCount = (int) (syncCount - StepSnapshots.todayFirstSnapshotCount) + baseSteps;
        } else {
            stepRepository.secondary = ((DatabaseHelper) stepRepository.primary).getWritableDatabase(); // 目的是打开数据库连接池
            // The upper bound is now minus uptime, the boot time. Only snapshots written before
            // the counter last reset are read.
            ArrayList<StepRecord> stepList = stepRepository.queryRecords(todayStart,
                    now.getTime()  - uptimeInNanoTimeMillis);

            ((DatabaseHelper) stepRepository.primary).close();
            if (!stepList.isEmpty()) {
                // 计算diff[实时值 - 历史], 就是t_0至今的值
                long sr =  (System.currentTimeMillis() - uptimeInNanoTimeMillis);
                long startTime = sr;
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                todayStart = calendar.getTime().getTime();
                // 使用一个从长到短的时间戳
                for (int i = stepList.size() - 1; i >=0; i--) {
                    StepRecord entity = stepList.get(i);
                    if ((entity.time) <  startTime && (entity.time) < sr) {
                        // 修改为小于当前毫秒的最大历史时间戳, 小于t_0
                        startTime = entity.time - entity.timestamp / 1000000L; // 对应传入的nanotime;  startTime 是针对启动时而言的的正确零点.
                        if (startTime < todayStart) {
                            // 小于了今日零点
                            newCount += stepList.get(i).steps - stepList.get(0).steps;
                            break;
                        }
                        newCount += stepList.get(i).steps;// 累加历史t_0-VT
                    }
                }
            }
            // The current boot started today, so its whole counter value belongs to today. With
            // 200 it gives 2200 in the example above.
            newCount += syncCount;
        }
        Log.d(TAG, "onSensorChanged:" + newCount);
        stepData.retryCount = newCount;
        // The boot-relative nanosecond timestamp is kept so onStop can store it with the last
        // reading.
        stepData.lastSaveTime = eventTimestamp;
        stepData.lastUpdate = System.currentTimeMillis();
        EventBus.getDefault().post(new BusMessage("STEP_COUNTER_REFRESH", stepData.retryCount));
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * 从右下角返回到桌面, 或者关闭了app, 仍然要刷新最后计数到数据库
     * */
    @Override
    public final void onStop() {
        super.onStop();
        int syncCount = stepData.syncCount;
        // A zero reading is not written, for example when no sensor event has arrived.
        if (syncCount != 0) {
            // 手动刷历史表
            StepSnapshots.writeSnapshot(stepRepository, syncCount, stepData.lastSaveTime);
        }
    }


    public final TabChangeListener tabCheckListener = new TabChangeListener(0, this);
    /**
     * 当ViewPager 划页时, 底部Radiogroup状态跟着联动
     */
    public final RadioGroupPageSelector pageChangeListener = new RadioGroupPageSelector(this, 0);

    public final void initViews() {
        viewPager = findViewById(R.id.vp_content);
        tabGroup = findViewById(R.id.rg_nav_content);
        ArrayList<Fragment> mFragmentList = new ArrayList<>(3);
        mFragmentList.add(new HomeFragment());
        mFragmentList.add(new TrailRecordFragment());
        mFragmentList.add(new UserFragment());
        TabPagerAdapter mFragmentAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        // A limit of 3 keeps all three fragments alive while swiping, so their views are not
        // rebuilt.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        viewPager.setCurrentItem(0);
        // Registered here rather than in onCreate, so events arrive only after the agreement is
        // accepted.
        EventBus.getDefault().register(this);

        Log.d(TAG, "isWechatLast:" + stepData.wechatLast);
        if (stepData.wechatLast) {
            // The stored login is reused only while fewer than 8 day indexes have passed. Logged
            // in on day 100, day 107 runs the task and day 108 does not. The task runs on its own
            // thread.
            if (MediaUtils.getCurrentDayIndex() - stepData.wxLoginDays < 8) {
                String openid = stepData.openid;
                new Thread(new ResultTask(Md5Util.HASHER, openid, activity, 16)).start();
            }
        } else {
            if (stepData.account != null) {
                // The stored password is hashed with Md5Util.md5 before it is passed to the device
                // task.
                String encrypt_pwd = Md5Util.md5(stepData.password);
                Md5Util.HASHER.startDeviceTask(this, activity, stepData.account, encrypt_pwd);
            }
        }
        initSensor();
    }

    /**
     * Only looks up the sensor; it registers nothing. Registration happens in onResume or on
     * MSG_initStepSensor. If the agreement was accepted after the first resume, registration waits
     * for either of those.
     */
    public final void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        hasStepSensor = stepCounter != null;
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
    }
}
