/*
 * Exercises the group-walk screens against an in-process test server, driving them as a user would
 * and reading results back through the same HTTP endpoints. Helpers post forms directly to play
 * the reviewer and other users, build activities with Robolectric, and follow started intents with
 * next. Requests finish on background threads, so waitFor keeps idling the paused main looper
 * until a condition holds. Shared state sits in statics: the logged-in MainActivity, the
 * AppPreferences singleton, and the three list fragments' static lists and first-load flags, all
 * reset before each test.
 */
package com.garrora.step.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.MainActivity;
import com.garrora.step.R;
import com.garrora.step.TestServer;
import com.garrora.step.fragment.SportActivity;
import com.garrora.step.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.callback.SwitchHolder;
import app.callback.TrackReceiver;
import app.map.SearchTask;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.sport.ui.ApplyListFragment;
import app.sport.ui.JoinListFragment;
import app.sport.ui.JudgeListFragment;
import app.sport.ui.ListLoadTask;
import app.sport.ui.SportRecord;
import app.trail.Trail;
import top.defaults.view.DivisionPickerView;
import top.defaults.view.PickerView;

/** Group walks: publish, review, edit, the list by city, the detail, my walks, shared links. */
@RunWith(RobolectricTestRunner.class)
public class SportWalksTest {
    /**
     * Set by login and used where a test needs the logged-in app's Context, such as resolving an
     * intent or building a detail screen.
     */
    static MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so tests share its data. They give their walks distinct
        // names and read lists by position, newest first.
        TestServer.start();
    }

    @Before
    public void freshProcess() {
        // Clearing the singleton makes the next getInstance build preferences afresh, so a login
        // from the previous test does not carry over.
        AppPreferences.instance = null;
        // The list fragments keep their data in statics. Without this reset, mySports could take a
        // list left by an earlier test as already loaded and stop waiting.
        ApplyListFragment.firstLoad = JoinListFragment.firstLoad = JudgeListFragment.firstLoad = true;
        ApplyListFragment.applyList = JoinListFragment.joinList = JudgeListFragment.judgeList = null;
    }

    /** Lets the requests still under way end within this test. */
    @After
    public void settle() throws InterruptedException {
        Thread.sleep(300);
        // Callbacks of background requests are posted to the main looper, which runs them only
        // when idled.
        idle();
    }

    static void idle() {
        // Robolectric's main looper is paused, so posted work such as toasts and list updates runs
        // only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, idling between checks; the final assert reports
        // a timeout if the condition still fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static JSONObject post(String path, Object... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate name and value. Values pass through String.valueOf, so ints and
        // longs are sent as text; an odd count runs past the array end.
        for (int i = 0; i < kv.length; i += 2) {
            form.add((String) kv[i], String.valueOf(kv[i + 1]));
        }
        Request request = new Request.Builder().url(MediaUtils.smartUrl + path).post(form.build()).build();
        // The body is parsed as JSON whatever the status code.
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** MainActivity after the agreement, logged in by the app itself with the stored account. */
    static AppPreferences login() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed device id is set before MainActivity starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The agreement flag, the stored credentials and the region let MainActivity log in on its
        // own. commit writes synchronously, so the activity built next sees them.
        app.getSharedPreferences("stepInfo", 0).edit().putBoolean("startProtoFlag", true)
                .putString("account", "13000000000").putString("password", "123456")
                .putString("province", "广西壮族自治区").putString("city", "梧州市").putString("area", "万秀区").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance(main);
        // Login completes asynchronously, so the flag is polled.
        waitFor(() -> prefs.loggedIn);
        return prefs;
    }

    static long days(int n) {
        // The long multiplier keeps the product out of int overflow: 30 days is 2,592,000,000 ms,
        // beyond Integer.MAX_VALUE. A negative n gives a past time.
        return System.currentTimeMillis() + n * 86400000L;
    }

    /** An application (for one person) sent as the app sends it; returns its pid. */
    static int apply(AppPreferences u, String name, String city, long start, int trail) throws Exception {
        // Dated now and starting at start, with a plimit of 1, so a single other joiner fills the
        // walk.
        post("/sportApply", "userid", u.userId, "token", u.token, "name", name, "addr", "码头", "area", "万秀区",
                "city", city, "province", "广西壮族自治区", "distance", "6", "trailId", trail, "plimit", 1, "info", "江边",
                "date", days(0), "datestart", start, "imgurl", "");
        // Takes the first of the user's pending applications as the one just sent, since these
        // lists come newest first.
        return mine(u, "/reqUserSportPreList").getJSONObject(0).getIntValue("pid");
    }

    /** A walk published after a passed review; returns its id. */
    static int walk(AppPreferences u, String name, String city, long start, int trail) throws Exception {
        // Passing the review turns the application into a published walk with its own id, distinct
        // from the pid.
        post("/judgeSport", "pid", apply(u, name, city, start, trail), "pass", 1);
        // The newest published walk comes first.
        return mine(u, "/reqSportApplyList").getJSONObject(0).getIntValue("id");
    }

    static int walk(AppPreferences u, String name) throws Exception {
        // Defaults to the login region's city, a start one day ahead and trail 0.
        return walk(u, name, "梧州市", days(1), 0);
    }

    static JSONArray mine(AppPreferences u, String path) throws Exception {
        // Asks for the first page only (index 0), and every list request here sends unix 0.
        return post(path, "userid", u.userId, "token", u.token, "index", 0, "unix", 0).getJSONArray("info");
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed once. The class check fails fast if the screen went elsewhere.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button's handler run.
        idle();
    }

    /** Clicks the item with this title in the popup menu on screen. */
    static void popup(String title) {
        // The popup's list is found by walking its content view; if no item has this title,
        // nothing happens.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Clicks with a freshly made row view and keeps scanning, so every item with the
                // title is clicked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
            }
        }
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search: a matching view returns itself without looking inside, otherwise
        // children are searched in order and the first match wins. A non-matching leaf gives null.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (find(((ViewGroup) v).getChildAt(i), type) != null) {
                return find(((ViewGroup) v).getChildAt(i), type);
            }
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    /** Lays the list out tall and returns the rows it shows: title|tag. */
    static List<String> rows(RecyclerView list) {
        // An exact 1080 by 20000 layout makes the RecyclerView attach a row for every item that
        // fits, so getChildAt reaches rows past the first screen; only laid-out rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row gives its title and tag joined by a bar; an empty tag leaves a trailing
            // bar, as in the joined list.
            rows.add(((TextView) row.findViewById(2131297000)).getText() + "|" + ((TextView) row.findViewById(2131296990)).getText());
        }
        return rows;
    }

    /** Pulls a list down: the refresh layout's listener runs. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing does not call the listener, so the private listener field is read by
        // reflection and invoked directly, after the spinner is turned on as a user pull would.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** SportActivity's menu "我的活动", then this tab; waits for the tab's list unless told not to. */
    @SuppressWarnings("unchecked")
    static <T> T mySports(int tab, boolean... noWait) throws Exception {
        SportActivity list = open(SportActivity.class);
        // Goes the way a user does, so the menu, popup and tab wiring are exercised too.
        list.findViewById(R.id.button).performClick();
        popup("我的活动");
        MySportActivity my = next(list, MySportActivity.class);
        my.findViewById(tab).performClick();
        idle();
        // Maps the joined tab to 0, the published tab to 1 and any other id to 2; the same index
        // picks both the fragment class and its static list.
        int index = tab == R.id.tab_joined ? 0 : tab == R.id.tab_published ? 1 : 2;
        Class<?> type = new Class<?>[]{JoinListFragment.class, ApplyListFragment.class, JudgeListFragment.class}[index];
        Object page = my.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        SwipeRefreshLayout refresh = ((androidx.fragment.app.Fragment) page).getView().findViewById(2131296852);
        // With any noWait argument the condition holds at once. Otherwise it waits for the spinner
        // to stop and the list to have entries, so a tab expected to be empty would time out.
        waitFor(() -> noWait.length > 0 || !refresh.isRefreshing() && !new ArrayList[]{JoinListFragment.joinList,
                ApplyListFragment.applyList, JudgeListFragment.judgeList}[index].isEmpty());
        return (T) page;
    }

    /** Picks province and city in the area dialog on screen (its first district) and confirms. */
    static void pickArea(String province, String city) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        DivisionPickerView picker = dialog.findViewById(2131296460);
        for (PickerView column : new PickerView[]{picker.getProvincePicker(), picker.getCityPicker()}) {
            for (int i = 0; i < column.getAdapter().getItemCount(); i++) {
                // A name found nowhere leaves that column where it was.
                if (column.getAdapter().getItem(i).getText().equals(column == picker.getCityPicker() ? city : province)) {
                    column.setSelectedItemPosition(i);
                }
            }
        }
        // The district stays at the first entry of the chosen city.
        dialog.findViewById(2131296952).performClick();
    }

    /** The apply form filled with a valid walk but for area and start time. */
    static SportApplyActivity applyForm(SportApplyActivity apply) {
        type(apply, R.id.sport_apply_name, "西江晨走");
        type(apply, R.id.sport_apply_join_location, "西江大桥");
        // These values pass the form's checks; a limit of 20 is under the 100 cap tested below.
        type(apply, R.id.sport_apply_step_len, "8");
        type(apply, R.id.sport_apply_limit, "20");
        type(apply, R.id.sport_apply_intro, "沿江走一圈");
        return apply;
    }

    static void startIn(SportApplyActivity apply, int field, int amount) {
        apply.findViewById(R.id.sport_apply_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        // The start date is today moved by amount in field; for example, MONTH 13 lands beyond the
        // one-year bound.
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        ((DatePicker) time.findViewById(R.id.stepDatePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        time.findViewById(R.id.dialogPositiveBtn).performClick();
    }

    /** The add button, then a photo picked from the gallery. */
    static void addPhoto(Activity screen, int add) throws Exception {
        // A 960 by 640 bitmap is written as PNG to the cache so the screen can read it through a
        // file Uri.
        File photo = new File(screen.getCacheDir(), "walk.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(add).performClick();
        // The click must come first: the intent it started for result is taken back and answered
        // with RESULT_OK and the photo's Uri, as a gallery would.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    static String submit(SportApplyActivity apply) {
        apply.findViewById(R.id.btn_sport_apply_submit).performClick();
        // Reads the toast synchronously, so it only sees refusals the form decides before any
        // request; a server reply would arrive later.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void publishesAWalkWithAPhoto() throws Exception {
        login();
        SportActivity list = open(SportActivity.class);
        // The title shows the city stored at login.
        assertEquals("梧州市", list.titleView.getText().toString());
        list.findViewById(R.id.button).performClick();
        popup("发起活动");
        SportApplyActivity apply = applyForm(next(list, SportApplyActivity.class));
        apply.findViewById(R.id.sport_apply_rule).performClick();
        pickArea("广西壮族自治区", "梧州市");
        // The area text joins province, city and the picker's first district.
        assertEquals("广西壮族自治区梧州市万秀区", apply.ruleText.getText().toString());
        startIn(apply, Calendar.DAY_OF_MONTH, 3);
        addPhoto(apply, R.id.sport_apply_add_image);
        assertEquals(1, apply.imageContainer.getChildCount());
        apply.findViewById(R.id.btn_sport_apply_submit).performClick();
        // The photo and the form are sent in the background, and the button's text changes only
        // after success.
        waitFor(() -> "提交成功".contentEquals(apply.submitButton.getText()));
        assertEquals("活动提交成功!", ShadowToast.getTextOfLatestToast());
        JSONObject sent = mine(AppPreferences.getInstance(apply), "/reqUserSportPreList").getJSONObject(0);
        // The application is stored with passstate 0, the state before any review.
        assertEquals("西江晨走 梧州市 万秀区 0", sent.getString("name") + " " + sent.getString("city") + " " + sent.getString("area") + " " + sent.get("passstate"));
        // imgurl lists image names separated by semicolons, and the first must be served by the
        // image host.
        Request image = new Request.Builder().url(MediaUtils.imgSportUrl + "/" + sent.getString("imgurl").split(";")[0]).build();
        assertEquals(200, new OkHttpClient().newCall(image).execute().code());
        post("/judgeSport", "pid", sent.get("pid"), "pass", 1);
        // After the review passes, pulling reloads the list, and the new walk must come first.
        pull(list.refreshLayout);
        waitFor(() -> !list.allItems.isEmpty() && "西江晨走".equals(((SportRecord) list.allItems.get(0)).title));
        // Laying the list out gives it row views, which the click needs.
        rows(list.recyclerView);
        list.recyclerView.getChildAt(0).performClick();
        SportDetailActivity detail = next(list, SportDetailActivity.class);
        // The detail screen loads its one photo asynchronously.
        waitFor(() -> detail.imageContainer.getChildCount() == 1);
    }

    @Test
    public void theReviewListShowsWaitingThenPassedOrRejectedWalks() throws Exception {
        AppPreferences u = login();
        int passed = apply(u, "审核甲", "梧州市", days(2), 0);
        // Sent second, so this one is newer and listed first.
        int rejected = apply(u, "审核乙", "梧州市", days(2), 0);
        JudgeListFragment judge = mySports(R.id.tab_review);
        // Only the first two rows are checked, because applications from other tests follow them.
        assertEquals("[审核乙|审核中, 审核甲|审核中]", rows(judge.recyclerView).subList(0, 2).toString());
        post("/judgeSport", "pid", passed, "pass", 1);
        post("/judgeSport", "pid", rejected, "pass", 0, "unpasstext", "集合地点不清");
        pull(judge.refreshLayout);
        waitFor(() -> "[审核乙|被驳回, 审核甲|已通过]".equals(rows(judge.recyclerView).subList(0, 2).toString()));
        SportActivity list = open(SportActivity.class);
        waitFor(() -> !list.allItems.isEmpty());
        // Only the passed application becomes a walk in the city list.
        assertEquals("审核甲", ((SportRecord) list.allItems.get(0)).title);
    }

    @Test
    public void aRejectedWalkIsEditedAndSentForReviewAgain() throws Exception {
        AppPreferences u = login();
        post("/judgeSport", "pid", apply(u, "改前甲", "梧州市", days(3), 0), "pass", 0, "unpasstext", "时间太早");
        // The older rejection sits second in the review list, which is why row 1 carries the first
        // reason.
        post("/judgeSport", "pid", apply(u, "改前乙", "梧州市", days(3), 0), "pass", 0, "unpasstext", "人太多");
        JudgeListFragment judge = mySports(R.id.tab_review);
        rows(judge.recyclerView);
        // A long press on a rejected application opens it for editing with the rejection reason
        // shown.
        judge.recyclerView.getChildAt(1).performLongClick();
        SportEditActivity edit = next(judge.requireActivity(), SportEditActivity.class);
        assertEquals("驳回原因:时间太早", edit.noticeView.getText().toString());
        type(edit, R.id.et_title, "改后");
        addPhoto(edit, R.id.add_image_view);
        edit.findViewById(R.id.btn_save).performClick();
        waitForToast("保存成功");
        // After saving, the edited application is back at passstate 0 on the server and still
        // second.
        JSONObject pre = mine(u, "/reqUserSportPreList").getJSONObject(1);
        assertEquals("改后 0", pre.getString("name") + " " + pre.get("passstate"));
        Request image = new Request.Builder().url(MediaUtils.imgSportUrl + "/" + pre.getString("imgurl").split(";")[0]).build();
        assertEquals(200, new OkHttpClient().newCall(image).execute().code());
        Activity my = judge.requireActivity();
        // Hands the edit screen's result back with code 2 so the list updates in place; only the
        // title changes and the row keeps its rejected tag.
        shadowOf(my).receiveResult(shadowOf(my).getNextStartedActivityForResult().intent, 2, shadowOf(edit).getResultIntent());
        assertEquals("[改前乙|被驳回, 改后|被驳回]", rows(judge.recyclerView).subList(0, 2).toString());
    }

    @Test
    public void listsTheWalksOfThePickedCityPageByPage() throws Exception {
        AppPreferences u = login();
        for (int i = 1; i <= 12; i++) {
            // Twelve walks in one city, more than one page.
            walk(u, "桂林走" + i, "桂林市", days(1), 0);
        }
        SportActivity list = open(SportActivity.class);
        list.titleView.performClick();
        pickArea("广西壮族自治区", "桂林市");
        assertEquals("桂林市", list.titleView.getText().toString());
        waitFor(() -> !list.refreshLayout.isRefreshing());
        // The first page holds 10 walks, newest first.
        assertEquals(10, list.allItems.size());
        assertEquals("桂林走12|", rows(list.recyclerView).get(0));
        // A 600-pixel layout, a jump to row 9 (the last one loaded) and a second layout that
        // applies the jump bring the end of the list into view, which loads the next page.
        list.recyclerView.layout(0, 0, 1080, 600);
        list.recyclerView.scrollToPosition(9);
        list.recyclerView.layout(0, 0, 1080, 600);
        waitFor(() -> list.allItems.size() == 12 && !list.refreshLayout.isRefreshing());
        // The second page adds the two oldest walks, ending with the first one created.
        assertEquals("桂林走1", ((SportRecord) list.allItems.get(11)).title);
    }

    @Test
    public void theDetailJoinsOpensTheTrailAndTheOrganiserSeesSignUpsSharesAndCancels() throws Exception {
        AppPreferences u = login();
        // The token goes into the file name, so each run's trail file and search keyword are
        // unique.
        String file = "w" + u.token + ".fit";
        // Uploads a two-byte fit file, registers it as a trail dated nine days back, and looks up
        // its id by name.
        RequestBody fit = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userID", "" + u.userId)
                .addFormDataPart("files", file, RequestBody.create(new byte[]{14, 16}, null)).build();
        new OkHttpClient().newCall(new Request.Builder().url(MediaUtils.smartUrl + "/upLoadTrailAndImages").post(fit).build()).execute();
        post("/addSportTrail", "userid", u.userId, "name", file, "city", "梧州市", "filepath", file, "datestart", days(-9));
        int trail = post("/searchSportTrail", "type", 0, "keyword", file, "weight", 0).getJSONArray("info").getJSONObject(0).getIntValue("id");
        int id = walk(u, "江边走", "梧州市", days(1), trail);
        SportActivity list = open(SportActivity.class);
        waitFor(() -> !list.allItems.isEmpty() && !list.refreshLayout.isRefreshing());
        rows(list.recyclerView);
        list.recyclerView.getChildAt(0).performClick();
        SportDetailActivity detail = next(list, SportDetailActivity.class);
        // Before anyone joins, the detail screen shows the title and zero sign-ups.
        assertEquals("江边走 已经报名:0人", detail.titleView.getText() + " " + detail.enrolledCountView.getText());
        detail.joinButton.performClick();
        waitForToast("已报名！");
        // The server's joincount confirms the join.
        assertEquals(1, post("/reqSport", "id", id).getJSONObject("info").getIntValue("joincount"));
        // Handing the detail's result back with code 1 marks the list item as joined without a
        // reload.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 1, shadowOf(detail).getResultIntent());
        assertTrue(((SportRecord) list.allItems.get(0)).joined);
        detail.trailButton.performClick();
        // The trail screen starts only after its data arrives. peek waits for the intent without
        // consuming it, so the next line can still read it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The trail screen receives a Trail titled with the fit file's name.
        assertEquals(file, ((Trail) shadowOf(detail).getNextStartedActivity().getSerializableExtra("info")).title);

        ApplyListFragment published = mySports(R.id.tab_published);
        rows(published.recyclerView);
        // A long press in the published list opens the organiser's view of the walk.
        published.recyclerView.getChildAt(0).performLongClick();
        SportDetailActivity mine = next(published.requireActivity(), SportDetailActivity.class);
        mine.viewSignupListView.performClick();
        waitFor(() -> mine.signupListLoaded);
        // The sign-up dialog numbers its entries from 1.
        assertEquals("1.测试用户", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        mine.menuButton.performClick();
        popup("分享活动");
        Intent chooser = shadowOf(mine).getNextStartedActivity();
        // Sharing goes through a chooser, and the shared text ends with the walk's link carrying
        // its id, the same link the next test opens.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.endsWith("msts://sport:1080/sportDetail?type=sport&Id=" + id));
        mine.menuButton.performClick();
        popup("取消活动");
        confirm();
        waitFor(mine::isFinishing);
        assertEquals("已取消！", ShadowToast.getTextOfLatestToast());
        // State 1 marks the walk cancelled on the server.
        assertEquals(1, mine(u, "/reqSportApplyList").getJSONObject(0).getIntValue("state"));
    }

    @Test
    public void aSharedLinkOpensTheWalk() throws Exception {
        int id = walk(login(), "链接走");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("msts://sport:1080/sportDetail?type=sport&Id=" + id));
        // The manifest routes the link's view intent to ShareJumpActivity.
        assertEquals(ShareJumpActivity.class.getName(), main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ShareJumpActivity jump = Robolectric.buildActivity(ShareJumpActivity.class, view).setup().get();
        // The jump screen fetches the walk, starts its detail and finishes.
        waitFor(jump::isFinishing);
        assertEquals("链接走", next(jump, SportDetailActivity.class).titleView.getText().toString());
    }

    @Test
    public void myWalksQuitOnLongPressAndDeleteACancelledWalkAndAnApplication() throws Exception {
        AppPreferences u = login();
        post("/joinSport", "id", walk(u, "参加一"), "userid", u.userId);
        // Joined through the server directly; this walk is newer, so it is listed first.
        post("/joinSport", "id", walk(u, "参加二"), "userid", u.userId);
        JoinListFragment joined = mySports(R.id.tab_joined);
        assertEquals("[参加二|, 参加一|]", rows(joined.recyclerView).subList(0, 2).toString());
        // A long press on a joined walk offers to quit; after confirming, the row leaves both the
        // static list and the server.
        joined.recyclerView.getChildAt(1).performLongClick();
        confirm();
        waitForToast("删除成功！");
        assertEquals("参加二", ((SportRecord) JoinListFragment.joinList.get(0)).title);
        assertFalse(mine(u, "/reqSportJoinList").toString().contains("参加一"));
        joined.recyclerView.getChildAt(0).performClick();
        SportDetailActivity detail = next(joined.requireActivity(), SportDetailActivity.class);
        detail.quitButton.performClick();
        waitForToast("已取消报名！");
        Activity my = joined.requireActivity();
        // Result code 1 from the detail removes the walk from the joined list.
        shadowOf(my).receiveResult(shadowOf(my).getNextStartedActivityForResult().intent, 1, shadowOf(detail).getResultIntent());
        assertTrue(JoinListFragment.joinList.stream().noneMatch(r -> "参加二".equals(((SportRecord) r).title)));
        assertFalse(mine(u, "/reqSportJoinList").toString().contains("参加二"));

        post("/cancelSport", "id", walk(u, "未过期"), "userid", u.userId);
        // One cancelled walk still ahead and one that started a day ago; only the past one may be
        // deleted.
        post("/cancelSport", "id", walk(u, "已过期", "梧州市", days(-1), 0), "userid", u.userId);
        ApplyListFragment published = mySports(R.id.tab_published);
        assertEquals("[已过期|已取消, 未过期|已取消]", rows(published.recyclerView).subList(0, 2).toString());
        published.recyclerView.getChildAt(1).performClick();
        // Clicking the cancelled walk that has not started is refused at once.
        assertEquals("已取消未过期不能删除！", ShadowToast.getTextOfLatestToast());
        published.recyclerView.getChildAt(0).performClick();
        confirm();
        // Deleting the past walk leaves the other one first.
        waitFor(() -> "未过期".equals(((SportRecord) ApplyListFragment.applyList.get(0)).title));
        assertFalse(mine(u, "/reqSportApplyList").toString().contains("已过期"));

        apply(u, "待删申请", "梧州市", days(1), 0);
        JudgeListFragment review = mySports(R.id.tab_review);
        rows(review.recyclerView);
        review.recyclerView.getChildAt(0).performLongClick();
        // A pending application cannot be opened while under review, but a plain click offers to
        // delete it.
        assertEquals("审核中请勿操作!", ShadowToast.getTextOfLatestToast());
        review.recyclerView.getChildAt(0).performClick();
        confirm();
        waitFor(() -> !"待删申请".equals(((SportRecord) JudgeListFragment.judgeList.get(0)).title));
        assertFalse(mine(u, "/reqUserSportPreList").toString().contains("待删申请"));
    }

    @Test
    public void applyChecksTheFormAndSendsALoggedOutUserToLogIn() throws Exception {
        // No login here, so the user is logged out, which matters only after every form check
        // passes.
        SportApplyActivity apply = applyForm(open(SportApplyActivity.class));
        type(apply, R.id.sport_apply_name, "");
        // Checks run in form order: name, area, member limit over 100, start not before now, then
        // start within a year. Each refusal is a toast shown before any request.
        assertEquals("请输入名称(30个文字以内)!", submit(apply));
        type(apply, R.id.sport_apply_name, "规则走");
        assertEquals("请选择省市区", submit(apply));
        apply.findViewById(R.id.sport_apply_rule).performClick();
        pickArea("广西壮族自治区", "梧州市");
        type(apply, R.id.sport_apply_limit, "101");
        assertEquals("人数限制最多100人!", submit(apply));
        type(apply, R.id.sport_apply_limit, "10");
        assertEquals("活动开始时间不得早于当前!", submit(apply));
        // 13 months ahead fails the one-year check; 11 months passes.
        startIn(apply, Calendar.MONTH, 13);
        assertEquals("活动开始时间需在一年以内!", submit(apply));
        startIn(apply, Calendar.MONTH, 11);
        submit(apply);
        // The last submit finds no login and asks, and confirming opens LoginActivity.
        confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyShowsTheServersRefusalAndKeepsTheDailyQuota() throws Exception {
        AppPreferences u = login();
        SportApplyActivity apply = applyForm(open(SportApplyActivity.class));
        apply.findViewById(R.id.sport_apply_rule).performClick();
        pickArea("广西壮族自治区", "梧州市");
        startIn(apply, Calendar.DAY_OF_MONTH, 1);
        // A token the server rejects makes the submission fail, with the server's error text in
        // the toast.
        u.token = "stale";
        submit(apply);
        waitForToast("活动提交失败:tokenErr");
        SwitchHolder counts = new SwitchHolder(apply, 20);
        counts.updateWritableDatabase();
        // Six publish counts dated today make the next submission refused locally.
        for (int i = 0; i < 6; i++) {
            counts.insertCount(new java.util.Date(), null, "PUBLISH_SPORT");
        }
        counts.closeDatabase();
        SportApplyActivity again = applyForm(open(SportApplyActivity.class));
        // Area and start are set on the fields directly instead of through the dialogs.
        again.province = again.city = again.district = "梧州市";
        again.startTime = days(1);
        assertEquals("不可频繁提交申请,请明天再试!", submit(again));
        // The refusal leaves the button clickable for another try.
        assertTrue(again.submitButton.isClickable());
    }

    @Test
    public void aStaleTokenOnMyWalksLogsInAgain() throws Exception {
        AppPreferences u = login();
        post("/joinSport", "id", walk(u, "令牌走"), "userid", u.userId);
        // The token is spoiled after the join, so only the list request fails.
        u.token = "stale";
        // Does not wait on the list, which stays empty while the token is rejected.
        JoinListFragment joined = mySports(R.id.tab_joined, true);
        waitForToast("登录超时，正在重新登录,请重新操作!");
        // The screen logs in again in the background and replaces the token; a manual pull then
        // loads the list.
        waitFor(() -> u.loggedIn && !"stale".equals(u.token));
        pull(joined.refreshLayout);
        waitFor(() -> !JoinListFragment.joinList.isEmpty());
        assertEquals("令牌走", ((SportRecord) JoinListFragment.joinList.get(0)).title);
    }

    @Test
    public void theDetailRefusesAFullWalkARepeatedQuitOrCancelAndALoggedOutJoin() throws Exception {
        AppPreferences u = login();
        int id = walk(u, "满员走");
        // A second user, created by the wxlogin call, joins the one-person walk and fills it.
        post("/joinSport", "id", id, "userid", post("/wxlogin", "openid", "o" + u.token).getIntValue("id"));
        // A hand-built record holding only the id and start date is enough for the detail screen.
        SportRecord record = new SportRecord();
        record.recordId = id;
        record.startDate = "" + days(1);
        SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity.class,
                new Intent(main, SportDetailActivity.class).putExtra("info", record)).setup().get();
        detail.joinButton.performClick();
        waitForToast("名额已满，不能报名!");
        // When the walk is full, the join is refused and the status line says so.
        assertEquals("名额已满！", detail.signedStatusView.getText().toString());

        SportDetailActivity quit = Robolectric.buildActivity(SportDetailActivity.class,
                new Intent(main, SportDetailActivity.class).putExtra("from", 1).putExtra("info", record)).setup().get();
        quit.quitButton.performClick();
        waitForToast("已取消报名，请不要重复操作!");

        // The walk is cancelled on the server first, so cancelling from the screen is reported as
        // repeated and the screen stays open.
        post("/cancelSport", "id", id, "userid", u.userId);
        SportDetailActivity cancel = Robolectric.buildActivity(SportDetailActivity.class,
                new Intent(main, SportDetailActivity.class).putExtra("from", 2).putExtra("info", record)).setup().get();
        cancel.menuButton.performClick();
        popup("取消活动");
        confirm();
        waitForToast("已取消，请不要重复操作!");
        assertFalse(cancel.isFinishing());

        // When logged out, joining asks to log in, and confirming opens LoginActivity.
        u.loggedIn = false;
        detail.joinButton.performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walksMonthsApartSortNewestFirst() {
        SportRecord older = new SportRecord(), newer = new SportRecord();
        // 30 days apart is 2,592,000,000 ms, beyond int range, and the order must still put the
        // newer walk first both ways.
        older.timestamp = "" + days(0);
        newer.timestamp = "" + days(30);
        assertTrue(newer.compareTo(older) < 0 && older.compareTo(newer) > 0);
    }

    @Test
    public void aSharedLinkWithABadIdLeavesTheJumpScreenOpen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("msts://sport:1080/sportDetail?type=sport&Id=abc"));
        // A non-numeric id leaves the jump screen open.
        assertFalse(Robolectric.buildActivity(ShareJumpActivity.class, view).setup().get().isFinishing());
    }

    @Test
    public void editCallsAMemberLimitTooLongForANumberOverTheLimit() {
        SportRecord record = new SportRecord();
        // The edit screen reads these fields from the record when it starts.
        record.title = record.category = record.createdBy = "江边";
        record.startDate = "" + days(1);
        SportEditActivity edit = Robolectric.buildActivity(SportEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SportEditActivity.class).putExtra("info", record)).setup().get();
        // Eleven digits do not fit an int, yet the refusal is the same over-100 message.
        type(edit, R.id.et_limit, "12345678901");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("人数上限不能超过100人", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingMyWalksUnregistersThePublishedListsReceiver() {
        // The preferences exist before the screen is built, and after destroy no TrackReceiver may
        // stay registered.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MySportActivity.class).setup().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof TrackReceiver));
    }

    @Test
    public void anEmptyReplyToTheWalkListSaysTheRefreshFailed() {
        SportActivity list = open(SportActivity.class);
        // A 200 reply with an empty body must count as a failed refresh.
        list.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create("", null)).build()).build();
        // The task runs on the test thread, and idling then runs the toast it posts.
        new SearchTask(list, "梧州市", 0, 0L, 1).run();
        idle();
        assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListReplyAfterTheFragmentLeftIsDropped() {
        // A fragment never attached to an activity, given a token so the request is made.
        ApplyListFragment gone = new ApplyListFragment();
        gone.userInfo = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        gone.userInfo.token = "t";
        // run must finish without throwing although the fragment has no view, and it leaves
        // requestClient set.
        new ListLoadTask(gone, 0, 0L, 0).run();
        assertTrue(gone.requestClient != null);
    }
}
