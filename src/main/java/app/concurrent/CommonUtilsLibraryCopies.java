// Lines moved out of CommonUtils unchanged: static helpers that copy library internals (RecyclerView
// layout suppression, guava Preconditions, okhttp header checks and Util, fastjson2 field writers,
// EdgeEffectCompat, TypefaceCompatUtil, CameraX executors, okio socket sinks and sources, activity
// result contracts). No app code calls them; the file stays out of the build.
package app.concurrent;

import app.activity.ResultRecord;
import app.content.ContentResolverHelper;
import app.format.MessageFormatter;
import app.http.HttpHeaders;
import app.io.IoLogging;
import app.io.TimedSink;
import app.io.TimedSource;
import app.json.BeanConfig;
import app.net.SocketTimeout;
import app.result.ImmediateResult;
import app.text.StringHelpers;
import app.threads.HttpUtil;
import app.widget.EdgeEffectApi31;
import app.widget.EdgeEffectLegacy;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import androidx.fragment.app.W;
import com.alibaba.fastjson2.g;
import com.alibaba.fastjson2.writer.A_2;
import com.alibaba.fastjson2.writer.D_2;
import com.alibaba.fastjson2.writer.I_2;
import com.alibaba.fastjson2.writer.L_2;
import com.alibaba.fastjson2.writer.P_2;
import com.alibaba.fastjson2.writer.Q_2;
import com.alibaba.fastjson2.writer.T_2;
import com.alibaba.fastjson2.writer.Z0_2;
import com.alibaba.fastjson2.writer.g0_2;
import com.alibaba.fastjson2.writer.h_2;
import com.alibaba.fastjson2.writer.p_2;
import com.alibaba.fastjson2.writer.u_2;
import com.alibaba.fastjson2.writer.x_2;
import com.alibaba.fastjson2.writer.z0_2;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Logger;

/**
 * Static helpers for view layout, index and header checks, stream and file copying, JSON field
 * writers, edge effects and shared executors, plus abstract result-contract hooks that subclasses
 * implement.
 */
abstract class CommonUtilsLibraryCopies {
    /**
     * From API 29 the call is public. On older releases it is tried, and the first
     * NoSuchMethodError turns canSuppressLayout off so later calls skip it.
     */
    public static void suppressLayout(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else if (canSuppressLayout) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                canSuppressLayout = false;
            }
        }
    }
    /**
     * Requires 0 <= index < size. A negative index is reported first; a negative size surfaces
     * only when index is non-negative, e.g. (0, -1) gives IllegalArgumentException.
     */
    public static void checkIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException(W.g(size, "negative size: "));
            }else {
                // Reached when index is at or past a non-negative size, e.g. (5, 3) reports index
                // 5 against size 3.
                throw new IndexOutOfBoundsException(MessageFormatter.format("%s (%s) must be less than size (%s)", "index", index, size));
            }
        }
        else {
            throw new IndexOutOfBoundsException(MessageFormatter.format("%s (%s) must not be negative", "index", index));
        }
    }
    /**
     * Cleared for the whole process after the first NoSuchMethodError.
     */
    public static boolean canSuppressLayout = true;
    /**
     * Position check: index may equal size, e.g. (3, 3) passes and (4, 3) throws.
     */
    public static void checkIndexBound(int index, int size) {
        if (index < 0 || index > size) {
            // The message comes from badPositionMessage, which itself throws
            // IllegalArgumentException for a negative size with a non-negative index, e.g. (0,
            // -1).
            throw new IndexOutOfBoundsException(badPositionMessage(index, size, "index"));
        }
    }
    /**
     * Requires 0 <= start <= end <= size. The message names the first bad bound, start and then
     * end, and reports their order only when both are in range, e.g. (2, 1, 5).
     */
    public static void checkRangeBounds(int start, int end, int size) {
        // Examples: (2, 1, 5) has both bounds in range, so the order message is used; (-1, 3, 5)
        // names the start index; (1, 6, 5) names the end index.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(
                    (start >= 0 && start <= size) ?
                            (end >= 0 && end <= size) ?
                                    MessageFormatter.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start))
                                    :
                                    badPositionMessage(end, size, "end index")
                    :
                            badPositionMessage(start, size, "start index"));
        }
    }
    /**
     * Builds the message only; it throws itself only when index is non-negative and size is
     * negative.
     */
    public static String badPositionMessage(int index, int size, String description) {
        if (index < 0) {
            return MessageFormatter.format("%s (%s) must not be negative", description, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException(W.g(size, "negative size: "));
        }
        return MessageFormatter.format("%s (%s) must not be greater than size (%s)", description, index, size);
    }
    /**
     * Names must be non-empty and use only ASCII '!' through '~', so spaces, tabs and non-ASCII
     * characters are rejected.
     */
    public static void checkHeaderName(String name) {
        // A null name throws NullPointerException at this call before any message is built.
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int index = 0, length = name.length(); index < length; index++) {
            char ch = name.charAt(index);
            // The allowed range is character codes 33 to 126, so a space (32) or DEL (127) is
            // reported with its hex code and position; for "X Y" that is 0x20 at 1.
            if ('!' <= ch && ch < 127) continue;
            StringBuilder message = new StringBuilder();
            message.append(HttpUtil.format("Unexpected char %#04x at %d in header name: %s", Integer.valueOf(ch), Integer.valueOf(index), name));
            throw new IllegalArgumentException(message.toString());
        }
    }
    public static volatile boolean cacheEnabled = true;
    /**
     * Values may be empty and allow tab plus space through '~'. The value is echoed in the error
     * unless HttpUtil.isSensitiveHeader reports the name.
     */
    public static void checkHeaderValue(String value, String name) {
        // A null value throws NullPointerException; an empty value passes the loop untouched.
        for (int index = 0, length = value.length(); index < length; index++) {
            char ch = value.charAt(index);
            // Unlike names, values also allow space and tab, but DEL and any character above '~'
            // are still rejected.
            if (ch == '\t' || (' ' <= ch && ch < 127)) continue;
            StringBuilder message = new StringBuilder();
            message.append(HttpUtil.format("Unexpected char %#04x at %d in %s value", Integer.valueOf(ch), Integer.valueOf(index), name));
            // For a sensitive header name only the character code, position and name are reported,
            // so the value stays out of the exception message.
            message.append(HttpUtil.isSensitiveHeader(name) ? "" : ParameterChecks.concat(": ", value));
            throw new IllegalArgumentException(message.toString());
        }
    }
    /**
     * Accepts null and swallows only an IOException from close; runtime exceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
    /**
     * The raw stream is closed even if the copy fails; the result is copyStreamToFile's.
     */
    public static boolean copyRawResourceToFile(File file, Resources resources, int id) {
        InputStream inputStream = null;
        try {
            // openRawResource throws Resources.NotFoundException for an unknown id, and that
            // exception is not caught here.
            inputStream = resources.openRawResource(id);
            return copyStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }
    /**
     * Truncates and overwrites the file. Returns false on an IOException, which may leave a partly
     * written file.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        FileOutputStream fileOutputStream = null;
        // Disk writes are allowed for this call only; the previous policy is restored in finally.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            fileOutputStream = new FileOutputStream(file, false);
            // The copy runs in 1024-byte chunks until read returns -1; the input stream is not
            // closed here, so the caller owns it, as copyRawResourceToFile shows.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) break;
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(policy);
        }
    }
    /**
     * Set lazily by getMainThreadExecutor.
     */
    public static volatile HandlerDispatcher mainHandler;
    /**
     * Checks exact classes first, then Calendar subtypes and enums, and finally final versus
     * non-final classes.
     */
    public static com.alibaba.fastjson2.writer.a_2 createFieldWriter(
            String name,
            Class fieldClass,
            Function function
    ) {
        // Only the exact classes match these equality checks; a primitive such as int.class
        // matches none of them and reaches the final-class writer, since primitive classes report
        // the final modifier.
        if (fieldClass == Byte.class) {
            return new D_2(name, function);
        }
        if (fieldClass == Short.class) {
            return new u_2(name, function);
        }
        if (fieldClass == Integer.class) {
            return new x_2(name, function);
        }
        if (fieldClass == Long.class) {
            return new A_2(name, function);
        }
        if (fieldClass == BigInteger.class) {
            return new com.alibaba.fastjson2.writer.c(name, function, 1);
        }
        if (fieldClass == BigDecimal.class) {
            return new com.alibaba.fastjson2.writer.c(name, function, 0);
        }
        if (fieldClass == String.class) {
            return new T_2(name, function);
        }
        if (fieldClass == Date.class) {
            return new h_2(name, function, 1);
        }
        if (fieldClass == UUID.class) {
            return new Q_2(name, fieldClass, fieldClass, function, 1);
        }
        // Calendar subclasses match here, so this check must follow the exact-class checks.
        if (Calendar.class.isAssignableFrom(fieldClass)) {
            return new h_2(name, function, 0);
        }
        // An enum with custom handling or a match from either lookup falls through to the generic
        // writers below.
        if (fieldClass.isEnum()) {
            BeanConfig config = new BeanConfig();
            Z0_2 provider = g.r;
            provider.b(config, fieldClass);
            // A registered writer other than the default enum writer counts as custom handling
            boolean customized = config.customized;
            if (!customized) {
                g0_2 registered = (g0_2) provider.a.get(fieldClass);
                if (registered != null && !(registered instanceof z0_2)) {
                    customized = true;
                }
            }
            if (!customized &&
                    com.alibaba.fastjson2.util.d_2.p(fieldClass, provider) == null &&
                    com.alibaba.fastjson2.util.d_2.o(fieldClass) == null) {
                return new p_2(fieldClass, fieldClass, name, function);
            }
        }
        if ((Object) fieldClass instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) (Object) fieldClass;
            Type rawType = pt.getRawType();
            Type[] args = pt.getActualTypeArguments();
            if ((rawType == List.class || rawType == ArrayList.class || rawType == Iterable.class) && args.length == 1) {
                Type elemType = args[0];
                return elemType == String.class
                        ? new com.alibaba.fastjson2.writer.c(fieldClass, fieldClass, name, function)
                        : new I_2(name, elemType, function, fieldClass, fieldClass);
            }
            if (rawType instanceof Class && Map.class.isAssignableFrom((Class) rawType)) {
                return new L_2(fieldClass, fieldClass, name, function);
            }
        }
        // Final classes get a separate writer, since no subclass value can appear at runtime.
        if (Modifier.isFinal(fieldClass.getModifiers())) {
            return new Q_2(name, fieldClass, fieldClass, function, 0);
        }
        return new P_2(fieldClass, fieldClass, name, function);
    }
    /**
     * Before API 31 no stretch distance is tracked, so 0 is reported.
     */
    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectApi31.getDistance(edgeEffect);
        }
        return 0f;
    }
    /**
     * Returns null when there is no cache directory or after 100 failed attempts.
     */
    public static File createTempFontFile(Context context) {
        File dir = context.getCacheDir();
        if (dir == null) {
            return null;
        }
        // The name is unique per process and thread, e.g. ".font1234-5678-0".
        String pattern =
                ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int attempt = 0; attempt < 100; attempt++) {
            File candidate = new File(dir, pattern + attempt);
            try {
                // createNewFile returns false if the name exists, so a leftover file moves on to
                // the next suffix; an IOException also moves on.
                if (candidate.createNewFile()) {
                    // The file is created empty and left for the caller to fill and delete.
                    return candidate;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() <= 0;
    }
    /**
     * Shared two-thread pool, created once under the class lock by double-checked init.
     */
    public static TaskExecutor getBackgroundExecutor() {
        if (TaskExecutor.sharedInstance != null) return TaskExecutor.sharedInstance;
        synchronized (TaskExecutor.class) {
            if (TaskExecutor.sharedInstance == null) {
                TaskExecutor.sharedInstance = new TaskExecutor(0);
            }
        }
        return TaskExecutor.sharedInstance;
    }
    /**
     * True only for an AssertionError that has a cause and whose message mentions "getsockname
     * failed".
     */
    public static final boolean isGetsocknameFailure(AssertionError assertionError) {
        Logger logger = IoLogging.logger;
        if (assertionError.getCause() != null) {
            String message = assertionError.getMessage();
            return message != null && StringHelpers.contains(message, "getsockname failed");
        }
        return false;
    }
    /**
     * Requires scheme "content" and authority "media" exactly; a null uri gives false.
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return (uri != null) && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }
    /**
     * Returns 0 for null, empty or unparsable text: "12" gives 12, while "1.5" or "99999999999"
     * give 0, since parseInt rejects decimals and values outside the int range.
     */
    public static int parseIntOrZero(String string) {
        try {
            if (string != null && string.length() > 0) {
                return Integer.parseInt(string);
            }
        } catch (Exception ignored) {}
        // Fall through to 0 (also handles null and parse failures)
        return 0;
    }
    /**
     * Obtain the shared instance bound to a main-looper handler.
     */
    public static HandlerDispatcher getMainThreadExecutor() {
        // An unlocked fast path; mainHandler is volatile, so a thread that sees it non-null also
        // sees a fully built instance.
        if (mainHandler != null) {
            return mainHandler;
        }
        // Locks CommonUtils.class, whereas the other shared instances lock their own class.
        synchronized (CommonUtils.class) {
            if (mainHandler == null) {
                // The handler is bound to the main looper, whichever thread first calls this.
                mainHandler = new HandlerDispatcher(new Handler(Looper.getMainLooper()));
            }
        }
        return mainHandler;
    }
    /**
     * Maps the whole file read-only. Returns null if the resolver gives no descriptor or any
     * IOException occurs. The mapping stays valid after the channel and descriptor close.
     */
    public static MappedByteBuffer mapUriToBuffer(Context context, Uri contentUri) {
        ContentResolver resolver = context.getContentResolver();
        try (ParcelFileDescriptor pfd = ContentResolverHelper.openFileDescriptor(resolver, contentUri, "r", null)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                // The mapping runs from offset 0 over channel.size() bytes, so an empty file gives
                // a zero-length buffer.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * Takes name, value pairs in order, e.g. ("A", " 1 ") becomes ["A", "1"].
     */
    public static HttpHeaders headersOf(String... namesAndValues) {
        // An odd count, e.g. three strings, is rejected before anything is copied or trimmed.
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Expected alternating header names and values");
        }
        // Make a defensive copy and clean it up.
        namesAndValues = namesAndValues.clone();
        for (int i = 0, size = namesAndValues.length; i < size; i++) {
            String header = namesAndValues[i];
            // Nulls are rejected before validation, because the checks would dereference them.
            if (header == null) throw new IllegalArgumentException("Headers cannot be null");
            // Trimming runs before validation, so leading or trailing spaces never reach
            // checkHeaderName, while a space inside a name still fails it.
            namesAndValues[i] = StringHelpers.trim(header).toString();
        }
        // Check for malformed headers
        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            String name = namesAndValues[i];
            // i + 1 is always in range, because the length was checked to be even.
            String value = namesAndValues[i + 1];
            checkHeaderName(name);
            checkHeaderValue(value, name);
        }
        return new HttpHeaders(namesAndValues);
    }
    /**
     * Before API 31 the legacy pull is applied and the full delta is reported as consumed.
     */
    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectApi31.onPullDistance(edgeEffect, deltaDistance, displacement);
        }
        EdgeEffectLegacy.onPull(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }
    /**
     * Both sink layers share one SocketTimeout.
     */
    public static final TimedSink sinkOf(Socket socket) throws IOException {
        Logger logger = IoLogging.logger;
        SocketTimeout timeout = new SocketTimeout(2, socket);
        OutputStream outputStream = socket.getOutputStream();
        // A null stream fails this check before any sink is built.
        ParameterChecks.checkExpressionNotNull("getOutputStream()", outputStream);
        return new TimedSink(timeout, new TimedSink(outputStream, timeout));
    }
    /**
     * Both source layers share one SocketTimeout.
     */
    public static final TimedSource sourceOf(Socket socket) throws IOException {
        Logger logger = IoLogging.logger;
        SocketTimeout timeout = new SocketTimeout(2, socket);
        InputStream inputStream = socket.getInputStream();
        // A null stream fails this check before any source is built.
        ParameterChecks.checkExpressionNotNull("getInputStream()", inputStream);
        return new TimedSource(timeout, 0, new TimedSource(inputStream, 1, timeout));
    }
    public abstract Intent createIntent(androidx.fragment.app.x_2 activity, Object input);
    // Returns null when no immediate result is available.
    public ImmediateResult getImmediateResult(androidx.fragment.app.x_2 activity, Object input) {
        return null;
    }
    public abstract void onFailure(Throwable error);
    public abstract void onResult(ResultRecord record);
    public abstract Object parseResult(Intent intent, int code);
}
