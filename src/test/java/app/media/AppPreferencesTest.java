/*
 * Checks that AppPreferences.getInstance loads values written to the "stepInfo" preferences and
 * fills its defaults for keys never written. The singleton is cleared after the test, so other
 * tests load their own preferences.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @After
    public void tearDown() {
        AppPreferences.instance = null;
    }

    @Test
    public void loadsStoredSettingsAndDefaultsForUnsetKeys() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("stepInfo", Context.MODE_PRIVATE).edit()
                .putString("account", "13800000000").putInt("targetstep", 8000).commit();

        // The two keys are committed before the first getInstance, which reads them.
        AppPreferences pref = AppPreferences.getInstance(context);

        assertEquals("13800000000", pref.account);
        assertEquals(8000, pref.targetStep);
        // These keys were never written, so the checks below see the defaults.
        assertEquals(70, pref.stepDistance);
        assertTrue(pref.stepCountEnable);
        assertEquals(0xFF0000FF, pref.trailColor);
        assertEquals(23.476778f, (float) pref.latitude, 0f);
    }
}
