package app.strings;

import android.util.Log;

/** String joins and logging shared by the recording steps. */
public final class StringHelpers {
    private StringHelpers() {
    }

    /** A builder holding a followed by b, for the caller to append more. */
    public static StringBuilder join(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /** Logs message followed by value at debug level under tag. */
    public static void logConcat(String message, String value, String tag) {
        Log.d(tag, message + value);
    }
}
