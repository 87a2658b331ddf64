/*
 * Exercises the app's public-trail screens end to end under Robolectric against a local test
 * server, which is seeded once with a logged-in user and twelve trails. Every test sets up the
 * app's preferences through prefs first, drives real activities and fragments by clicks and
 * scrolls, and then checks both the screen fields and the server's own records. Background loads
 * finish on other threads, so each check that follows network work goes through await, which idles
 * the main looper between polls. Server state is shared by all tests, so counts such as the twelve
 * seeded trails or one like per trail depend on the seed and on the trails that tests upload or
 * delete.
 */
package com.garrora.step.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.MainActivity;
import com.garrora.step.R;
import com.garrora.step.TestServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.map.HomeFragment;
import app.media.AppPreferences;
import app.stats.AreaAltitudeDialog;
import app.trail.Trail;
import app.trail.TrailPoint;
import fit.FitFileWriter;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The public trails: search, paging, opening a trail, likes and collections, the user's lists. */
@RunWith(RobolectricTestRunner.class)
public class TrailsTest {
    /** Keyword and city that only this class's trails carry. */
    static final String NAME = "林间步道", CITY = "岑溪市";
    /**
     * One client serves the seeding, the uploads and the server-side checks, so connection pools
     * are reused across calls.
     */
    static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * API base that post and call prefix to every path; it is set once in seed and must be set
     * before any request.
     */
    static String server;
    static int userId;
    static String token;

    @BeforeClass
    public static void seed() throws Exception {
        // The API lives under a fixed prefix below the root that TestServer.start returns; the raw
        // track download in the import test uses the root without this prefix.
        server = TestServer.start() + "/mstsServer/smart";
        // The password is sent as the 32-digit hex MD5 of its bytes, as md5 formats it, and the
        // reply carries the id and token that later requests and prefs reuse.
        JSONObject login = post("/login", "user", "13000000000", "pwd", md5("123456".getBytes()));
        userId = login.getIntValue("id");
        token = login.getString("token");
        // Seeds NAME01 to NAME12, since %02d zero-pads the counter; each start is one day of
        // milliseconds after the last, so i = 1 gives 1_700_000_000_000 + 86_400_000 =
        // 1_700_086_400_000, the number in the photo name checked when a trail is opened. Only
        // that first trail gets a photo.
        for (int i = 1; i <= 12; i++) {
            upload(String.format("%s%02d", NAME, i), CITY, 1_700_000_000_000L + i * 86_400_000L, i == 1);
        }
    }

    /** Uploads a trail as the app's upload screen does: the files, then the trail's fields. */
    static void upload(String name, String city, long start, boolean photo) throws Exception {
        // Twenty points one minute apart span 19 minutes, which is the 1140 s duration sent below
        // and the 00:19:00 that the trail screen shows.
        List<TrailPoint> points = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            TrailPoint p = new TrailPoint();
            p.latitude = 22.9 + i * 0.001;
            p.longitude = 110.9 + i * 0.001;
            // Altitude cycles through 100, 110, 120, 130 and 140, so the trail screen and chart
            // expect an average of 120, a high of 140 and a low of 100.
            p.altitude = 100 + (i % 5) * 10;
            p.timestamp = start + i * 60_000L;
            points.add(p);
        }
        File dir = Files.createTempDirectory("trail").toFile();
        // The file is named userId_start.fit; that name, not the trail's title, is what the server
        // stores as the trail's filepath and what the app later saves the downloaded track under.
        File fit = FitFileWriter.write(new File(dir, userId + "_" + start + ".fit").getPath(), points, 2500);
        byte[] bytes = Files.readAllBytes(fit.toPath());
        // Deleting the file after reading it is fine because fit.getName() below only needs the
        // path held in the File object, not the file on disk.
        fit.delete();
        dir.delete();
        MultipartBody.Builder files = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userID", "" + userId).addFormDataPart("description", "这是上传的文件描述")
                .addFormDataPart("files", fit.getName(), RequestBody.create(bytes, MediaType.get("application/octet-stream")));
        // Two photo parts are uploaded, the plain name and a copy with _m before the extension,
        // both with the same JPEG bytes.
        String photoName = userId + "_" + start + ".jpg";
        if (photo) {
            byte[] jpg = jpeg();
            for (String n : new String[]{photoName, photoName.replace(".jpg", "_m.jpg")}) {
                files.addFormDataPart("files", n, RequestBody.create(jpg, MediaType.get("image/jpeg")));
            }
        }
        // The files go up first, then the trail record, which refers to the uploaded file by
        // filepath and carries the MD5 of its exact bytes.
        assertEquals("ok", call("/upLoadTrailAndImages", files.build()).getString("result"));
        // The photo field is latitude,longitude,name when there is a photo and empty otherwise;
        // the area value here, not the city, comes back as a Trail's city field, as the city
        // search test expects.
        assertEquals("ok", post("/addSportTrail", "userid", "" + userId, "token", token, "name", name,
                "addr", "天龙顶", "area", "岑溪", "city", city, "province", "广西", "steps", "2500",
                "distance", "2600", "filepath", fit.getName(), "datestart", "" + start, "duration", "1140",
                "md5", md5(bytes), "photo", photo ? "22.905,110.905," + photoName : "").getString("result"));
    }

    /**
     * Builds a real, tiny JPEG from an 8 by 8 bitmap, so the upload carries valid image bytes.
     */
    static byte[] jpeg() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Takes alternating keys and values; an odd count would run past the end of kv and throw.
     */
    static JSONObject post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        return call(path, form.build());
    }

    /**
     * Posts body to the API path and parses the reply as a JSON object; try-with-resources closes
     * the response even when parsing fails.
     */
    static JSONObject call(String path, RequestBody body) throws Exception {
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(server + path).post(body).build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    static String md5(byte[] bytes) throws Exception {
        // The signum 1 keeps the digest positive, and %032x pads with leading zeros, so a digest
        // whose first byte is zero still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** Runs the main looper until the condition holds, for up to 10 s of background work. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 200 polls of 50 ms each bound the wait at 10 s; idling the main looper after each sleep
        // runs the callbacks that background work posted back to the UI.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop so that a timeout fails the test instead of returning
        // quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The row at position i, after laying the list out tall enough to hold every row. */
    static View row(RecyclerView list, int i) {
        // A 100000-pixel-tall exact layout makes the RecyclerView bind every row, since
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Reads the text of the TextView with the given id inside a list row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The app's preferences as the login screen leaves them, with the city that the location gave. */
    static AppPreferences prefs(String city, boolean loggedIn) {
        // commit writes synchronously, so the city and the flag are in place before any activity
        // reads them.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("stepInfo", Context.MODE_PRIVATE).edit().putString("city", city)
                .putBoolean("startProtoFlag", true).commit();
        // Clearing the static instance means the preferences object built next is not the one an
        // earlier test changed.
        AppPreferences.instance = null;
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.loggedIn = loggedIn;
        // A logged-out state gets user 0 and no token, which is what the screens needing a user
        // are tested against.
        prefs.userId = loggedIn ? userId : 0;
        prefs.token = loggedIn ? token : null;
        return prefs;
    }

    /**
     * Idles first so that the main activity's fragment transactions have run and the home fragment
     * is attached.
     */
    static HomeFragment home(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home tab");
    }

    /** Searches from the home tab's search box, as the user does, and returns the search screen. */
    static TrailSearchActivity searchFromHome(String keyword) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        home.inputSearch.setText(keyword);
        home.btnSearch.performClick();
        // The click must have started the search screen; its intent, carrying the keyword, is then
        // used to build that screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrailSearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TrailSearchActivity.class, next).setup().get();
    }

    /** Opens the one trail that the keyword finds, by a long press on its row. */
    static TrailTShowActivity open(String keyword) throws Exception {
        TrailSearchActivity search = searchFromHome(keyword);
        // Each keyword passed here matches exactly one seeded trail, so the wait is for a single
        // result.
        await(() -> search.results.size() == 1);
        row(search.recyclerView, 0).performLongClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        // The show screen is told through the from extra which screen opened it; the collected
        // list passes store and the file import passes exFile.
        assertEquals("search", next.getStringExtra("from"));
        TrailTShowActivity show = Robolectric.buildActivity(TrailTShowActivity.class, next).setup().get();
        // The track is downloaded and parsed in the background, so the screen is only usable once
        // trackPoints is set.
        await(() -> show.trackPoints != null);
        return show;
    }

    /**
     * Fetches a trail's record from the server by id; a trail that is gone gives an empty info
     * object, which the delete test relies on.
     */
    static JSONObject serverTrail(int id) throws Exception {
        return post("/reqTrail", "id", "" + id).getJSONObject("info");
    }

    /**
     * The seeded trails share CITY, so the home tab's lists hold only them, ten to a page.
     */
    @Test
    public void homeListsTheCitysTrailsHotAndNewAndLoadsMoreAtTheBottom() throws Exception {
        prefs(CITY, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        await(() -> home.todayList.size() == 10);
        View first = row(home.recyclerView, 0);
        // The assertion message is the row text itself, so a failure shows what was rendered.
        assertTrue(text(first, R.id.text_distance), text(first, R.id.text_distance).contains("点赞:"));
        assertTrue(text(first, R.id.text_desc), text(first, R.id.text_desc).endsWith("区域:" + CITY + " 岑溪"));
        // The home list sits in a NestedScrollView, so loading more is triggered by scrolling that
        // view to its bottom after giving it an 800-pixel window.
        NestedScrollView scroll = home.getView().findViewById(R.id.nestedScrollView);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1000, 800);
        scroll.scrollTo(0, 1000000);
        await(() -> home.todayList.size() == 12);
        ((RadioButton) home.getView().findViewById(R.id.new_tab)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tab shows weekList, all twelve trails at once, and switching tabs hands that
        // same list to the shared adapter.
        assertEquals(12, home.weekList.size());
        assertEquals(home.weekList, home.trailAdapter.items);
        row(home.recyclerView, 0).performLongClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrailTShowActivity.class.getName(), next.getComponent().getClassName());
        Trail opened = (Trail) next.getSerializableExtra("info");
        // A Trail's score holds the server's trail id, as this lookup by title shows.
        JSONObject onServer = post("/searchSportTrail", "type", "0", "keyword", opened.title, "city", CITY, "weight", "0");
        assertEquals(onServer.getJSONArray("info").getJSONObject(0).getIntValue("id"), opened.score);
    }

    @Test
    public void searchesByKeywordThenLoadsTheNextPageAtTheBottom() throws Exception {
        prefs(null, false);
        TrailSearchActivity search = searchFromHome(NAME);
        await(() -> search.results.size() == 10);
        // Results come newest first, so the trail with the latest start, NAME12, heads the first
        // page.
        assertEquals(NAME + "12", text(row(search.recyclerView, 0), R.id.text_name));
        // Scrolling the RecyclerView past its end asks for the second page, which holds the last
        // two trails, ending with the oldest, NAME01.
        search.recyclerView.scrollBy(0, 100000);
        await(() -> search.results.size() == 12);
        assertEquals(NAME + "01", ((Trail) search.results.get(11)).title);
    }

    @Test
    public void opensATrailWithItsTrackPhotosAndAltitudeChart() throws Exception {
        prefs(null, false);
        // NAME01 is the one seeded trail with a photo, so it also tests the photo download.
        TrailTShowActivity show = open(NAME + "01");
        // The downloaded track is kept under the app's sportTrail folder with the name stored in
        // author, the file name given at upload.
        assertTrue(new File(show.getExternalFilesDir("sportTrail"), show.trailRecord.author).isFile());
        assertEquals(20, show.trackPoints.size());
        // The 2600 m sent at upload shows as 2.60, and the altitudes average to 120 as set up in
        // upload.
        assertEquals("2.60", show.distanceText.getText().toString());
        assertEquals("2500", show.stepsText.getText().toString());
        assertEquals("00:19:00", show.durationText.getText().toString());
        assertEquals("120.00", show.avgAltitudeText.getText().toString());
        assertNotNull(show.mapStyle.getSource("my-line-source"));
        await(() -> "所有图片下载完成！".equals(ShadowToast.getTextOfLatestToast()));
        // Photo name from seed: userId, then the first trail's start of 1_700_086_400_000.
        String photo = userId + "_1700086400000.jpg";
        assertTrue(new File(show.getExternalFilesDir("imgTrailRemote"), photo).isFile());
        // Each downloaded photo is added to the map style as a layer named after its file.
        assertNotNull(show.mapStyle.getLayer(photo));
        show.findViewById(R.id.btn5).performClick();
        Dialog chart = ShadowDialog.getLatestDialog();
        assertTrue(chart instanceof AreaAltitudeDialog && chart.isShowing());
        assertEquals("平均海拔:120.00米  最高:140.00米  最低:100.00米",
                ((TextView) chart.findViewById(2131296989)).getText().toString());
    }

    @Test
    public void likesAndCollectsATrailOnceAndListsItAmongTheCollected() throws Exception {
        prefs(null, true);
        TrailTShowActivity show = open(NAME + "02");
        // Kept so the server's counts for this trail can be read back after the clicks.
        int id = show.trailRecord.score;
        // btn4 likes and btn3 collects; the collect toast comes at once while the like reaches the
        // server in the background, hence the wait below.
        show.findViewById(R.id.btn4).performClick();
        show.findViewById(R.id.btn3).performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        await(() -> {
            try {
                JSONObject t = serverTrail(id);
                return t.getIntValue("thumbup") == 1 && t.getIntValue("collect") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A new show screen must restore both toggles from the earlier like and collect.
        TrailTShowActivity again = open(NAME + "02");
        assertTrue(again.storeButton.isChecked() && again.thumbUpButton.isChecked());
        again.findViewById(R.id.btn3).performClick();
        assertEquals("已收藏，请勿重复操作", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.btn4).performClick();
        // A fixed pause gives any second like request time to reach the server, so the check below
        // would see a wrongly raised count.
        Thread.sleep(500);
        assertEquals(1, serverTrail(id).getIntValue("thumbup"));
        assertEquals(1, serverTrail(id).getIntValue("collect"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The collected list is read from the local database, so it has just this trail even
        // though it was only collected through the UI.
        main.findViewById(R.id.item_collect).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        TrailCollectActivity collected = Robolectric.buildActivity(TrailCollectActivity.class, next).setup().get();
        assertEquals(1, collected.trails.size());
        View row = row(collected.recyclerView, 0);
        assertEquals(NAME + "02", text(row, R.id.text_name));
        row.performClick();
        Intent shown = shadowOf(collected).getNextStartedActivity();
        assertEquals("store", shown.getStringExtra("from"));
        assertEquals(id, ((Trail) shown.getSerializableExtra("info")).score);
        // The collected trail's track file is the one saved when the trail was first opened.
        File track = new File(collected.getExternalFilesDir("sportTrail"), show.trailRecord.author);
        assertTrue(track.isFile());
        // A long press asks to remove the trail; confirming removes the row, the track file and
        // the database record together.
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, collected.adapter.getItemCount());
        assertTrue(!track.exists());
        // The helper's database is opened for writing before the query and closed after it.
        collected.dbHelper.updateWritableDatabase();
        assertEquals(0, collected.dbHelper.getStoredRecords().size());
        collected.dbHelper.closeDatabase();
    }

    @Test
    public void listsTheUsersSharedTrailsAndDeletesOneFromTheServer() throws Exception {
        // Gives the logged-in user a thirteenth trail, so the shared list has a second page; the
        // test expects this upload at the top though its start is earlier than the seeded ones.
        upload("待删步道", "梧州市", 1_600_000_000_000L, false);
        prefs(null, true);
        TrailShareActivity share = Robolectric.buildActivity(TrailShareActivity.class).setup().get();
        await(() -> share.trails.size() == 10);
        assertEquals("待删步道", ((Trail) share.trails.get(0)).title);
        int id = ((Trail) share.trails.get(0)).score;
        share.recyclerView.scrollBy(0, 100000);
        // Only more than ten is required, since other tests may add or remove this user's trails.
        await(() -> share.trails.size() > 10);
        row(share.recyclerView, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(share.trails.stream().noneMatch(t -> ((Trail) t).score == id));
        // The server must have dropped the trail as well, not just the list.
        assertTrue(serverTrail(id).isEmpty());
    }

    @Test
    public void refusesBadKeywordsAndSaysWhenNothingIsFound() throws Exception {
        prefs(null, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        // Eleven characters are refused on the home tab itself, and no search screen is started.
        home.inputSearch.setText("一二三四五六七八九十一");
        home.btnSearch.performClick();
        assertEquals("输入在10个字以内", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // One character and an empty keyword pass the home tab but are refused by the search
        // screen with its own messages.
        searchFromHome("林");
        assertEquals("输入2至10个字符", ShadowToast.getTextOfLatestToast());
        searchFromHome("");
        assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
        TrailSearchActivity none = searchFromHome("没有的步道");
        await(() -> "无数据!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, none.results.size());
        // With a city in the preferences, an empty keyword is accepted and lists that city's
        // trails, whose city field holds the area value sent at upload.
        prefs(CITY, false);
        TrailSearchActivity byCity = searchFromHome("");
        await(() -> byCity.results.size() == 10);
        assertTrue(byCity.results.stream().allMatch(t -> "岑溪".equals(((Trail) t).city)));
    }

    @Test
    public void aTrackMissingOnTheServerLeavesNoFileAndStopsTheSpinner() throws Exception {
        prefs(null, false);
        Trail gone = new Trail();
        // An id and track name that no upload made, so the track download fails.
        gone.score = 99999;
        gone.title = "已删除";
        gone.pic = gone.cover = gone.city = gone.district = "";
        gone.author = "0_1.fit";
        Intent intent = new Intent().putExtra("info", gone).putExtra("from", "search");
        TrailTShowActivity show = Robolectric.buildActivity(TrailTShowActivity.class, intent).setup().get();
        // A failed download must still hide the spinner, leave trackPoints null and leave no
        // partial file behind.
        await(() -> show.progressBar.getVisibility() == View.GONE);
        assertEquals(null, show.trackPoints);
        assertTrue(!new File(show.getExternalFilesDir("sportTrail"), gone.author).exists());
    }

    @Test
    public void aStaleTokenLoadsNoSharedTrails() throws Exception {
        // A token that the server does not accept makes the shared list fail to load.
        prefs(null, true).token = "stale";
        TrailShareActivity share = Robolectric.buildActivity(TrailShareActivity.class).setup().get();
        await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, share.trails.size());
        // The pull-to-refresh spinner must stop after the failure too.
        assertTrue(!share.refreshLayout.isRefreshing());
    }

    @Test
    public void importsAFitFileIntoTheTrailViewAndRefusesOtherFiles() throws Exception {
        prefs(null, false);
        // The file picker is only opened once reading external storage is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        TrailCollectActivity collected = Robolectric.buildActivity(TrailCollectActivity.class).setup().get();
        collected.findViewById(R.id.open_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(collected).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File txt = File.createTempFile("track", ".txt");
        txt.deleteOnExit();
        // A picked file without the fit extension is refused with a toast and opens nothing.
        shadowOf(collected).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        assertEquals("请选择fit文件!", ShadowToast.getTextOfLatestToast());
        JSONObject t = post("/searchSportTrail", "type", "0", "keyword", NAME + "03", "city", CITY, "weight", "0")
                .getJSONArray("info").getJSONObject(0);
        File fit = File.createTempFile("track", ".fit");
        fit.deleteOnExit();
        // The seeded track is fetched raw from below the server root, so the import reads a real
        // FIT file of twenty points.
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(TestServer.start() + "/step/trail/"
                + t.getString("filepath")).build()).execute()) {
            Files.write(fit.toPath(), r.body().bytes());
        }
        shadowOf(collected).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fit)));
        Intent next = shadowOf(collected).getNextStartedActivity();
        assertEquals("exFile", next.getStringExtra("from"));
        TrailTShowActivity show = Robolectric.buildActivity(TrailTShowActivity.class, next).setup().get();
        await(() -> show.trackPoints != null);
        assertEquals(20, show.trackPoints.size());
        assertEquals("00:19:00", show.durationText.getText().toString());
        assertNotNull(show.mapStyle.getSource("my-line-source"));
    }

    @Test
    public void opensAFitFileWhoseNameEndsInCapitals() throws Exception {
        prefs(null, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        TrailCollectActivity collected = Robolectric.buildActivity(TrailCollectActivity.class).setup().get();
        collected.findViewById(R.id.open_file).performClick();
        // The extension check ignores case here; the file is empty, and the test only checks that
        // the show screen is started with exFile.
        File fit = File.createTempFile("ride", ".FIT");
        fit.deleteOnExit();
        shadowOf(collected).receiveResult(shadowOf(collected).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(fit)));
        assertEquals("exFile", shadowOf(collected).getNextStartedActivity().getStringExtra("from"));
    }
}
