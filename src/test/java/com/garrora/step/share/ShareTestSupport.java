/*
 * Shared base for the share screens' Robolectric tests, run with native graphics so that bitmaps
 * and JPEG encoding produce real pixels. It starts TestServer once per class, and before each test
 * it clears the AppPreferences singleton and fetches the application. Subclasses combine its
 * helpers. saveWalk writes a record row straight into the database, and writeJpeg and video make
 * real image and video files. ffmpeg runs the machine's ffmpeg, waitFor runs the main looper while
 * polling, and pickFromRecordMenu opens the record screen and clicks a menu item by its title.
 */
package com.garrora.step.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.R;
import com.garrora.step.TestServer;
import com.garrora.step.record.RecordShowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.db.RecordDao;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.sync.Md5Util;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the share screens' tests need: the server, a logged-in user, a saved walk, the record screen's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShareTestSupport {
    /**
     * Set in resetPreferences before every test.
     */
    protected Application context;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void resetPreferences() {
        AppPreferences.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    /** Logs the seeded account in on the server and keeps the login as the app's login does. */
    AppPreferences logIn() throws IOException {
        // The password is sent as its Md5Util hash together with a fixed device id.
        JSONObject json = post("/login", new FormBody.Builder().add("user", "13000000000")
                .add("pwd", Md5Util.md5("123456")).add("devid", "test"));
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Copies the id and token from the server's answer into the singleton and marks the user
        // as logged in.
        prefs.userId = json.getIntValue("id");
        prefs.token = json.getString("token");
        prefs.loggedIn = true;
        return prefs;
    }

    static JSONObject post(String path, FormBody.Builder form) throws IOException {
        // smartUrl is put before the path; try-with-resources closes the response once its body
        // has been read and parsed as JSON.
        Request request = new Request.Builder().url(MediaUtils.smartUrl + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /**
     * Saves a walk of points 100 m apart as the recording screen saves it, with one photo (file
     * and thumbnail in imgTrail) named photoName on its second point; endpoint "sm" marks it
     * smoothed, so the record screen shows it as it is. Returns the row id.
     */
    int saveWalk(String date, int points, String photoName, String endpoint) throws IOException {
        StringBuilder path = new StringBuilder();
        // The start time in epoch milliseconds; each later point comes one minute after the one
        // before.
        long start = 1746057600000L;
        for (int i = 0; i < points; i++) {
            // Each point is written as lat,lon,altitude,time, with points joined by semicolons;
            // 0.0009 degrees of latitude is about 100 m, so point 2 is at latitude 30.0 + 2 ×
            // 0.0009, altitude 12, 120000 ms after the start.
            path.append(i == 0 ? "" : ";").append(30.0 + i * 0.0009).append(",120.0,").append(10 + i).append(",")
                    .append(start + i * 60000L);
        }
        String photo = null;
        if (photoName != null) {
            // The thumbnail's name puts _m before .jpg, so a.jpg becomes a_m.jpg.
            String mark = photoName.replace(".jpg", "_m.jpg");
            writeJpeg(new File(MediaUtils.getImgTrailDir(context), photoName), 64);
            writeJpeg(new File(MediaUtils.getImgTrailDir(context), mark), 16);
            // The photo entry places the photo at the second point's position and time, with
            // altitude 11, and ends with a semicolon.
            photo = "30.0009,120.0," + photoName + "," + mark + "," + (start + 60000L) + ",11.0;";
        }
        ContentValues values = new ContentValues();
        values.put("name", date);
        // The totals follow the point count: 20 points give 2000.0 m, 1200.0 s and 2600 steps.
        values.put("distance", String.valueOf(points * 100.0f));
        values.put("duration", String.valueOf(points * 60.0f));
        values.put("stepcount", String.valueOf(points * 130));
        values.put("photo", photo);
        values.put("pathline", path.toString());
        values.put("stratpoint", "30.0,120.0,null," + start + ",0.0,0.0,浙江省,杭州市,西湖区,龙井路");
        values.put("endpoint", endpoint);
        values.put("date", date);
        RecordDao dao = new RecordDao(context, 21);
        dao.open();
        // The row is inserted straight into the record table; insert returns the new row id, or -1
        // on failure, and that value is returned as an int.
        long id = dao.database.insert("record", null, values);
        dao.close();
        return (int) id;
    }

    static void writeJpeg(File file, int size) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A flat fill, so the JPEG holds one known colour.
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A two-second video from ffmpeg's own test source, as the host's recorder would hand it over. */
    static File video(File file, String size) throws Exception {
        // Ten frames a second for two seconds, at the size given, such as 720x480.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10", "-t", "2", file.getAbsolutePath());
        return file;
    }

    /** Runs the machine's ffmpeg with these arguments and returns what it printed; a failure throws. */
    static String ffmpeg(String... args) throws Exception {
        // -nostdin stops ffmpeg from reading the test's input, and -y lets it overwrite files that
        // already exist.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-y"));
        command.addAll(List.of(args));
        // Standard error is merged in, so the returned text includes ffmpeg's log, which
        // durationAndPeak parses.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waiting, so a full pipe cannot stall the process.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + command + "\n" + output);
        }
        return output;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Checks the condition, sleeps 50 ms and runs the main looper, repeating until the
        // condition holds or 10 s have passed.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked one last time, so a condition that became true in the final pass still counts.
        return condition.getAsBoolean();
    }

    /** Opens the walk on the record screen, picks this item of its menu and returns what it starts. */
    Intent pickFromRecordMenu(int recordId, String title) {
        RecordShowActivity show = Robolectric.buildActivity(RecordShowActivity.class,
                new Intent(context, RecordShowActivity.class).putExtra("record_id", recordId)).setup().get();
        // The record screen loads the walk through the looper before its menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        show.findViewById(R.id.record_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's window: PopupDecorView > PopupBackgroundView > the menu's list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window is the popup; the child of its first child is the menu's list.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getItemAtPosition(i)).getTitle()))) {
                // The click is made by position, with the adapter's own id for that item.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                // Returns the intent the item started, or null if it started nothing.
                return shadowOf(show).getNextStartedActivity();
            }
        }
        // Reached only when no menu item has this title.
        throw new AssertionError("no menu item " + title);
    }
}
