/*
 * Runs one of four jobs chosen by kind, casting the untyped payload to the type that job needs; a
 * mismatched payload throws ClassCastException. Kind 0, posted by CesiumReadyBridge, centres the
 * page camera on the trail, draws the track, adds one image marker per trail photo or video, adds
 * start and end flags and enables the start button. Kind 1 stops an active recording the same way
 * the stop button does. Kind 2 resets the upload progress bar, and any other kind shows a
 * download-finished toast.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.W;

import app.callback.PlaybackTimerTask;
import app.geo.BoundsBuilder;
import app.media.MediaUtils;
import app.trail.TrailSummary;

import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.share.UploadActivity;
import com.garrora.step.trail.TrailTShowActivity;

import app.coord.CoordConverter;

import app.records.GeoPoint;

import app.detail.DetailHolder;

import app.strings.StringHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.geojson.Point;

public final class MapRecorderWorker implements Runnable {
    public final int kind;
    public final Object payload;

    public MapRecorderWorker(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The bridge that posted this task carries the recorder activity.
                final CesiumReadyBridge cesiumReadyBridge = (CesiumReadyBridge) payload;
                final MapRecorderActivity activity = cesiumReadyBridge.activity;
                String TAG = "ContentValues";
                Log.d(TAG, "地图已加载完成，开始绘制轨迹:" + activity.startPoint.latitude() + " " + activity.startPoint.longitude());
                BoundsBuilder boundsBuilder = new BoundsBuilder(1);
                // Every trail point widens the bounds, so the camera goes to the centre of the
                // whole track's bounding box, not to its first point.
                for (int i = 0; i < activity.points.size(); i++) {
                    Point point = (Point) activity.points.get(i);
                    boundsBuilder.addPoint(new LatLng(point.latitude(), point.longitude()));
                }
                LatLng center = boundsBuilder.build().getCenter();
                String moveCamera = "moveCamera(" + center.a() + "," + center.b() + ",5000);";
                // Each script is sent as text with a null result callback, so nothing comes back
                // from the page.
                activity.webView.evaluateJavascript(moveCamera, null);
                String track = "addTrack([";
                // Each point is appended as a JavaScript object literal, longitude first, followed
                // by a comma, e.g. lon 116.3, lat 39.9 adds {lon:116.3, lat:39.9},.
                for (final Point p : (ArrayList<Point>) activity.points) {
                    track = StringHelpers.join(track, "{lon:").append(p.longitude()).append(", lat:").append(p.latitude()).append("},").toString();
                }
                track.substring(0, track.length() - 2);
                track = track.concat("]);");
                activity.webView.evaluateJavascript(track, null);
                // Marker files are read from the app's external imgTrail folder; video markers get
                // a JPEG written to the temporary folder instead.
                String imgTrailDir = activity.getExternalFilesDir("imgTrail").getAbsolutePath();
                String tempDir = MediaUtils.getImgTrailTempDir(activity.getApplicationContext());
                String path = null;
                // Each summary's mark is a file name under imgTrail, and path is rebuilt for every
                // marker.
                for (TrailSummary share : (ArrayList<TrailSummary>) activity.markers) {
                    path = StringHelpers.join(imgTrailDir, "/").append(share.mark).toString();
                    Bitmap s;
                    final String base64;
                    String addMarker;
                    // Video entries (name ending in .mp4) get a bitmap from
                    // MediaUtils.createWatermarkedBitmap, saved as a JPEG at quality 90 under the
                    // same name in the temporary folder, and that JPEG is what the page receives.
                    if (share.name.endsWith(".mp4")) {
                        s = MediaUtils.createWatermarkedBitmap(activity, path);
                        // Scales 24 by the bitmap's height-to-width ratio with integer division: a
                        // 1080x1920 bitmap gives 24 * 1920 / 1080 = 42.
                        final int h = 24 * s.getHeight() / s.getWidth();
                        path = StringHelpers.join(tempDir, "/").append(share.mark).toString();
                        if (path != null && !path.isEmpty()) {
                            File file = new File(path);
                            File dir = file.getParentFile();
                            // Writing goes ahead when there is no parent, the parent already
                            // exists, or mkdirs creates it.
                            if (dir == null || dir.exists() || dir.mkdirs()) {
                                FileOutputStream fos = null;
                                // Write errors are only logged; whenever the stream was opened,
                                // finally flushes and closes it.
                                try {
                                    fos = new FileOutputStream(file);
                                    s.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.flush();
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // The marker image travels to the page as base64 text inside the script
                        // string.
                        base64 = MapRecorderActivity.fileToBase64(new File(path));
                        // Marker positions pass through CoordConverter, while the track and the
                        // start and end flags use the raw point coordinates.
                        GeoPoint point = CoordConverter.toGeoPoint(share.latitude, share.longitude);
                        addMarker = W.o(h, "addImageMarker(24,", ",").append(point.latitude).append(",").append(point.longitude).append(",\"").append(base64).append("\");").toString();
                    } else {
                        // Photo entries are decoded only to read their size; the file's own bytes
                        // are what get sent.
                        s = BitmapFactory.decodeFile(path);
                        final int h = 24 * s.getHeight() / s.getWidth();
                        base64 = MapRecorderActivity.fileToBase64(new File(path));
                        GeoPoint point = CoordConverter.toGeoPoint(share.latitude, share.longitude);
                        addMarker = W.o(h, "addImageMarker(24,", ",").append(point.latitude).append(",").append(point.longitude).append(",\"").append(base64).append("\");").toString();
                    }
                    activity.webView.evaluateJavascript(addMarker, null);
                }
                try {
                    // The start and end flag images come from two raw resources and are placed at
                    // 30 by 30; an IOException while reading them is rethrown unchecked.
                    InputStream is = activity.getResources().openRawResource(2131231174);
                    InputStream is2 = activity.getResources().openRawResource(2131230908);
                    String startBase64 = MapRecorderActivity.streamToBase64(is);
                    String endBase64 = MapRecorderActivity.streamToBase64(is2);
                    final String addStartFlag = "addImageMarker(30,30," + activity.startPoint.latitude() + "," + activity.startPoint.longitude() + ",\"" + startBase64 + "\");";
                    activity.webView.evaluateJavascript(addStartFlag, null);
                    final String addEndFlag = "addImageMarker(30,30," + activity.endPoint.latitude() + "," + activity.endPoint.longitude() + ",\"" + endBase64 + "\");";
                    activity.webView.evaluateJavascript(addEndFlag, null);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // The start button is enabled only here, after every drawing script has been sent.
                activity.startButton.setEnabled(true);
                break;
            case 1:
                // The payload is the PlaybackTimerTask whose target is the recorder activity.
                PlaybackTimerTask task = (PlaybackTimerTask) payload;
                Log.d("ContentValues", "stopRecording ");
                final MapRecorderActivity kMapView = (MapRecorderActivity) task.target;
                // Same guard as the stop button, so stopCesiumRecording is sent at most once per
                // recording.
                if (kMapView.isRecording) {
                    kMapView.webView.post(new MapRecorderTask(kMapView, 0));
                    kMapView.isRecording = false;
                    kMapView.titleView.setText("正在合成视频...");
                }
                break;
            case 2:
                // The payload is a DetailHolder whose target must be the UploadActivity.
                DetailHolder holder = (DetailHolder) payload;
                final UploadActivity uploadActivity = ((UploadActivity) holder.target);
                uploadActivity.progressBar.setProgress(0);
                break;
            default:
                // Any other kind expects the TrailTShowActivity itself as its payload.
                final TrailTShowActivity trailActivity = (TrailTShowActivity) payload;
                Toast.makeText(trailActivity.getApplicationContext(), "所有图片下载完成！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
