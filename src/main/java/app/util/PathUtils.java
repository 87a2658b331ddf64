/*
 * One static helper that returns a new StringBuilder holding a directory followed by a path part.
 */
package app.util;

/**
 * Path text helper.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** A builder holding dir followed by part, for the caller to append more path to. */
    public static StringBuilder join(String dir, String part) {
        return new StringBuilder().append(dir).append(part);
    }
}
