/*
 * Lays the activity's content out behind the status bar, so the layout must leave room for the bar
 * itself.
 */
package util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a screen draw under a transparent status bar, with dark status-bar icons.
 */
public final class WindowHelper {
    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only applies when the window draws the bar backgrounds, and the
        // translucent flag would override the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN and LAYOUT_STABLE extend content under the bar while keeping insets
        // fixed, and LIGHT_STATUS_BAR gives the dark icons.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
