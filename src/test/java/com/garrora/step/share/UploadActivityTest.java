package com.garrora.step.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.R;
import com.garrora.step.TestServer;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.callback.SwitchHolder;
import app.media.AppPreferences;
import app.media.MediaUtils;
import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest {
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        AppPreferences.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    private UploadActivity open(int recordId) {
        Intent intent = new Intent(context, UploadActivity.class).putExtra("record_id", recordId);
        return Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
    }

    @Test
    public void uploadsTheWalkWithItsPhotoAndFitFile() throws Exception {
        AppPreferences prefs = ShareTestSupport.logIn(context);
        int id = ShareTestSupport.saveWalk(context, "2025-05-01 08:00:00 ", 20, prefs.userId + "_1746057660000.jpg");
        UploadActivity activity = open(id);
        assertEquals("浙江省 杭州市 西湖区", ((TextView) activity.findViewById(R.id.textLocation)).getText().toString());

        ((EditText) activity.findViewById(R.id.appinfo_name)).setText("龙井山路");
        activity.findViewById(R.id.upload).performClick();

        assertTrue(ShareTestSupport.waitFor(() -> "轨迹提交成功!".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已上传", activity.uploadButton.getText().toString());
        assertTrue(activity.statusView.getText().toString().startsWith("100% ("));
        JSONArray shared = ShareTestSupport.post("/reqTrailShareList", new FormBody.Builder()
                .add("userid", "" + prefs.userId).add("token", prefs.district).add("index", "0")).getJSONArray("info");
        JSONObject trail = shared.getJSONObject(0);
        assertEquals("龙井山路", trail.getString("name"));
        assertEquals(activity.fitFile.getName(), trail.getString("filepath"));
        assertEquals(1, trail.getIntValue("hasImg"));

        // The same walk again: the server knows the file's md5.
        UploadActivity again = open(id);
        ((EditText) again.findViewById(R.id.appinfo_name)).setText("龙井山路");
        again.findViewById(R.id.upload).performClick();
        assertTrue(ShareTestSupport.waitFor(() -> "上传失败,文件已存在!".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void photosTakenBeforeLoginAreRenamedForTheUserAndUploaded() throws Exception {
        AppPreferences prefs = ShareTestSupport.logIn(context);
        int id = ShareTestSupport.saveWalk(context, "2025-05-02 08:00:00 ", 12, "0_1746144060000.jpg");
        UploadActivity activity = open(id);
        String name = prefs.userId + "_1746144060000.jpg";
        assertTrue(new File(MediaUtils.getImgTrailDir(context), name).exists());

        ((EditText) activity.findViewById(R.id.appinfo_name)).setText("九溪");
        activity.findViewById(R.id.upload).performClick();

        assertTrue(ShareTestSupport.waitFor(() -> "轨迹提交成功!".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(new File(MediaUtils.getImgTrailDir(context), name.replace(".jpg", "_m.jpg").replace("0_", prefs.userId + "_")).exists());
    }

    @Test
    public void theSixthUploadOfADayIsRefused() throws Exception {
        AppPreferences prefs = ShareTestSupport.logIn(context);
        SwitchHolder counts = new SwitchHolder(context, 20);
        counts.updateWritableDatabase();
        counts.insertCount(new Date(System.currentTimeMillis() - 86400000L), null, "UPLOAD_TRAIL");
        for (int i = 0; i < 4; i++) {
            counts.insertCount(new Date(), null, "UPLOAD_TRAIL");
        }
        counts.closeDatabase();
        UploadActivity fifth = open(ShareTestSupport.saveWalk(context, "2025-05-03 08:00:00 ", 15, null));
        ((EditText) fifth.findViewById(R.id.appinfo_name)).setText("五云山");
        fifth.findViewById(R.id.upload).performClick();
        assertTrue(ShareTestSupport.waitFor(() -> "轨迹提交成功!".equals(ShadowToast.getTextOfLatestToast())));

        UploadActivity sixth = open(ShareTestSupport.saveWalk(context, "2025-05-04 08:00:00 ", 16, null));
        ((EditText) sixth.findViewById(R.id.appinfo_name)).setText("云栖竹径");
        sixth.findViewById(R.id.upload).performClick();
        assertEquals("不可频繁上传,请明天再试!", ShadowToast.getTextOfLatestToast());
        assertTrue(sixth.uploadButton.isClickable());
        assertEquals("ok", ShareTestSupport.post("/checkTrail", new FormBody.Builder().add("userid", "" + prefs.userId)
                .add("token", prefs.district).add("md5", sixth.fileMd5)).getString("result"));
    }

    @Test
    public void refusesBeforeSendingWhatTheRulesForbid() throws Exception {
        int id = ShareTestSupport.saveWalk(context, "2025-05-05 08:00:00 ", 12, null);
        open(id).findViewById(R.id.upload).performClick();
        assertEquals("未登录，先登录账号？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        ShareTestSupport.logIn(context);
        open(id).findViewById(R.id.upload).performClick();
        assertEquals("上传失败,请先修改标题!", ShadowToast.getTextOfLatestToast());

        UploadActivity shortWalk = open(ShareTestSupport.saveWalk(context, "2025-05-06 08:00:00 ", 8, null));
        ((EditText) shortWalk.findViewById(R.id.appinfo_name)).setText("短途");
        shortWalk.findViewById(R.id.upload).performClick();
        assertEquals("上传失败,距离太短!", ShadowToast.getTextOfLatestToast());
    }
}
