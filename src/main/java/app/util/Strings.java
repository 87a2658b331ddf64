package app.util;

import android.util.Log;

/**
 * Debug logging of a message with the path it concerns.
 */
public final class Strings {
    private Strings() {
    }

    /** Logs message followed by path at debug level under tag. */
    public static void logPath(String message, String path, String tag) {
        Log.d(tag, message + path);
    }
}
