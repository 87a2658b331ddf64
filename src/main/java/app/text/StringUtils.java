/*
 * Static helpers that join two strings, log a message with a value appended at debug level, and
 * start a path builder from a directory and a separator.
 */
package app.text;

import android.util.Log;

/**
 * String joins, path building and debug logging for the trail screens.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** a followed by b. */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** Logs message followed by value at debug level under tag. */
    public static void logConcat(String message, String value, String tag) {
        Log.d(tag, message + value);
    }

    /** A builder holding dir followed by separator, for the caller to append a file name. */
    public static StringBuilder pathBuilder(String dir, String separator) {
        // A null dir or separator is appended as the text null, since StringBuilder.append(String)
        // does that.
        return new StringBuilder().append(dir).append(separator);
    }
}
