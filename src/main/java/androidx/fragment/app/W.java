/*
 * Static one-line helpers that build OkHttp requests and form fields and concatenate strings. The
 * StringBuilder variants append to whatever the passed builder already holds.
 */
package androidx.fragment.app;

import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Shared helpers that many of the app's files call under this name: request building, string
 * joins and list access.
 */
public final class W {
    private W() {
    }

    /** A request builder for the given method and body. */
    public static Request.Builder d(String method, RequestBody body) {
        // OkHttp's method() throws IllegalArgumentException for a body with GET or HEAD, and for a
        // missing body with POST, PUT and similar methods.
        return new Request.Builder().method(method, body);
    }

    /** Sets the url base + path on the builder and builds the request. */
    public static Request e(StringBuilder sb, String base, String path, Request.Builder builder) {
        // base and path are appended after sb's existing text, so anything already in sb becomes
        // the start of the url.
        return builder.url(sb.append(base).append(path).toString()).build();
    }

    /** A new call of the request on the client (the client is passed twice by the callers). */
    public static Call p(OkHttpClient client, OkHttpClient unused, Request request) {
        return client.newCall(request);
    }

    /** Adds the form field key with the value a followed by b. */
    public static void r(StringBuilder sb, Object a, String b, FormBody.Builder form, String key) {
        form.add(key, sb.append(a).append(b).toString());
    }

    /** The n-th item from the end: f(1, list) is the last one. */
    public static Object f(int n, List list) {
        // With three items, f(3, list) returns the first one; an n of 0 or above the size throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - n);
    }

    public static String j(Object value, String text) {
        return text + value;
    }

    public static String h(Object value, String before, String after) {
        return before + value + after;
    }

    public static StringBuilder o(Object value, String before, String after) {
        return new StringBuilder(before).append(value).append(after);
    }

    /**
     * Appends to the caller's builder: sb holding "a" with l(sb, 1, "b") returns "a1b" and leaves
     * sb at that text.
     */
    public static String l(StringBuilder sb, Object value, String text) {
        return sb.append(value).append(text).toString();
    }

    public static String m(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
