package app.exif;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.camera.core.impl.utils.Threads;

import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.style.layers.PropertyValue;

import app.style.LayerProperties;

/**
 * Small static helpers that several files share: safe-parcel field headers, map layer properties,
 * JSON puts, permission and thread checks.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Starts a field of unknown length: writes the header with the long-size marker and a size
     * placeholder, and returns the position where the field's data begins (for finishObject).
     */
    public static int beginObject(Parcel out, int id) {
        out.writeInt(0xFFFF0000 | id);
        out.writeInt(0);
        return out.dataPosition();
    }

    /** Writes the data length of the field begun at start into its size placeholder. */
    public static void finishObject(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    /** Writes the header of a field with a known size. */
    public static void writeHeader(Parcel out, int id, int size) {
        if (size >= 0xFFFF) {
            out.writeInt(0xFFFF0000 | id);
            out.writeInt(size);
        } else {
            out.writeInt((size << 16) | id);
        }
    }

    /** A null value writes no field. */
    public static void writeParcelable(Parcel out, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginObject(out, id);
        value.writeToParcel(out, flags);
        finishObject(out, start);
    }

    /** A null value writes no field. */
    public static void writeString(Parcel out, int id, String value) {
        if (value == null) {
            return;
        }
        int start = beginObject(out, id);
        out.writeString(value);
        finishObject(out, start);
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
