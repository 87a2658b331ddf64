/*
 * Static Android helpers for media and display: resizing images to a fixed width and saving them
 * as JPEG, watermarking an image, shrinking a video through VideoCompressor or copying it, turning
 * content or file URIs into files, showing image and video dialogs, and formatting times,
 * distances, sizes and durations with Chinese unit labels. Most image helpers work the same way:
 * scale factor = target width / source width, the same factor on both axes so the aspect ratio
 * holds, then Bitmap.createBitmap with filtering. scaleSportImage falls back to getFileFromUri,
 * and setNumberPickerLayout relies on findNumberPickers. The only shared state is the constant
 * fields, which are set once when the class loads.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.garrora.step.share.UploadActivity;
import com.garrora.step.widget.ImageTouchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import app.compress.VideoCompressor;
import app.source.MediaSource;
import app.stats.CompletionCallback;
import app.sync.Md5Util;

public abstract class MediaUtils {
    /**
     * Each endpoint is the "step.server" system property, or the built-in default, plus a path; it
     * is read once at class load, so setting the property later changes none of these fields.
     */
    public static final String trailUrl = (System.getProperty("step.server", "https://www.step-server.example") + "/step/trail");
    public static final String imgTrailUrl = (System.getProperty("step.server", "https://www.step-server.example") + "/step/imgtrail");
    public static final String imgSportUrl = (System.getProperty("step.server", "https://www.step-server.example") + "/step/imgsport");
    public static final String iconUrl = (System.getProperty("step.server", "https://www.step-server.example") + "/step/icon");
    public static final String smartUrl = (System.getProperty("step.server", "https://www.step-server.example") + "/mstsServer/smart");
    public static final int[] drawableIds = new int[]{2131230998, 2131230999, 2131231010, 2131231021, 2131231031, 2131231032, 2131231033, 2131231034, 2131231035, 2131231036, 2131231000, 2131231001, 2131231002, 2131231003, 2131231004, 2131231005, 2131231006, 2131231007, 2131231008, 2131231009, 2131231011, 2131231012, 2131231013, 2131231014, 2131231015, 2131231016, 2131231017, 2131231018, 2131231019, 2131231020, 2131231022, 2131231023, 2131231024, 2131231025, 2131231026, 2131231027, 2131231028, 2131231029, 2131231030};

    /**
     * True only when both coarse and fine location are granted; either one alone gives false.
     */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Loads the image at imagePath, scales it, lays it over translucent gray, and centres a
     * drawable watermark on it; an unreadable file surfaces as a RuntimeException, not null.
     */
    public static Bitmap createWatermarkedBitmap(Context context, String imagePath) {
        Bitmap src = null;
        try {
            src = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(imagePath)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The result is always maxProgress / 15 pixels wide whatever the source width, e.g. a
        // maxProgress of 1500 gives a 100-pixel-wide bitmap, and the height scales by the same
        // factor.
        float scale = AppPreferences.getInstance(context).maxProgress / 15.0f / ((float) src.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), 2131231129);
        Bitmap target = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setAlpha(125);
        // The gray rectangle (alpha 125) is drawn first, so it shows only through transparent
        // pixels of the source image.
        canvas.drawRect(0.0f, 0.0f, (float) src.getWidth(), (float) src.getHeight(), paint);
        canvas.drawBitmap(src, 0.0f, 0.0f, null);
        // Integer division centres the watermark; if it is larger than the scaled image the
        // offsets go negative and it is clipped on every side.
        canvas.drawBitmap(watermark, (float) ((src.getWidth() - watermark.getWidth()) / 2), (float) ((src.getHeight() - watermark.getHeight()) / 2), null);
        return target;
    }

    /**
     * Depth-first search of direct children, descending only into LinearLayouts; a null root gives
     * an empty list.
     */
    public static List<NumberPicker> findNumberPickers(ViewGroup root) {
        List<NumberPicker> pickers = new ArrayList();
        if (root == null) {
            return pickers;
        }
        int i = 0;
        while (i < root.getChildCount()) {
            View child = root.getChildAt(i);
            if (child instanceof NumberPicker) {
                pickers.add((NumberPicker) child);
            } else if (child instanceof LinearLayout) {
                List<NumberPicker> nested = findNumberPickers((ViewGroup) child);
                // The first non-empty nested list is returned at once, so pickers found earlier at
                // this level, and any later siblings, are not included.
                if (nested.size() > 0) {
                    return nested;
                }
            }
            i++;
        }
        return pickers;
    }

    /**
     * Resolves a content URI through the MediaStore "_data" column, then by reflection, and a file
     * URI from its path; any other scheme gives null. The URI must have a scheme, because
     * getScheme() returning null makes the equals call throw.
     */
    public static File getFileFromUri(AppCompatActivity activity, Uri uri) {
        if (uri.getScheme().equals("content")) {
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String str = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                // The cursor is closed on both branches so it is not leaked, whether or not a row
                // was found.
                cursor.close();
                return new File(str);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Fall back to the hidden ContentResolver.getPath(Uri)
            try {
                Method method = ContentResolver.class.getDeclaredMethod("getPath", new Class[]{Uri.class});
                method.setAccessible(true);
                String str = (String) method.invoke(activity.getContentResolver(), new Object[]{uri});
                return new File(str);
            } catch (Exception e) {
                // Any reflection failure, such as a missing method or access being denied, ends in
                // null rather than an exception.
                e.printStackTrace();
                return null;
            }
        } else if (uri.getScheme().equals("file")) {
            return new File(uri.getPath());
        } else {
            return null;
        }
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, and these three
     * getters would then throw a NullPointerException.
     */
    public static String getIconDir(Context context) {
        return context.getExternalFilesDir("icon").getAbsolutePath();
    }

    public static String getImgTrailDir(Context context) {
        return context.getExternalFilesDir("imgTrail").getAbsolutePath();
    }

    public static String getImgTrailTempDir(Context context) {
        return context.getExternalFilesDir("imgTrailTemp").getAbsolutePath();
    }

    /**
     * Today at 00:00:00.000 local time.
     */
    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * Writes a copy of srcDir/filename scaled down to 720 pixels wide into dstDir under the same
     * name, replacing any file there. Returns null when the source is missing, already 720 pixels
     * wide or narrower, or an IOException occurs.
     */
    public static File scaleImageFile(UploadActivity activity, String srcDir, String dstDir, String filename) {
        try {
            File f = new File(srcDir + "/" + filename);
            if (f.exists()) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(f));
                // Example: a 1440-pixel-wide image gives scale 0.5 and a 720-pixel output; a
                // 600-pixel one gives 1.2, and nothing is written.
                float scale = ((float) 720) / ((float) bitmap.getWidth());
                if (((double) scale) >= 1.0d) {
                    return null;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                Log.d("ContentValues", "getScaleImageByPath newBitmap:" + newBitmap.getWidth());
                File fDst = new File(dstDir + "/" + filename);
                FileOutputStream fos = new FileOutputStream(fDst);
                // Quality 100 keeps JPEG loss to a minimum, but the output is JPEG even if the
                // source was PNG.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                return fDst;
            }
            Log.d("ContentValues", "getScaleImageByPath file not exists");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same as scaleImageFile with a 480-pixel width, but an image already at or below that
     * width returns the original file from getFileFromUri rather than null.
     */
    public static File scaleSportImage(AppCompatActivity activity, Uri fileUri, String filename) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), fileUri);
            float scale = ((float) 480) / ((float) bitmap.getWidth());
            if (((double) scale) >= 1.0d) {
                return getFileFromUri(activity, fileUri);
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Output goes to the app's external "sportapply" directory; an existing file of the
            // same name is overwritten.
            File fDst = new File(activity.getExternalFilesDir("sportapply").getAbsolutePath() + "/" + filename);
            FileOutputStream fos = new FileOutputStream(fDst);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return fDst;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts whole days since the epoch in local standard time: the raw offset is added before
     * dividing by 86,400,000 ms. Daylight saving is not included, so during DST the index changes
     * one hour off local midnight.
     */
    public static int getCurrentDayIndex() {
        Calendar cal = Calendar.getInstance();
        return (int) ((cal.getTimeInMillis() + ((long) cal.getTimeZone().getRawOffset())) / 86400000);
    }

    public static boolean isValidPhone(String phone) {
        // Matches exactly 11 digits starting with 13, 15 (third digit not 4), 16, 17, 18 or 19;
        // any extra character, including spaces or a leading +, fails the match.
        return Pattern.compile("^((13[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$").matcher(phone).matches();
    }

    /**
     * The view must already be measured: a measured width or height of 0 makes Bitmap.createBitmap
     * throw.
     */
    public static Bitmap viewToBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // layout at the origin places the view at the size it was measured to, so draw fills the
        // bitmap from its top-left corner.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(canvas);
        return bitmap;
    }

    public static void showErrorToast(Context context, String errMsg) {
        // Connection failures, unknown hosts and socket timeouts get one fixed string resource;
        // any other message is shown as raw text. A null errMsg throws.
        if (errMsg.contains("Failed to connect") || errMsg.contains(".UnknownHostException") || errMsg.contains(".SocketTimeoutException")) {
            Toast.makeText(context, 2131886270, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setNumberPickerLayout(int screenWidth, FrameLayout layout) {
        Iterator it = findNumberPickers(layout).iterator();
        while (it.hasNext()) {
            // Each picker gets its own params object, since one LayoutParams instance should not
            // be shared between views. Example: a screenWidth of 1080 gives each picker 154 px
            // plus 10 px margins on both sides.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(screenWidth / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            ((NumberPicker) it.next()).setLayoutParams(params);
        }
    }

    public static Bitmap scaleBitmapToWidth(Bitmap origin, double dstWidth) {
        // Width goes to dstWidth and the height scales by the same factor; a dstWidth larger than
        // the original enlarges the bitmap.
        float scale = ((float) dstWidth) / ((float) origin.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmapFromPath(int targetWidth, String path) {
        // decodeFile returns null for a missing or undecodable file, which makes the next line
        // throw.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        float scale = ((float) targetWidth) / ((float) bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmapFromUri(Context context, Uri uri, double dstWidth) {
        try {
            // Only IOException is turned into null; other failures from decoding or scaling
            // propagate.
            return scaleBitmapToWidth(MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri), dstWidth);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Shrinks a video so its shorter side becomes targetLength, or copies it unchanged when it is
     * already that small. Missing width or height metadata, or an IllegalArgumentException
     * (including NumberFormatException from a missing bit rate), gives null; other exceptions are
     * rethrown as RuntimeException.
     */
    public static File compressVideo(AppCompatActivity activity, String src, String dst, double targetLength) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            int minLength;
            retriever.setDataSource(src);
            // video width, height and bit rate
            String strWid = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String hgt = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String btRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (strWid == null || hgt == null) {
                return null;
            }
            int width = Integer.parseInt(strWid);
            int height = Integer.parseInt(hgt);
            int bitRate = Integer.parseInt(btRate);
            if (height > width) {
                minLength = width;
            } else {
                minLength = height;
            }
            // Example: a 1920x1080 video with targetLength 540 has shorter side 1080, so k = 0.5
            // and the output is 960x540.
            double k = targetLength / ((double) minLength);
            if (k < 1.0d) {
                int toWidth = (int) (((double) width) * k);
                int toHeight = (int) (((double) height) * k);
                // Half the source bit rate, capped at 500,000: a source at 4,000,000 becomes
                // 500,000, and one at 600,000 becomes 300,000.
                int newRate = bitRate / 2 > 500000 ? 500000 : bitRate / 2;
                VideoCompressor task = new VideoCompressor();
                task.context = activity;
                MediaSource source = new MediaSource(17, false);
                source.path = src;
                task.source = source;
                task.width = toWidth;
                task.height = toHeight;
                task.outputPath = dst;
                task.bitrate = newRate;
                task.frameRate = 10;
                // The File for dst is returned as soon as start() returns; nothing here waits for
                // or checks the compressor's output.
                task.start();
                return new File(dst);
            }
            // Already small enough: just copy the original
            File dstFile = new File(dst);
            // An existing dst is kept as it is and returned without copying, so an old file with
            // that name is never refreshed.
            if (!dstFile.exists()) {
                Files.copy(Paths.get(src), Paths.get(dst));
            }
            return dstFile;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (Exception e3) {
            throw new RuntimeException(e3);
        } finally {
            // The retriever is released on every path, including the early null returns.
            try {
                retriever.release();
            } catch (IOException e2) {
                throw new RuntimeException(e2);
            }
        }
    }

    /**
     * Returns null if the file at path is missing or cannot be read; otherwise shows and returns a
     * dialog with the image scaled to the display width.
     */
    public static AlertDialog showMarkerImageDialog(Activity activity, Context context, String path) {
        View view = activity.getLayoutInflater().inflate(2131492962, null);
        ImageView imageView = (ImageTouchView) view.findViewById(2131296565);
        Display display = activity.getWindowManager().getDefaultDisplay();
        float displayWidth = (float) display.getWidth();
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(f));
            Log.d("ContentValues", "showMarkerImageDialog:" + bitmap.getWidth());
            // Example: a 540-pixel image on a 1080-pixel-wide display gives scale 2.0, so small
            // images are enlarged to fill the width.
            float scale = ((float) (displayWidth * 1.0d)) / ((float) bitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(newBitmap);
            AlertDialog.Builder ab = new AlertDialog.Builder(context, 2131952378);
            ab.setTitle(null);
            ab.setView(view);
            AlertDialog dialog = ab.create();
            dialog.show();
            return dialog;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Playback starts before the dialog is shown; the completion listener, given the dialog and
     * callback, is attached only after show().
     */
    public static void showVideoDialog(Activity activity, Context context, String url, CompletionCallback callback) {
        View view = activity.getLayoutInflater().inflate(2131492972, null);
        VideoView videoView = (VideoView) view.findViewById(2131297021);
        ImageView cover = (ImageView) view.findViewById(2131296569);
        videoView.setOnClickListener(new ClickHandler(videoView, cover));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(null);
        ab.setView(view);
        AlertDialog dialog = ab.create();
        dialog.show();
        videoView.setOnCompletionListener(new CompletionHandler(dialog, callback));
    }

    public static String formatDateTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Calendar.MONTH is zero-based, hence the +1; the result uses year, month and day markers
        // with a 24-hour time and no seconds.
        return String.format("%04d年%02d月%02d日 %02d:%02d", new Object[]{Integer.valueOf(calendar.get(Calendar.YEAR)), Integer.valueOf(calendar.get(Calendar.MONTH) + 1), Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), Integer.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), Integer.valueOf(calendar.get(Calendar.MINUTE))});
    }

    /**
     * Two decimals in both branches: 1234.5 gives "1.23公里" (kilometres) and 850 gives "850.00米"
     * (metres).
     */
    public static String formatDistance(float distance) {
        NumberFormat formatter = new DecimalFormat("0.00");
        if (((double) distance) >= 1000.0d) {
            return formatter.format(distance / 1000.0f) + "公里";
        }
        return formatter.format((double) distance) + "米";
    }

    /**
     * Units use 1024 steps and truncate: 1536 gives "1K". Negative sizes fall into the "B" branch.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1048576) {
            return (size / 1024) + "K";
        }
        // Example: 5,000,000 bytes is at least 1,048,576 and below 1,073,741824, so it gives
        // 5,000,000 / 1,048,576 = "4M".
        if (size < 1073741824) {
            return (size / 1048576) + "M";
        }
        return (size / 1073741824) + "G";
    }

    public static String formatDuration(int second) {
        // Example: 3725 seconds gives h = 1, m = 62 / 60 = 1, s = 5, so "01:01:05"; hours are not
        // capped at 24 and widen past 99.
        int h = second / 3600;
        int m = (second % 3600) / 60;
        int s = second % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(s)}));
        sb.append("");
        return sb.toString();
    }

    /**
     * Tells the user the login timed out and starts a new login with the stored account, using
     * pref from AppPreferences.
     */
    public static void handleLoginTimeout(Activity activity, Context context) {
        AppPreferences pref = AppPreferences.getInstance(context);
        // The login flag is cleared before logging in again. The stored password is sent as its MD5
        // digest.
        pref.loggedIn = false;
        Toast.makeText(context, "登录超时，正在重新登录,请重新操作!", Toast.LENGTH_LONG).show();
        String md5Code = Md5Util.md5(pref.password);
        // The task is started right after the toast, so the toast shows while the new login runs.
        Md5Util.HASHER.startDeviceTask(activity, context, pref.account, md5Code);
    }
}
