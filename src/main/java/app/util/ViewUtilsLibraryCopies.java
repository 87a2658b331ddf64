// Members of app/util/ViewUtils.java that copy library helpers (MapLibre's logger, WorkManager's enqueue,
// okio/okhttp/kotlin checks, material's end-icon tinting, Glide's bitmap and scale helpers) and that no app
// code calls, moved here unchanged. Not part of the build (excluded in the pom).
package app.util.librarycopies;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.W;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.garrora.step.MainActivity;

import drawables.DrawableTint;
import errors.ReportedException;
import ranges.IndexProgression;
import ranges.IndexRange;
import reflection.TypeHandle;
import runtime.ParameterChecks;
import runtime.TypeRef;
import shape.ShapeTarget;
import text.Concat;
import views.AccessibilityState;
import views.ClickState;
import views.ViewState;
import work.WorkEntry;
import work.WorkLogger;
import workqueue.WorkChain;
import workqueue.WorkQueueManager;
import worktasks.EnqueueTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/**
 * An abstract holder of static logging, checking, view and conversion helpers, plus two instance
 * members: enqueue, which needs the receiver to be a WorkQueueManager, and the abstract applyTo.
 */
abstract class ViewUtils {

    /**
     * A message is logged when its level is at least this value, or when the tag has been enabled
     * for that level on the device.
     */
    public static int logLevel = Log.DEBUG; /* Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR */
    /**
     * volatile, so a change made on one thread is seen by throwIfStrict and throwWithMessage on
     * other threads without locking.
     */
    public static volatile boolean debugLogging; /* when set, reported errors are thrown */

    /**
     * Goes through isLoggable, so it follows the same DEBUG threshold and per-tag override as the
     * other level methods.
     */
    public static void logDebug(String tag, String message, @Nullable Throwable throwable) {
        if (isLoggable(tag)) {
            Log.d(tag, message, throwable);
        }
    }

    public static void logError(String tag, String message, @Nullable Throwable throwable) {
        // Levels are ordered VERBOSE < DEBUG < INFO < WARN < ERROR, so with logLevel left at DEBUG
        // this test always passes. Raising logLevel to ERROR still lets errors through.
        if (logLevel <= Log.ERROR || Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, throwable);
        }
    }

    public static void logInfo(String tag, String message) {
        // For example, with logLevel set to Log.WARN, info messages are dropped unless
        // Log.isLoggable enables INFO for this tag.
        if (logLevel <= Log.INFO || Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, message, (Throwable) null);
        }
    }

    public static void logWarning(String tag, String message, @Nullable Throwable throwable) {
        if (logLevel <= Log.WARN || Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message, throwable);
        }
    }

    public static boolean isLoggable(String tag) {
        // The test short-circuits, so Log.isLoggable is not called while logLevel is DEBUG or
        // lower, as it is by default.
        return logLevel <= Log.DEBUG || Log.isLoggable(tag, Log.DEBUG);
    }

    /**
     * Has no effect unless debugLogging is set, so callers must keep working after this returns.
     */
    public static void throwIfStrict(@NonNull Exception e) {
        if (debugLogging) {
            // Only the text of e is passed to ReportedException, not e itself.
            throw new ReportedException(String.format("%s", e));
        }
    }

    public static void throwWithMessage(String msg, Throwable e) {
        if (debugLogging) {
            // Works like throwIfStrict with the caller's message placed first. For example, msg
            // load and an IOException with message x give load - java.io.IOException: x.
            throw new ReportedException(String.format("%s - %s", msg, e));
        }
    }

    /**
     * Reads the attribute from the Animation_Activity style, not the context theme, and returns -1
     * when that style does not set it. The array is recycled only after the value has been read.
     */
    public static int getThemeResourceId(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resId = array.getResourceId(0, -1);
        array.recycle();
        return resId;
    }

    /**
     * The receiver must be a WorkQueueManager. A chain already marked enqueued is logged with its
     * ids and not run a second time.
     */
    public void enqueue(@NonNull WorkEntry request) {
        List<WorkEntry> list = Collections.singletonList(request);
        // The cast throws ClassCastException for any other subclass, before the list is checked.
        final WorkQueueManager manager = (WorkQueueManager) this;
        if (list.isEmpty()) {
            throw new IllegalArgumentException("enqueue needs at least one WorkRequest.");
        } else {
            WorkChain workContinuation = new WorkChain(manager, list);
            if (!workContinuation.enqueued) {
                EnqueueTask task = new EnqueueTask(workContinuation);
                // The enqueueing is wrapped in an EnqueueTask and handed to the manager's
                // taskExecutor, which decides the thread it runs on.
                manager.taskExecutor.execute(task);
            } else {
                WorkLogger logger = WorkLogger.get();
                String tag = WorkChain.TAG;
                String str = Concat.of("Already enqueued work ids (", TextUtils.join(", ", workContinuation.workIds), ")");
                // No throwable accompanies the message, so only the ids are logged.
                Throwable[] throwableArr = new Throwable[0];
                logger.log(tag, str, throwableArr);
            }
        }
    }

    public abstract void applyTo(ShapeTarget target, float start, float end);

    /**
     * Null, empty and whitespace-only strings give false.
     */
    public static boolean isNotBlank(String str) {
        // trim removes every character up to the space character, so a string of only tabs and
        // line breaks counts as blank.
        return (str == null || str.trim().length() == 0) == false; }

    /**
     * The message string is evaluated by the caller before the check, even when z is true.
     */
    public static void checkArgument(String str, boolean z) { if (z == false) throw new IllegalArgumentException(str); }

    public static void checkNotNullWithMessage(String str, Object obj) {
        if (obj != null) {
            return;
        }
        throw new NullPointerException(str);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned rather than a new one, so later edits to it
            // show in the drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Drawable.ConstantState constantState = drawable.getConstantState();
            // A drawable without a constant state cannot be cloned here and gives null.
            if (constantState == null) {
                bitmap = null;
            } else {
                // Drawing happens on a mutated clone, so setBounds does not change the bounds of
                // the caller's drawable.
                Drawable drawable2 = constantState.newDrawable().mutate();
                // createBitmap throws IllegalArgumentException when the intrinsic size is zero or
                // negative, as with a ColorDrawable, whose intrinsic size is -1 by -1.
                bitmap = Bitmap.createBitmap(drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable2.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable2.draw(canvas);
            }
            return bitmap;
        }
    }

    // MurmurHash3 32-bit block mix
    public static int murmurMix(int value) {
        int k = 461845907;
        // The multiplication is done in long and cast back to int, which keeps the low 32 bits
        // exactly as int multiplication would. The rotation by 15 sits between the two
        // multiplications.
        return (int) (Integer.rotateLeft((int) (value * -862048943L), 15) * (long) k);
    }

    /**
     * With z set, letters match ignoring case. The second test catches pairs whose upper cases
     * differ but whose lower cases agree, as String.regionMatches does.
     */
    public static final boolean charsEqual(char c, char c2, boolean z) {
        // For example, charsEqual('a', 'A', true) is true through the upper-case test, while the
        // same call with z false gives false.
        if (c != c2) {
            if (!z) {
                return false;
            }
            if (Character.toUpperCase(c) != Character.toUpperCase(c2) && Character.toLowerCase(Character.toUpperCase(c)) != Character.toLowerCase(Character.toUpperCase(c2))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares i3 bytes from offset i of bArr with offset i2 of bArr2. There is no bounds check,
     * so a run past either end throws. A count of zero or less gives true.
     */
    public static final boolean regionMatches(int i, int i2, int i3, @NonNull byte[] bArr, @NonNull byte[] bArr2) {
        ParameterChecks.checkParameter("a", bArr);
        ParameterChecks.checkParameter("b", bArr2);
        // For example, i 1, i2 0 and i3 2 compare bArr[1] and bArr[2] with bArr2[0] and bArr2[1].
        for (int i4 = 0; i4 < i3; i4++) {
            if (bArr[i + i4] != bArr2[i2 + i4]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any failure is logged and reported as not granted.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        // The permission is checked for this app's own package name.
        try {
            return (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        } catch (Throwable e) {
            // The failure is logged under the tag MID before false is returned, so the caller
            // cannot tell a failure from a denied permission.
            Log.e("MID", "checkPermission error", e);
        }
        return false;
    }

    /**
     * Null input gives null. If decoding throws, the input comes back unchanged. Otherwise the
     * result is trimmed and stripped of tabs and line breaks.
     */
    public static String decodeBase64Text(final String text) {
        String result = text;
        if (text == null) {
            return null;
        }

        try {
            // Malformed input makes decode throw IllegalArgumentException, which the Throwable
            // catch turns into returning text unchanged.
            byte[] bytes = Base64.decode(text.getBytes("UTF-8"), Base64.DEFAULT);
            result = new String(android.support.v4.media.session.a_2.l(bytes), "UTF-8");
            // The cleanup runs only after a successful decode. Line breaks inside the decoded text
            // are removed, not replaced, so a line break between a and b leaves ab.
            result = result.trim().replace("\t", "").replace("\n", "").replace("\r", "");
        } catch (Throwable e) {
            Log.e("MID", "decode error", e);
        }
        return result;
    }

    /**
     * Accepts radixes 2 through 36. The upper bound comes from the range's last element.
     */
    public static void checkRadix(int i) {
        IndexProgression range = new IndexRange(2, 36, 1);
        // For example, 16 and 36 pass, while 1 and 37 throw IllegalArgumentException.
        if (i < 2 || i > range.last) {
            throw new IllegalArgumentException(W.o(i, "radix ", " was not in valid range ").append(new IndexRange(2, 36, 1)).toString());
        }
    }


    // Wraps the key in quotes, percent-encoding line breaks and quotes
    public static void appendQuoted(StringBuilder builder, String key) {
        // Other control characters, such as tabs, are appended as they are; only the three checked
        // characters are encoded.
        ParameterChecks.checkParameter("key", key);
        builder.append('"');
        int length = key.length();
        for (int index = 0; index < length; index++) {
            char c = key.charAt(index);
            if (c == '\n') {
                builder.append("%0A");
            } else if (c == '\r') {
                builder.append("%0D");
            } else if (c == '"') {
                builder.append("%22");
            } else {
                builder.append(c);
            }
        }
        builder.append('"');
    }

    /**
     * Every bit of source must be set in the event's source, so a source of 0 always matches.
     */
    public static boolean isFromSource(@NonNull MotionEvent event, int source) { return (event.getSource() & source) == source; }

    /**
     * A stateful list is resolved to one color against the layout state followed by the button
     * state. The icon's own state alone would miss the layout's state.
     */
    public static void tintEndIcon(@NonNull TextInputLayout textInputLayout, @NonNull CheckableImageButton endIconView, @Nullable ColorStateList colorStateList, @Nullable PorterDuff.Mode mode) {
        Drawable icon;
        Drawable drawable = endIconView.getDrawable();

        // icon stays null when the button has no drawable. The final comparison then does nothing
        // while getDrawable still returns null.
        icon = null;
        if (drawable != null) {
            Drawable mutatedDrawable = drawable.mutate();
            if (colorStateList != null && colorStateList.isStateful()) {
                int[] drawableState = textInputLayout.getDrawableState();
                int[] buttonState = endIconView.getDrawableState();
                // The merged array holds the layout's states first and the button's after them,
                // and getColorForState matches against the whole set.
                int[] mergedState = Arrays.copyOf(drawableState, drawableState.length + buttonState.length);
                System.arraycopy(buttonState, 0, mergedState, drawableState.length, buttonState.length);
                // A stateful list is flattened to one fixed color, so the tint does not follow
                // later state changes until this method runs again.
                int color = colorStateList.getColorForState(mergedState, colorStateList.getDefaultColor());
                ColorStateList tintList = ColorStateList.valueOf(color);
                DrawableTint.applyTintList(mutatedDrawable, tintList);
            } else {
                DrawableTint.applyTintList(mutatedDrawable, colorStateList);
            }

            // The mode is applied only when given. A null mode keeps whatever tint mode the
            // drawable already has.
            if (mode != null) {
                DrawableTint.applyTintMode(mutatedDrawable, mode);
            }
            icon = mutatedDrawable;
        }
        // mutate() may return the same instance, so the drawable is reassigned only when it
        // actually differs.
        if (endIconView.getDrawable() != icon) {
            endIconView.setImageDrawable(icon);
        }
    }

    /**
     * The button is focusable when it has click listeners or a long-click listener. Accessibility
     * importance is 1 in that case and 2 otherwise.
     */
    public static void applyEndIconAccessibility(@NonNull CheckableImageButton checkableImageButton, @Nullable View.OnLongClickListener listener)
    {
        // touches ViewState so that it is initialized first
        WeakHashMap viewRegistry = ViewState.registry;
        boolean focusable;
        boolean clickable = ClickState.hasClickListeners(checkableImageButton);
        // b is true exactly when a long-click listener is given.
        boolean b = (true) && listener != null;
        checkableImageButton.setFocusable(b || clickable);
        // Clickable and pressable follow the button's existing click listeners, while
        // long-clickable follows only the listener argument.
        checkableImageButton.setClickable(clickable);
        checkableImageButton.setPressable(clickable);
        checkableImageButton.setLongClickable(b);
        if (!clickable && !b) {
            focusable = false;
        } else {
            focusable = true;
        }
        // Importance uses the same two flags as focusability, so a button with neither kind of
        // listener is not focusable and gets importance 2.
        AccessibilityState.setImportance(checkableImageButton, focusable ? 1 : 2);
        return;
    }

    /**
     * Acts only on a present drawable with a stateful list. In every other case the icon is left
     * untouched.
     */
    public static void applyIconTint(@NonNull TextInputLayout textInputLayout, @NonNull CheckableImageButton checkableImageButton, @Nullable ColorStateList colorStateList) {
        Drawable drawable2 = checkableImageButton.getDrawable();
        // A null or non-stateful list leaves the drawable as it is. When a tint is applied,
        // setImageDrawable is called every time, with no identity check.
        if (checkableImageButton.getDrawable() != null && colorStateList != null && colorStateList.isStateful()) {
            int[] drawableState = textInputLayout.getDrawableState();
            int[] drawableState2 = checkableImageButton.getDrawableState();
            int[] copyOf = Arrays.copyOf(drawableState, drawableState.length + drawableState2.length);
            System.arraycopy(drawableState2, 0, copyOf, drawableState.length, drawableState2.length);
            int colorForState = colorStateList.getColorForState(copyOf, colorStateList.getDefaultColor());
            // mutate is called so the tint stays on this drawable and is not shared through its
            // constant state with other drawables.
            Drawable drawable = drawable2.mutate();
            DrawableTint.applyTintList(drawable, ColorStateList.valueOf(colorForState));
            checkableImageButton.setImageDrawable(drawable);
        }
    }

    /**
     * Returns the first track whose mime starts with audio/ or video/, as requested, or -5 when
     * none does.
     */
    public static int findTrackIndex(@NonNull MediaExtractor mediaExtractor, boolean audio) {
        int trackCount = mediaExtractor.getTrackCount();
        // Tracks are scanned in index order, so with two audio tracks the lower index wins.
        for (int j = 0; j < trackCount; j++) {
            String str = mediaExtractor.getTrackFormat(j).getString("mime");
            if (audio) {
                if (str.startsWith("audio/")) { return j; }
            } else if (str.startsWith("video/")) {
                return j;
            }
        }
        return -5;
    }

    /**
     * OR-ing the two values is negative if either is negative. Subtracting instead of adding
     * avoids overflow. For example, size 10, offset 8, byteCount 3 throws because 2 < 3.
     */
    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // For example, size 10, offset 10 and byteCount 0 pass, since 10 > 10 is false and 0 < 0
        // is false.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    @NonNull
    public static final Class wrapperClassOf(@NonNull TypeHandle receiver) {
        Class<?> java;
        ParameterChecks.checkParameter("<this>", receiver);
        // The cast requires the receiver to be a TypeRef.
        Class<?> jClass = ((TypeRef) receiver).javaType();
        // Reference types, including the wrapper classes themselves, come back unchanged; only
        // primitives are mapped.
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        String name = jClass.getName();
        // For example, int.class gives Integer.class and void.class gives Void.class.
        switch (name) {
            case "boolean":
                java = Boolean.class;
                break;
            case "char":
                java = Character.class;
                break;
            case "byte":
                java = Byte.class;
                break;
            case "short":
                java = Short.class;
                break;
            case "int":
                java = Integer.class;
                break;
            case "float":
                java = Float.class;
                break;
            case "long":
                java = Long.class;
                break;
            case "double":
                java = Double.class;
                break;
            case "void":
                java = Void.class;
                break;
            default:
                java = jClass;
                break;
        }
        return java;
    }

    /**
     * Codes 0 to 6 map in order. Any other value falls back to CENTER, the same as 4.
     */
    public static ImageView.ScaleType toScaleType(int imageScaling) {
        // For example, 5 gives CENTER_CROP, while -1 or 7 gives CENTER.
        ImageView.ScaleType scaleType;
        switch (imageScaling) {
            case 0:
                scaleType = ImageView.ScaleType.FIT_XY;
                break;
            case 1:
                scaleType = ImageView.ScaleType.FIT_START;
                break;
            case 2:
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
            case 3:
                scaleType = ImageView.ScaleType.FIT_END;
                break;
            case 4:
                scaleType = ImageView.ScaleType.CENTER;
                break;
            case 5:
                scaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            case 6:
                scaleType = ImageView.ScaleType.CENTER_INSIDE;
                break;
            default:
                scaleType = ImageView.ScaleType.CENTER;
                break;
        }
        return scaleType;
    }

    /**
     * Looks up Looper by reflection so this can run where Android classes are absent. Any lookup
     * failure or a null main looper gives false.
     */
    public static boolean isMainLooperAvailable() {
        // flag starts false and becomes true only when every step succeeds and the looper is
        // non-null.
        boolean flag = false;
        Class<?> looperClass;

        try {
            looperClass = Class.forName("android.os.Looper");
        } catch (ClassNotFoundException e) {
            looperClass = null;
        }
        // For example, on a JVM without Android classes, forName throws ClassNotFoundException,
        // looperClass is null and the method returns false.
        if (looperClass == null) {
            return false;
        }

        Method method;
        try {
            method = looperClass.getDeclaredMethod("getMainLooper", new Class[0]);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method == null) {
            return false;
        }

        Object obj;
        try {
            // getMainLooper is static, so invoke takes null as the receiver. An exception thrown
            // inside it surfaces as InvocationTargetException and counts as no looper.
            obj = method.invoke(null, new Object[0]);
        } catch (IllegalAccessException e) {
            obj = null;
        } catch (InvocationTargetException e3) {
            obj = null;
        }
        if (obj != null) {
            flag = true;
        }
        return flag;
    }

    public static void checkNotNull(@NonNull Object obj) {
        // The message is fixed, so the NullPointerException shows that a null argument was
        // rejected but not which one.
        checkNotNullWithMessage("Argument must not be null", obj);
    }
}
