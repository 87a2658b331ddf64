/*
 * Drives the upload screen against the test server. Each test saves a walk record, opens
 * UploadActivity with its record_id, optionally types a title and clicks upload. It then checks
 * the toast, the button and what the server's endpoints report back. The upload helper returns as
 * soon as the click is made, so every check of a network result polls the latest toast or the
 * button state. Daily upload counts live in the SwitchHolder database, which a test writes
 * directly to set up the quota before clicking.
 */
package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.R;
import com.garrora.step.record.RecordShowActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.callback.SwitchHolder;
import app.dispatch.TaggedDelegate;
import app.media.AppPreferences;
import app.media.MediaUtils;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The upload screen as the record screen's menu opens it (extra record_id). */
public class UploadActivityTest extends ShareTestSupport {

    /**
     * Builds the screen through its full lifecycle with the record id as the only extra, so the
     * screen loads the walk itself. A null title leaves the field as the screen filled it, which
     * the rules test relies on for the title refusal. The click only starts the upload, so callers
     * must wait for its outcome.
     */
    private UploadActivity upload(int recordId, String title) {
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class,
                new Intent(context, UploadActivity.class).putExtra("record_id", recordId)).setup().get();
        if (title != null) {
            ((EditText) activity.findViewById(R.id.appinfo_name)).setText(title);
        }
        activity.findViewById(R.id.upload).performClick();
        return activity;
    }

    /**
     * Polls until the most recent toast equals the text; earlier toasts are not examined, so a
     * match replaced by a later toast is missed.
     */
    private static boolean toasted(String text) throws InterruptedException {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadsTheWalkWithItsPhotoAndFitFile() throws Exception {
        AppPreferences prefs = logIn();
        // The photo name already carries the logged-in user's id as its prefix, unlike the next
        // test's photo.
        int id = saveWalk("2025-05-01 08:00:00 ", 20, prefs.userId + "_1746057660000.jpg", "");
        UploadActivity activity = upload(id, "龙井山路");
        assertEquals("浙江省 杭州市 西湖区", ((TextView) activity.findViewById(R.id.textLocation)).getText().toString());
        assertTrue(toasted("轨迹提交成功!"));
        assertEquals("已上传", activity.uploadButton.getText().toString());
        // The status line reads 100% only once the whole transfer has finished.
        assertTrue(activity.statusView.getText().toString().startsWith("100% ("));
        // Takes the first entry of the share list's first page, the walk just sent, to confirm its
        // name, its fit file name and that an image went with it.
        JSONObject trail = post("/reqTrailShareList", new FormBody.Builder().add("userid", "" + prefs.userId)
                .add("token", prefs.token).add("index", "0")).getJSONArray("info").getJSONObject(0);
        assertEquals("龙井山路", trail.getString("name"));
        assertEquals(activity.fitFile.getName(), trail.getString("filepath"));
        assertEquals(1, trail.getIntValue("hasImg"));

        // The same walk again: the server knows the file's md5.
        upload(id, "龙井山路");
        assertTrue(toasted("上传失败,文件已存在!"));
    }

    @Test
    public void photosTakenBeforeLoginAreRenamedForTheUserAndUploaded() throws Exception {
        AppPreferences prefs = logIn();
        // A millisecond ending in 0 puts a further "0_" into the name: only the prefix changes.
        upload(saveWalk("2025-05-02 08:00:00 ", 12, "0_1746144060000.jpg", ""), "九溪");
        // Both the full photo and its _m thumbnail must be renamed from the 0_ prefix to the
        // user's id before they are sent.
        String dir = MediaUtils.getImgTrailDir(context);
        assertTrue(new File(dir, prefs.userId + "_1746144060000.jpg").exists());
        assertTrue(new File(dir, prefs.userId + "_1746144060000_m.jpg").exists());
        assertTrue(toasted("轨迹提交成功!"));
        for (String name : new String[]{"_1746144060000.jpg", "_1746144060000_m.jpg"}) {
            // Each renamed file must be fetchable from the image host under its new name, which
            // shows the upload used the new names.
            Request get = new Request.Builder().url(MediaUtils.imgTrailUrl + "/" + prefs.userId + name).build();
            try (Response response = new OkHttpClient().newCall(get).execute()) {
                assertEquals(200, response.code());
            }
        }
    }

    @Test
    public void theSixthUploadOfADayIsRefused() throws Exception {
        AppPreferences prefs = logIn();
        // Seeds the local count table with one upload dated a day ago, which the quota must not
        // count, and four for today. The walk below brings today's count to five, so the sixth
        // click is refused.
        SwitchHolder counts = new SwitchHolder(context, 20);
        counts.updateWritableDatabase();
        counts.insertCount(new Date(System.currentTimeMillis() - 86400000L), null, "UPLOAD_TRAIL");
        for (int i = 0; i < 4; i++) {
            counts.insertCount(new Date(), null, "UPLOAD_TRAIL");
        }
        counts.closeDatabase();
        upload(saveWalk("2025-05-03 08:00:00 ", 15, null, ""), "五云山");
        assertTrue(toasted("轨迹提交成功!"));

        int walk = saveWalk("2025-05-04 08:00:00 ", 16, null, "");
        UploadActivity sixth = upload(walk, "云栖竹径");
        // Checked at once with no waiting, since the refusal is decided locally before any
        // request.
        assertEquals("不可频繁上传,请明天再试!", ShadowToast.getTextOfLatestToast());
        RecordShowActivity show = Robolectric.buildActivity(RecordShowActivity.class,
                new Intent(context, RecordShowActivity.class).putExtra("record_id", walk)).setup().get();
        // The record screen's upload menu item must honour the same quota and start no activity.
        new TaggedDelegate(26, show).onMenuItemClick(new RoboMenuItem(R.id.menu_upload));
        assertNull(shadowOf(show).getNextStartedActivity());
        // A refused upload leaves the button clickable.
        assertTrue(sixth.uploadButton.isClickable());
        // The server answers ok for this file's md5, which shows the refused upload never reached
        // it.
        assertEquals("ok", post("/checkTrail", new FormBody.Builder().add("userid", "" + prefs.userId)
                .add("token", prefs.token).add("md5", sixth.fileMd5)).getString("result"));
    }

    @Test
    public void refusesBeforeSendingWhatTheRulesForbid() throws Exception {
        int id = saveWalk("2025-05-05 08:00:00 ", 12, null, "");
        // While logged out, the screen asks through an alert to log in instead of uploading.
        upload(id, null);
        assertEquals("未登录，先登录账号？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        logIn();
        // Once logged in, but with the title left as the screen filled it, the upload is refused.
        upload(id, null);
        assertEquals("上传失败,请先修改标题!", ShadowToast.getTextOfLatestToast());
        // A titled but shorter walk is refused for its distance. All three refusals are read at
        // once because none of them sends a request.
        upload(saveWalk("2025-05-06 08:00:00 ", 8, null, ""), "短途");
        assertEquals("上传失败,距离太短!", ShadowToast.getTextOfLatestToast());
    }

    /** A thumbnail that cannot be copied, a network error and an error page each leave the button for another try. */
    @Test
    public void aFailedUploadCanBeTriedAgain() throws Exception {
        AppPreferences prefs = logIn();
        int id = saveWalk("2025-05-07 08:00:00 ", 12, prefs.userId + "_1746576060000.jpg", "");
        // Removing the thumbnail makes the photo copy fail before anything is sent.
        new File(MediaUtils.getImgTrailDir(context), prefs.userId + "_1746576060000_m.jpg").delete();
        UploadActivity first = upload(id, "梅家坞");
        assertTrue(toasted("上传失败!"));
        assertTrue(first.uploadButton.isClickable());

        int walk = saveWalk("2025-05-08 08:00:00 ", 12, null, "");
        // One pass per failing step: the network error hits the md5 check, and the HTML error page
        // hits the trail submission.
        for (String failing : new String[]{"/checkTrail", "/addSportTrail"}) {
            UploadActivity activity = Robolectric.buildActivity(UploadActivity.class,
                    new Intent(context, UploadActivity.class).putExtra("record_id", walk)).setup().get();
            // Replaces the screen's client after setup and before the click; requests to other
            // paths reach the test server unchanged.
            activity.httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                if (!chain.request().url().encodedPath().endsWith(failing)) {
                    return chain.proceed(chain.request());
                } else if (failing.equals("/checkTrail")) {
                    throw new IOException("offline");
                }
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(502)
                        .message("Bad Gateway").body(ResponseBody.create("<html>502</html>", MediaType.get("text/html"))).build();
            }).build();
            ((EditText) activity.findViewById(R.id.appinfo_name)).setText("梅家坞");
            activity.findViewById(R.id.upload).performClick();
            // The failing path serves as the assertion message, so a timeout names its pass.
            assertTrue(failing, waitFor(() -> activity.uploadButton.isClickable()));
        }
    }
}

