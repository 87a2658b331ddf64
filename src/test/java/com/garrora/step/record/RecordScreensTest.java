/*
 * Exercises the saved-hike screens against one synthetic track that seed writes straight into the
 * record table. The screens covered are the list in RecordActivity, a single hike in
 * RecordShowActivity with its smoothing, export, upload, video and location actions, the 3-D globe
 * in SamMapActivity, and the photo view's pinch handling. Each test seeds its own rows and opens
 * the screen with the record_id extra. It idles the main looper so work posted during setup has
 * run before asserting. Dialogs are answered through their positive button, and stored reads the
 * row back to check what the screens saved.
 */
package com.garrora.step.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrora.step.R;
import com.garrora.step.TestServer;
import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.share.UploadActivity;
import com.garrora.step.trail.TrailTShowActivity;
import com.garrora.step.widget.ImageTouchView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.db.RecordDao;
import app.dispatch.TaggedDelegate;
import app.geo.GeoUtils;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.records.MapJsBridge;
import app.records.PositionUpdateTask;
import app.records.RecordItem;
import app.trail.TrailPoint;

/** The saved hikes: the list (RecordActivity), one hike on the map (RecordShowActivity), its 3-D view. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The shared test server is started once for the whole class, before any screen talks to
        // it.
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the preferences singleton makes every test build its own, so state written into
        // it by one test does not carry over.
        AppPreferences.instance = null;
    }

    /** A saved hike of 8 fixes, the 4th a stray 150 m off the line, as the trail tab saves it. */
    private long seed(String date, String photo) {
        ArrayList<TrailPoint> points = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            TrailPoint p = new TrailPoint();
            // Fix i=3 is shifted by 0.001° in both latitude and longitude, while the others step
            // 0.0003° north along longitude 120, so only that fix lies off the straight line.
            p.latitude = 30 + i * 0.0003 + (i == 3 ? 0.001 : 0);
            p.longitude = 120 + (i == 3 ? 0.001 : 0);
            // Altitude climbs 2 m per fix, from 100 to 114, which is the 14.0 gain the show screen
            // reports.
            p.altitude = 100 + i * 2;
            // Fixes are one minute apart, so the track spans 7 minutes, matching the stored
            // duration of 420 seconds.
            p.timestamp = 1700000000000L + i * 60000L;
            p.accuracy = 5;
            points.add(p);
        }
        RecordDao dao = new RecordDao(app, 21);
        dao.open();
        ContentValues values = new ContentValues();
        values.put("name", date);
        // The stored distance is taken over all 8 raw fixes, stray included; the smoothed total
        // asserted later must come out below it.
        values.put("distance", String.valueOf(GeoUtils.calculateTotalDistance(points)));
        values.put("duration", "420.0");
        values.put("averagespeed", "1");
        values.put("stepcount", "700");
        values.put("photo", photo);
        values.put("pathline", GeoUtils.encodePath(points, true));
        // The last four fields of the start point are joined to form the address text the show
        // screen prints.
        values.put("stratpoint", "30.0,120.0,gps,1700000000000,1.0,5.0,浙江省,杭州市,西湖区,龙井路");
        // Saving the smoothed result later replaces this value with "sm".
        values.put("endpoint", "correct");
        values.put("date", date);
        // Inserted through the DAO's database directly, so the row holds exactly these values, and
        // the returned row id is what the screens get as record_id.
        long id = dao.database.insert("record", null, values);
        dao.close();
        return id;
    }

    private RecordItem stored(long id) {
        RecordDao dao = new RecordDao(app, 21);
        dao.open();
        // Returns null once the row is deleted, which the deletion asserts rely on.
        RecordItem item = dao.getRecordById((int) id);
        dao.close();
        return item;
    }

    private RecordShowActivity show(long id, boolean fromRecord) {
        // The tests open freshly saved hikes with fromRecord true and reopened ones with false.
        Intent intent = new Intent(app, RecordShowActivity.class).putExtra("record_id", (int) id)
                .putExtra("fromRecord", fromRecord);
        RecordShowActivity activity = Robolectric.buildActivity(RecordShowActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theListOpensAHikeRenamesItAndALongPressDeletesIt() throws Exception {
        // Both seeds carry a trailing space in the date, and the title asserts keep it.
        seed("2023-11-14 22:13:20 ", null);
        // The thumbnail named as the fourth field of the newer record's photo entry is created on
        // disk, so the delete can be seen removing it.
        File thumb = new File(app.getExternalFilesDir("imgTrail"), "p1_m.jpg");
        assertTrue(thumb.createNewFile());
        long newest = seed("2023-11-15 08:00:00 ", "30.0006,120.0,p1.jpg,p1_m.jpg,1700000120000,104.0;");
        RecordActivity list = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        idle();
        // The later record sits at position 0, ahead of the one seeded first.
        View first = listView.getChildAt(0);
        assertEquals("2023-11-15 08:00:00 ", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // 464.30 m is the raw distance stored by seed, and the 420-second duration reads as 7
        // minutes 0 seconds.
        assertEquals("距离:464.30米   时长:7分0秒   日期:2023-11-15 08:00:00 ",
                ((TextView) first.findViewById(R.id.detail)).getText().toString());

        listView.performItemClick(first, 0, 0);
        // The list starts the show screen for a result, so the rename can be handed back to it
        // below.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(newest, open.getIntExtra("record_id", -1));
        RecordShowActivity shown = Robolectric.buildActivity(RecordShowActivity.class, open).setup().get();
        idle();
        shown.nameTextView.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edTxt)).setText("山顶");
        positive();
        assertEquals("山顶", stored(newest).name);
        // Feeding the show screen's result back to the list makes the list's first row show the
        // new name.
        shadowOf(list).receiveResult(open, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        idle();
        assertEquals("山顶", ((TextView) listView.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // The long-press listener is called directly; it asks for confirmation, and the delete
        // happens on the positive button.
        listView.getOnItemLongClickListener().onItemLongClick(listView, first, 0, 0);
        positive();
        assertNull(stored(newest));
        assertEquals(1, listView.getAdapter().getCount());
        // Deleting the record also removed the thumbnail file named in its photo entry.
        assertFalse(thumb.exists());
    }

    @Test
    public void aFreshHikeIsShownSmoothedAndLeavingOffersToSaveIt() {
        long id = seed("2023-11-15 08:00:00 ", null);
        RecordShowActivity activity = show(id, true);
        // Opened as a fresh hike, the smoothing switch is shown and the figures already describe
        // the smoothed track.
        assertEquals(View.VISIBLE, activity.smoothView.getVisibility());
        assertEquals("00:07:00", activity.durationView.getText().toString());
        assertEquals("14.0", activity.eleGain.getText().toString());
        assertEquals("地址:浙江省杭州市西湖区龙井路", activity.addressView.getText().toString());
        assertEquals(String.format("%.2f", activity.totalDistance / 1000), activity.distanceView.getText().toString());
        // The smoothed total is below the raw distance written by seed.
        assertTrue(activity.totalDistance < Double.parseDouble(stored(id).distance));

        activity.findViewById(R.id.back).performClick();
        // Leaving a fresh hike asks whether to keep the smoothed result; confirming saves it and
        // finishes the activity.
        assertEquals("是否保存平滑处理结果？", dialogMessage());
        positive();
        assertTrue(activity.isFinishing());
        RecordItem saved = stored(id);
        assertEquals("sm", saved.endPoint);
        assertEquals(activity.totalDistance, Double.parseDouble(saved.distance), 1e-6);
        // Each saved path entry then holds 4 comma-separated fields.
        assertEquals(4, saved.path.split(";")[0].split(",").length);

        // Reopened without fromRecord, the screen shows no switch, and the distance text equals
        // the saved smoothed one.
        RecordShowActivity again = show(id, false);
        assertEquals(View.GONE, again.smoothView.getVisibility());
        assertEquals(activity.distanceView.getText().toString(), again.distanceView.getText().toString());
    }

    @Test
    public void exportWritesAFitFileThatImportsBackAsTheSameTrack() {
        RecordShowActivity activity = show(seed("2023-11-15 08:00:00 ", null), false);
        // Clicking smooth turns smoothing off, so the export below carries the raw fixes.
        activity.findViewById(R.id.smooth).performClick();
        assertFalse(activity.smoothView.isChecked());
        activity.findViewById(R.id.record_menu).performClick();
        // The menu's item clicks are driven through a TaggedDelegate built for this activity
        // rather than through an inflated popup.
        TaggedDelegate menu = new TaggedDelegate(26, activity);
        menu.onMenuItemClick(new RoboMenuItem(R.id.menu_export));
        // Without write permission, the export stops at a toast.
        assertEquals("请先授权存储权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.onMenuItemClick(new RoboMenuItem(R.id.menu_export));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser that wraps an ACTION_SEND whose stream is the written
        // .fit file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("1700035200000.fit"));

        // The export is read back from the trail temp directory under the name the share carried.
        File fit = new File(MediaUtils.getImgTrailTempDir(activity) + "/1700035200000.fit");
        Intent open = new Intent(app, TrailTShowActivity.class).putExtra("from", "exFile").putExtra("uri", Uri.fromFile(fit));
        TrailTShowActivity imported = Robolectric.buildActivity(TrailTShowActivity.class, open).setup().get();
        idle();
        // All 8 fixes come back, the stray at index 3 included, since the export was made with
        // smoothing off.
        assertEquals(8, imported.trackPoints.size());
        assertEquals(activity.rawPoints.get(3).latitude, ((TrailPoint) imported.trackPoints.get(3)).latitude, 1e-6);
        // The imported track's distance and duration match what the show screen displayed.
        assertEquals(activity.distanceView.getText().toString(), imported.distanceText.getText().toString());
        assertEquals("00:07:00", imported.durationText.getText().toString());
    }

    @Test
    public void uploadNeedsALoginAndVideoOpensTheRecorder() {
        long id = seed("2023-11-15 08:00:00 ", null);
        RecordShowActivity activity = show(id, false);
        TaggedDelegate menu = new TaggedDelegate(26, activity);
        // While logged out, upload only asks whether to log in first.
        menu.onMenuItemClick(new RoboMenuItem(R.id.menu_upload));
        assertEquals("未登录，先登录账号？", dialogMessage());
        // Setting the activity's own preferences flag is enough for the next tap to start
        // UploadActivity for a result, with the same record_id.
        activity.prefs.loggedIn = true;
        menu.onMenuItemClick(new RoboMenuItem(R.id.menu_upload));
        Intent upload = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(id, upload.getIntExtra("record_id", -1));
        menu.onMenuItemClick(new RoboMenuItem(R.id.menu_video));
        assertEquals(MapRecorderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLocationButtonShowsHowFarTheWalkerIsFromTheTrack() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecordShowActivity activity = show(seed("2023-11-15 08:00:00 ", null), false);
        activity.findViewById(R.id.location).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.0);
        here.setLongitude(120.01);
        // The fix is stamped with the current elapsed time before it is delivered through the
        // shadow location manager.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.locationManager).simulateLocation(here);
        idle();
        // Both the off-track and the to-start figures are expected to equal the distance from the
        // start fix: 0.01° of longitude at latitude 30 is about 0.963 km, printed as 0.96.
        String offTrack = String.format("%.2f", GeoUtils.haversineKm(30.0, 120.0, 30.0, 120.01));
        assertTrue(activity.addressView.getText().toString().startsWith("偏离:" + offTrack + "公里 距始点:" + offTrack + "公里"));
    }

    /** A touch on the photo view with one finger per y, all at x 100. */
    private static MotionEvent touch(int action, float... ys) {
        // Pointer ids follow the order of ys, so index 1 is the second finger; the times are 0 and
        // both precisions are 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100;
            coords[i].y = ys[i];
        }
        return MotionEvent.obtain(0, 0, action, ys.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchStartedWithTheFingersTogetherLeavesThePhotoInPlace() {
        ImageTouchView photo = new ImageTouchView(app, null);
        photo.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // The second finger goes down 5 px from the first; the pointer index is shifted into the
        // action so the event names pointer 1.
        photo.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 105));
        photo.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300));
        // Spreading the fingers to 200 px apart must neither scale nor move the photo when the
        // pinch began with them that close.
        assertTrue(photo.matrix.isIdentity());
    }

    @Test
    public void theThreeDViewGivesUpWhenTheGlobeDoesNotLoadIn20Seconds() {
        Intent open = new Intent(app, SamMapActivity.class).putExtra("record_id", (int) seed("2023-11-15 08:00:00 ", null));
        SamMapActivity globe = Robolectric.buildActivity(SamMapActivity.class, open).setup().get();
        // Idling 21 seconds passes the 20-second load timeout, since no map-loaded call is ever
        // made here.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals("加载地图超时！", ShadowToast.getTextOfLatestToast());
        // On timeout, the loading bar is left visible.
        assertEquals(View.VISIBLE, globe.loadingBar.getVisibility());
    }

    @Test
    public void theThreeDViewDrawsTheTrackWhenTheGlobeHasLoaded() {
        long id = seed("2023-11-15 08:00:00 ", null);
        RecordShowActivity activity = show(id, false);
        // The refresh button opens the 3-D view for a result, passing the same record.
        activity.findViewById(R.id.refresh).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        SamMapActivity globe = Robolectric.buildActivity(SamMapActivity.class, open).setup().get();
        assertEquals("2023-11-15 08:00:00 ", globe.titleView.getText().toString());
        // Calling the bridge's onMapLoaded directly marks the globe as loaded.
        new MapJsBridge(globe).onMapLoaded();
        idle();
        assertEquals(View.GONE, globe.loadingBar.getVisibility());
        // 24 values are 8 fixes times 3 numbers each, and the first value is the first fix's
        // longitude 120.0, so each fix starts with its longitude.
        assertEquals(24, globe.pathCoordinates.size());
        assertEquals(120.0, (Double) globe.pathCoordinates.get(0), 1e-9);
        // Once the globe has loaded, the timeout must not fire: idling past 20 seconds produces no
        // toast.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The video item starts the recorder with the same record_id.
        globe.onMenuItem(new RoboMenuItem(R.id.menu_video));
        Intent video = shadowOf(globe).getNextStartedActivity();
        assertEquals(MapRecorderActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(id, video.getIntExtra("record_id", -1));
    }

    @Test
    public void theThreeDViewGetsPositionsWithDotsInACommaLocale() {
        Intent open = new Intent(app, SamMapActivity.class).putExtra("record_id", (int) seed("2023-11-15 08:00:00 ", null));
        SamMapActivity globe = Robolectric.buildActivity(SamMapActivity.class, open).setup().get();
        Locale before = Locale.getDefault();
        // German formatting uses a comma as the decimal mark, yet the script must still get dots;
        // the default locale is restored even if run throws, so later tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            new PositionUpdateTask(globe, 120.5, 30.25, 10).run();
        } finally {
            Locale.setDefault(before);
        }
        // Each number goes out with six decimals, separated by commas and spaces.
        assertEquals("updatePosition(120.500000, 30.250000, 10.000000);", shadowOf(globe.webView).getLastEvaluatedJavascript());
    }
}
