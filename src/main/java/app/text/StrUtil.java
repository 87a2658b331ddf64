/*
 * Static string helpers: one joins two strings, the other starts a StringBuilder from given text.
 */
package app.text;

/**
 * String joins for the map screens.
 */
public final class StrUtil {
    private StrUtil() {
    }

    /** a followed by b. */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** A builder starting with text, for the caller to append to. */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
