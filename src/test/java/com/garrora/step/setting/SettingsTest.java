/*
 * Robolectric tests drive the settings screens the way a user reaches them. Each test starts from
 * a freshly built MainActivity, clicks a view and builds whatever activity that click started,
 * then checks the stored SharedPreferences, the AppPreferences singleton and the visible text.
 * TestServer is started once for the class. Before each test the singleton is cleared and
 * startProtoFlag is written; after each test the main activity is torn down and the singleton
 * cleared again, so no state carries from one test to the next. The open helper can be chained, so
 * deeper screens are reached through the settings screen.
 */
package com.garrora.step.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.media.AppPreferences;
import com.garrora.step.MainActivity;
import com.garrora.step.R;
import com.garrora.step.TestServer;

/** The settings screens as reached from the "我的" tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Built afresh for every test in freshProcess; settings() clicks through it and close()
     * destroys it.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any activity is built.
        TestServer.start();
    }

    @Before
    public void freshProcess() {
        // Cleared so that no instance left by an earlier test carries into this one.
        AppPreferences.instance = null;
        // Written before the activity is built, so it is already stored when MainActivity sets up;
        // commit makes the write synchronous.
        prefs().edit().putBoolean("startProtoFlag", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks that setup posted to the main looper, so every test starts from a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        // Takes the main activity through the end of its lifecycle, matching the setup done in
        // freshProcess.
        main.pause().stop().destroy();
        AppPreferences.instance = null;
    }

    static SharedPreferences prefs() {
        // The same preferences file that the tests write and read; Robolectric gives each test a
        // fresh application, so the file starts empty.
        return RuntimeEnvironment.getApplication().getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
    }

    /** Clicks the view and builds the activity that the click started. */
    static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> expected) {
        // The click must start the activity at once; if nothing was started,
        // getNextStartedActivity gives null and the next line fails with a NullPointerException
        // instead of an assertion.
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the recorded intent carries its extras into the new activity, as a real
        // start would.
        return Robolectric.buildActivity(expected, next).setup();
    }

    ActivityController<SettingActivity> settings() {
        // The view is reached by its numeric id as it stands, not through R.
        return open(main.get(), 2131296783, SettingActivity.class);
    }

    @Test
    public void switchesAreStoredWhenLeavingAndBrightnessKeepsTheScreenOn() {
        ActivityController<SettingActivity> screen = settings();
        screen.get().findViewById(R.id.clickBright).performClick();
        screen.get().findViewById(R.id.clickPush).performClick();
        screen.get().findViewById(R.id.clickTrailCorrect).performClick();
        // The preferences are read only after destroy, because the switches are expected to be
        // stored when the screen is left.
        screen.pause().stop().destroy();
        // Lets work posted during teardown finish before the reads below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs().getBoolean("bright", false));
        assertTrue(prefs().getBoolean("push", false));
        // The default here is true, so reading false shows that the click turned the switch off
        // and that it was written.
        assertFalse(prefs().getBoolean("trailCorrect", true));
        assertFalse(AppPreferences.instance.trailCorrect);
        // The keep-screen-on flag is read from the main activity's window, since the settings
        // screen is already destroyed.
        int flags = main.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void trailColourAndWidthAreSavedByTheBackButton() {
        ColorTrailActivity colours = open(settings().get(), R.id.trailColorLinear, ColorTrailActivity.class).get();
        // Green is expected to be stored as opaque 0xFF00FF00, which is checked below.
        colours.findViewById(R.id.green).performClick();
        ((SeekBar) colours.findViewById(R.id.seekbar)).setProgress(12);
        // The width label is expected to follow setProgress at once, with no click needed.
        assertEquals("当前宽度: 12", ((TextView) colours.findViewById(R.id.trailWidthText)).getText().toString());
        // All the saving assertions come after this click, since the back button is the step
        // expected to save.
        colours.findViewById(R.id.backButton).performClick();

        assertTrue(colours.isFinishing());
        assertEquals(0xFF00FF00, prefs().getInt("colorTrail", 0));
        assertEquals(12, prefs().getInt("widthTrail", 0));
        // The singleton must carry the new width too, not only the preferences.
        assertEquals(12, AppPreferences.instance.trailWidth);
    }

    @Test
    public void cleanShowsEachCacheAndEmptiesOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes 2048 zero bytes into the external sportTrail directory; the clean screen is
        // expected to show this as 2K.
        try (FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir("sportTrail"), "a.gpx"))) {
            out.write(new byte[2048]);
        }
        CleanActivity clean = open(settings().get(), R.id.tv_clean, CleanActivity.class).get();
        TextView trailFiles = clean.findViewById(R.id.trailFileCacheText);
        assertEquals("轨迹文件缓存 2K", trailFiles.getText().toString());
        // Emptying the trail cache should delete the file and relabel the line as 0B.
        clean.findViewById(R.id.cleanTrailFileText).performClick();
        assertEquals("轨迹文件缓存 0B", trailFiles.getText().toString());
        // The directory itself is expected to remain, so listFiles gives an empty array here.
        assertEquals(0, context.getExternalFilesDir("sportTrail").listFiles().length);
    }

    @Test
    public void aboutUsOpensTheAgreementReadFromTheRawText() {
        AboutUsActivity about = open(settings().get(), R.id.aboutUs, AboutUsActivity.class).get();
        // The agreement text is read from a raw resource, so only its opening is compared.
        ProtoActivity proto = open(about, R.id.protocol, ProtoActivity.class).get();
        assertEquals("用户服务协议", ((TextView) proto.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) proto.findViewById(R.id.tv_agreement_content)).getText().toString()
                .startsWith("用户服务协议\n\n欢迎使用本应用"));
        ProtoActivity privacy = open(about, R.id.privacy, ProtoActivity.class).get();
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.title)).getText().toString());
        // The privacy screen shows a web page instead; the shadow records the last URL loaded into
        // the WebView.
        assertEquals("https://app.example/step/privacy.html",
                shadowOf((android.webkit.WebView) privacy.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void tiandiTuOpensFromItsIntentAndItsBackViewFinishesIt() {
        // Built straight from an explicit intent, with no click from another screen.
        TiandiTuActivity screen = Robolectric.buildActivity(TiandiTuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TiandiTuActivity.class)).setup().get();
        screen.findViewById(R.id.backButton).performClick();
        // The back view is expected to finish the activity.
        assertTrue(screen.isFinishing());
    }
}
