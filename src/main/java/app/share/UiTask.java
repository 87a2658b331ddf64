/*
 * Shows the UI outcome of an upload or a photo download, chosen by kind. target and payload are
 * cast according to kind, so a mismatched pair throws ClassCastException. Kind 0 toasts a
 * multi-file upload failure, kind 1 a numbered photo download failure with the exception message,
 * and kind 2 passes a matching TrailSummary to addPhotoMarker. Any other kind toasts a load
 * failure with the HTTP response code. Toasts need a Looper thread, so this belongs on the main
 * thread.
 */
package app.share;

import android.widget.Toast;

import com.garrora.step.share.UploadActivity;
import com.garrora.step.trail.TrailTShowActivity;

import app.detail.DetailHolder;
import app.trail.TrailSummary;
import app.trail.PhotoDownloadCallback;
import okhttp3.Response;

import java.io.IOException;
import java.util.Iterator;

public final class UiTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public UiTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DetailHolder fileUploadContext = (DetailHolder) this.target;
                String errorMsg = (String) this.payload;
                Toast.makeText((UploadActivity) fileUploadContext.target, "多文件上传失败: " + errorMsg, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                IOException e = (IOException) this.payload;
                TrailTShowActivity activity = (TrailTShowActivity) ((PhotoDownloadCallback) this.target).activity;
                // The number shown is photoIndex + 1, so index 0 reads as photo 1; photoIndex is
                // read when the runnable runs, not when the failure happened.
                Toast.makeText(activity.getApplicationContext(), "第 " + (activity.photoIndex + 1) + " 张下载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            case 2:
                PhotoDownloadCallback presenter = (PhotoDownloadCallback) this.target;
                String filePath = (String) this.payload;
                // Paths not ending in _m.jpg are ignored. Otherwise the first TrailSummary whose
                // mark equals the path is chosen, and with no match addPhotoMarker is still called
                // with null.
                if (filePath.endsWith("_m.jpg")) {
                    TrailTShowActivity trailActivity = (TrailTShowActivity) presenter.activity;
                    TrailSummary matchedTrail = null;
                    Iterator<TrailSummary> iterator = trailActivity.photoList.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        TrailSummary trail = iterator.next();
                        if (filePath.equals(trail.mark)) {
                            matchedTrail = trail;
                            break;
                        }
                    }
                    trailActivity.addPhotoMarker(matchedTrail);
                    return;
                }
                return;
            // Every kind other than 0, 1 and 2 lands here, so its payload must be an okhttp3 Response.
            default:
                Response httpResponse = (Response) this.payload;
                TrailTShowActivity activity2 = (TrailTShowActivity) ((PhotoDownloadCallback) this.target).activity;
                Toast.makeText(activity2.getApplicationContext(), "第 " + (activity2.photoIndex + 1) + " 张加载失败，响应码: " + httpResponse.code(), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
