/*
 * Launches the app the way the home screen does and follows it through the first-run agreement to
 * the main screen, all in one Robolectric run. Native graphics mode is set so that drawing the
 * window yields real pixels. The test resolves the launcher activity from the package manager and
 * accepts the latest dialog. Robolectric only records the intent that comes next, so the test
 * builds that activity by hand. It then walks the visible view tree for texts and draws the decor
 * view into a PNG.
 */
package com.garrora.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start as its user starts it: the launcher activity from the manifest, the first-run
 * agreement dialog accepted, then the main screen. Prints the texts on the screen and writes
 * target/screenshot.png (the README's start command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /**
     * Runs once before this class's tests; TestServer.start only starts the server on its first
     * call in a sandbox, so other test classes reuse the same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void startsFromTheLauncherThroughTheAgreementToTheMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garrora.step");
        // Resolving the class from the manifest's launch intent makes the test follow whatever the
        // manifest declares; the next line then pins it to WelcomeActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        assertEquals(WelcomeActivity.class, launcher);
        // setup() drives create, start and resume, so the agreement dialog is already showing when
        // it is looked up.
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();

        // getLatestDialog returns the most recently shown dialog, so this relies on the agreement
        // being the last dialog the welcome screen opened.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.dialog_ok).performClick();
        assertTrue(welcome.isFinishing());

        // Robolectric does not start the next activity itself; it records the intent, which is
        // then built below with the same extras.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Runs tasks posted to the main looper during setup before the bus registration is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EventBus.getDefault().isRegistered(main));

        View screen = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Texts on the screen: " + texts);
        assertNotNull(main.findViewById(R.id.step_count_svg));
        assertTrue(texts.contains("未登录"));
        assertNotNull(main.findViewById(R.id.trailrecord_map));
        writeScreenshot(screen, new File("target/screenshot.png"));
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first, parent before children; an INVISIBLE or GONE view prunes its whole subtree, and
     * TextViews with empty text are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void writeScreenshot(View view, File file) throws Exception {
        // createBitmap rejects a zero width or height, so a view that was never laid out gives a
        // 1×1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
