/*
 * Drives the trail tab of MainActivity through a hike. The flow is: open the tab, tap to start,
 * run the LocationService the tab asks for, feed simulated GPS locations through the shadow
 * LocationManager, then stop and confirm. In-progress points land in table "recording" of
 * RecordDao(app, 22), and a saved hike becomes a row read through RecordDao(app, 21). The tests
 * check the fragment's fields, map sources, toasts and those tables. AppPreferences.instance is
 * cleared around each test, so settings written through getInstance in setUp or a test apply only
 * to that test.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garrora.step.LocationService;
import com.garrora.step.MainActivity;
import com.garrora.step.R;
import com.garrora.step.TestServer;
import com.garrora.step.camera.CameraXActivity;
import com.garrora.step.record.RecordShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.LineString;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.callback.PlaybackTimerTask;
import app.db.RecordDao;
import app.geo.GeoUtils;
import app.media.AppPreferences;
import app.media.LocationTracker;
import app.records.RecordItem;

/** The trail tab ("徒步"): a hike recorded from the location service's fixes, saved as a record. */
@RunWith(RobolectricTestRunner.class)
public class TrailRecordFragmentTest {
    private Application app;
    private LocationManager locationManager;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private TrailRecordFragment trail;
    private ServiceController<LocationService> service;
    /**
     * Advanced 3000 ms by every simulated location, so successive locations always carry
     * increasing times starting just after the test began.
     */
    private long fixTime = System.currentTimeMillis();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.instance = null;
        // Background location is granted too, so neither the tab nor the service stops at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The singleton is created here, after it was cleared above, so tests can change settings
        // on it before the activity reads them.
        AppPreferences.getInstance(app).startProtoFlag = true;
        locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        // With GPS disabled the shadow would not treat the provider as available.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Only some tests start the service; the others leave the field null.
        if (service != null) {
            service.destroy();
        }
        mainController.pause().stop().destroy();
        AppPreferences.instance = null;
    }

    private void openTrailTab() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.tab_trail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's fragment is found by type. trail stays null if the click did not attach it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrailRecordFragment) {
                trail = (TrailRecordFragment) fragment;
            }
        }
    }

    /** Taps "开始徒步", runs the service the tab starts and lets the 3 s countdown end. */
    private void startRecording() {
        trail.recordButton.performClick();
        startService();
        // 4 s of looper time covers the 3 s countdown after which recording begins.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(trail.recording);
    }

    private void startService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The service is built from the exact intent the tab sent, then created and given one
        // start command.
        service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }

    private void fix(double lat, double lon, double altitude, float accuracy, boolean withAltitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Without setAltitude the location reports no altitude, which the tests use to see such
        // locations dropped.
        if (withAltitude) {
            location.setAltitude(altitude);
        }
        location.setAccuracy(accuracy);
        location.setSpeed(1.5f);
        location.setBearing(90f);
        location.setTime(fixTime += 3000);
        // Gives the location the current elapsed-realtime stamp alongside its wall time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // 3 s of looper time lets the service and the fragment handle the location and any delayed
        // tasks it posts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private File photo(String name) throws Exception {
        // Writes a real 400×300 JPEG into imgTrailTemp, the folder the camera result points at.
        // Saving later produces a copy in imgTrail.
        File photo = new File(app.getExternalFilesDir("imgTrailTemp"), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    private void stopRecording() {
        trail.recordButton.performClick();
        // Stopping asks for confirmation; only the positive button ends and saves the hike.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long rows(RecordDao dao, String table) {
        dao.open();
        // Counts rows straight from the DAO's database, with no app query involved.
        long count = DatabaseUtils.queryNumEntries(dao.database, table);
        dao.close();
        return count;
    }

    private RecordItem savedRecord(Intent show) {
        // The record id comes from the intent that opened RecordShowActivity. -1 is passed when
        // the extra is missing.
        RecordDao dao = new RecordDao(app, 21);
        dao.open();
        RecordItem item = dao.getRecordById(show.getIntExtra("record_id", -1));
        dao.close();
        return item;
    }

    private void step(int counter) {
        SensorManager sensors = main.sensorManager;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(new float[]{counter})
                .setTimestamp((SystemClock.elapsedRealtime() + 2 * 86400000L) * 1000000L).build());
    }

    /** The phone's geocoder, knowing the place where the hikes start. */
    @Implements(Geocoder.class)
    public static class StartPlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The same address is returned for any coordinates, so the start point always gets
            // these four parts.
            Address start = new Address(Locale.CHINA);
            start.setAdminArea("浙江省");
            start.setLocality("杭州市");
            start.setSubLocality("西湖区");
            start.setThoroughfare("龙井路");
            return Collections.singletonList(start);
        }
    }

    @Test
    @Config(shadows = StartPlaceGeocoder.class)
    public void recordsAHikeWithAPhotoAndSavesIt() throws Exception {
        // Step counting and the step sensor must exist before the tab opens, so the activity
        // registers its listener.
        AppPreferences.getInstance(app).stepCountEnable = true;
        shadowOf((SensorManager) app.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        openTrailTab();
        // 5000 arrives before recording begins and 5200 after, so the hike counts the 200 steps
        // between them.
        trail.recordButton.performClick();
        step(5000);
        startService();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        step(5200);
        assertEquals("停止记录", trail.recordButton.getText().toString());
        assertEquals("徒步轨迹记录中", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getCharSequence("android.text").toString());
        for (int i = 0; i < 5; i++) {
            // Five locations 0.0003° apart northwards, each about 33 m. Altitude rises 100 to 104
            // and accuracy stays 5 m.
            fix(30.0 + i * 0.0003, 120.0, 100 + i, 5f, true);
        }
        // correction is set by work that finishes off the main looper. The loop waits up to 10 s,
        // idling so posted updates run.
        for (int i = 0; i < 100 && trail.correction == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("200", trail.stepsText.getText().toString());
        // The altitude text follows the last location, 104.
        assertEquals("104.0", trail.altitudeText.getText().toString());
        assertEquals("米", trail.distanceUnitText.getText().toString());
        assertEquals(String.format("%.2f", trail.totalDistance), trail.distanceText.getText().toString());
        // Four 0.0003° gaps are about 133 m before any correction. The check accepts 120 to 136.
        assertEquals(128, trail.totalDistance, 8);
        LineString line = (LineString) ((GeoJsonSource) trail.mapStyle.getSource("my-line-source"))
                .querySourceFeatures().get(0).geometry();
        assertEquals(5, line.coordinates().size());
        // Every accepted location is also written to "recording", so an interrupted hike can be
        // restored from there.
        assertEquals(5, rows(new RecordDao(app, 22), "recording"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        trail.cameraButton.performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraXActivity.class.getName(), camera.getComponent().getClassName());
        File photo = photo("IMG_1.jpg");
        // The camera result uses request code 2 and carries the file path and type "photo". The
        // map then gets a layer named after the file.
        shadowOf(main).receiveResult(camera, 2,
                new Intent().putExtra("url", photo.getAbsolutePath()).putExtra("type", "photo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(trail.mapStyle.getLayer("IMG_1.jpg"));

        stopRecording();
        assertEquals("开始徒步", trail.recordButton.getText().toString());
        // After stopping, no LocationTracker is left registered with the LocationManager.
        for (LocationListener listener : shadowOf(locationManager).getLocationUpdateListeners()) {
            assertFalse(listener instanceof LocationTracker);
        }
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordShowActivity.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getBooleanExtra("fromRecord", false));
        RecordItem item = savedRecord(show);
        // Start point fields by position: 2 is the provider, 4 the speed and 5 the heading. The
        // geocoded province, city, district and road are appended at the end.
        String[] start = item.startPoint.split(",");
        assertEquals("gps", start[2]);
        assertEquals("1.5", start[4]);
        assertEquals("90.0", start[5]);
        assertEquals(trail.totalDistance, Double.parseDouble(item.distance), 1e-6);
        assertEquals(5, GeoUtils.parsePoints(item.path).size());
        // The photo field holds the original name followed by its _m copy, comma-separated.
        assertTrue(item.photo.contains(",IMG_1.jpg,IMG_1_m.jpg,"));
        // "correct" marks a hike recorded with correction on. With correction off the field is
        // empty, as the next-but-one test shows.
        assertEquals("correct", item.endPoint);
        assertEquals("200", item.stepCount);
        assertTrue(item.startPoint.endsWith(",浙江省,杭州市,西湖区,龙井路"));
        assertTrue(new File(app.getExternalFilesDir("imgTrail"), "IMG_1_m.jpg").exists());
        // Saving empties "recording", so the next start finds nothing to restore.
        assertEquals(0, rows(new RecordDao(app, 22), "recording"));

        // The tab's link opens the record just saved.
        trail.viewRecordText.performClick();
        assertEquals(show.getIntExtra("record_id", -1),
                shadowOf(main).getNextStartedActivity().getIntExtra("record_id", -2));
    }

    @Test
    public void correctionRestartsAtAFarFirstFixAndInaccurateFixesAreDropped() {
        openTrailTab();
        startRecording();
        // The second location is about 111 m from the first. With correction on, the track
        // restarts at the far one, so only latitude 30.001 remains.
        fix(30.0, 120.0, 100, 5f, true);
        fix(30.001, 120.0, 100, 5f, true);
        assertEquals(1, trail.locations.size());
        assertEquals(30.001, trail.locations.get(0).latitude, 1e-9);
        // Accuracy 30 m and a location without altitude are both rejected, so the count stays at
        // 1.
        fix(30.0012, 120.0, 100, 30f, true);
        fix(30.0012, 120.0, 0, 5f, false);
        assertEquals(1, trail.locations.size());

        // With a single kept point, stopping shows a toast and writes no record.
        stopRecording();
        assertEquals("没有记录到路径", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(new RecordDao(app, 21), "record"));
    }

    @Test
    public void withCorrectionOffTheFarFixIsKeptAndTheRecordIsNotMarked() {
        // With correction off, the far location is kept. The distance is exactly the haversine
        // result in km times 1000.
        AppPreferences.getInstance(app).trailCorrect = false;
        openTrailTab();
        startRecording();
        fix(30.0, 120.0, 100, 5f, true);
        fix(30.001, 120.0, 100, 5f, true);
        assertEquals(2, trail.locations.size());
        assertEquals(GeoUtils.haversineKm(30.0, 120.0, 30.001, 120.0) * 1000, trail.totalDistance, 1e-6);
        stopRecording();
        assertEquals("", savedRecord(shadowOf(main).getNextStartedActivity()).endPoint);
    }

    @Test
    public void theLocationButtonCentresTheMapOnOneFixAndKeepsThePlace() throws Exception {
        openTrailTab();
        // The location button centres the map on the next location, shows its altitude and stores
        // its longitude in "stepInfo".
        trail.getView().findViewById(R.id.map_location).performClick();
        fix(31.2, 121.5, 12, 10f, true);
        assertEquals(31.2, trail.mapController.getCameraPosition().target.a(), 1e-9);
        assertEquals("12.0", trail.altitudeText.getText().toString());
        assertEquals(121.5f, app.getSharedPreferences("stepInfo", 0).getFloat("longitude", 0), 1e-4);
        // That listener is removed after the one location it needs.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(trail.locationListener));
        // A photo result arriving while no hike is being recorded is refused with a toast.
        trail.onActivityResult(3, 2, new Intent().putExtra("url", photo("IMG_2.jpg").getAbsolutePath()));
        assertEquals("未获取定位信息!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDurationTickSetsTheTextOnTheMainThread() throws Exception {
        openTrailTab();
        startRecording();
        // The periodic timer is cancelled so only the manual tick below changes the text. Moving
        // startTime back 5 s makes the elapsed time 00:00:05.
        trail.timer.cancel();
        trail.startTime -= 5000;
        Thread tick = new Thread(new PlaybackTimerTask(2, trail));
        // PlaybackTimerTask runs on its own thread and only posts the change. The text is still
        // 00:00:00 until the main looper runs.
        tick.start();
        tick.join();
        assertEquals("00:00:00", trail.durationText.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:05", trail.durationText.getText().toString());
    }

    /**
     * Writes three rows 10 s apart; the last is lastFixAgoMs before now. Their first and last
     * dates are 20 s apart, which the resumed duration shows as 00:00:20.
     */
    private void seedUnfinished(long lastFixAgoMs) {
        RecordDao dao = new RecordDao(app, 22);
        dao.open();
        long last = System.currentTimeMillis() - lastFixAgoMs;
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put("date", last - (2 - i) * 10000L);
            values.put("latitude", 30.0 + i * 0.0003);
            values.put("longitude", 120.0);
            values.put("altitude", 100.0);
            dao.database.insert("recording", null, values);
        }
        dao.close();
    }

    @Test
    public void anUnfinishedRecordingResumesWithinTenMinutes() {
        // A last row one minute old is within the ten-minute limit, so opening the tab resumes
        // recording from the three stored points.
        seedUnfinished(60000L);
        openTrailTab();
        assertEquals("未完成的轨迹记录已恢复!", ShadowToast.getTextOfLatestToast());
        assertTrue(trail.recording);
        assertEquals("停止记录", trail.recordButton.getText().toString());
        assertEquals("00:00:20", trail.durationText.getText().toString());
        assertEquals(3, trail.locations.size());
        // Consumes the service intent the resumed tab sent, checking that it targets
        // LocationService.
        startService();
    }

    @Test
    public void anOlderUnfinishedRecordingIsOfferedForSaving() {
        // Twenty minutes old is past the limit. Recording stays off, and a dialog offers to save
        // the three points as a record.
        seedUnfinished(20 * 60000L);
        openTrailTab();
        assertFalse(trail.recording);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordItem item = savedRecord(shadowOf(main).getNextStartedActivity());
        assertEquals("20.0", item.duration);
        assertEquals(3, GeoUtils.parsePoints(item.path).size());
        // Saving clears "recording".
        assertEquals(0, rows(new RecordDao(app, 22), "recording"));
    }
}
