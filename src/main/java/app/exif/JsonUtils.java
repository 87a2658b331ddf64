package app.exif;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.camera.core.impl.utils.Threads;

import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.style.layers.PropertyValue;

import app.style.LayerProperties;

/**
 * Small static helpers that several files share: map layer properties, JSON puts, permission and
 * thread checks.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static PropertyValue<String> iconImage(String imageId) {
        return LayerProperties.iconImage(imageId);
    }

    public static PropertyValue<Boolean> iconAllowOverlap() {
        return LayerProperties.iconAllowOverlap();
    }

    public static PropertyValue<String> lineColor(int color) {
        return LayerProperties.lineColor(color);
    }

    public static PropertyValue<Float> lineWidth(float width) {
        return LayerProperties.lineWidth(width);
    }

    /** Puts the value only when it is neither null nor empty. */
    public static void putString(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkMainThread() {
        Threads.checkMainThread();
    }
}
