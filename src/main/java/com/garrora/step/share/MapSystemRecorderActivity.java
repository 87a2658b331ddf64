/*
 * Replays a record's route on a MapLibre map while the screen is recorded. The capture-permission
 * result leads to startRecording, which starts RecorderService with the map's on-screen rectangle
 * and schedules a PlaybackTimerTask whose period depends on the route length. The Stop button
 * cancels that timer and stops the service. A MSG_VIDEO_BUILD event then crops the recording into
 * a temp file and hands it to a VideoComposeTask thread, in a mode chosen by the static
 * cutSegments list. updateRoute and the marker helpers add sources and layers to mapStyle, so they
 * need a loaded style.
 */
package com.garrora.step.share;

import app.strings.StringHelpers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.callback.PlaybackTimerTask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;
import app.media.MediaUtils;
import app.geo.BoundsBuilder;
import app.map.MapReadyCallback;
import app.widget.ClickActionListener;
import app.exif.JsonUtils;
import app.share.VideoComposeTask;


import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;

import event.BusMessage;

import app.recorder.RecorderService;

import java.util.ArrayList;
import java.util.Timer;

import org.greenrobot.eventbus.ThreadMode;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.Style;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.maps.AttributionDialogManager;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView.AttributionClickListener;
import org.maplibre.android.net.ConnectivityReceiver;
import org.maplibre.android.storage.FileSource;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;

import app.records.GeoPoint;
import app.records.RecordItem;

import app.geo.GeoUtils;

/**
 * Plays a stored route on the map while RecorderService records the screen, then crops the
 * recorded video once MSG_VIDEO_BUILD arrives on the event bus.
 */
public class MapSystemRecorderActivity extends AppCompatActivity {
    private static final String TAG = "ContentValues";
    public Button startButton;
    public Button stopButton;
    public MapView mapView;

    /**
     * Filled by updateRoute with the Point list converted from the active record points.
     * startRecording places the moving marker at its first element and sizes the timer period from
     * its length.
     */
    public ArrayList routePoints = new ArrayList<>();
    public final ArrayList markerIds = new ArrayList();
    public final ArrayList pendingMarkers = new ArrayList();
    public ArrayList activePoints;
    public ArrayList normalPoints;
    public ArrayList smoothedPoints;
    public LineLayer routeLayer;
    public GeoJsonSource routeSource = null;
    public final Handler mainHandler = new Handler();
    public int frameIndex = 0;
    public int frameInterval = 0;
    public int captureCount = 0;
    public int skipCount = 0;
    public int retryCount = 0;
    public boolean firstFrame = true;
    public boolean isStopping = false;
    public boolean isRunning = false;
    public Dialog imageDialog = null;
    public GeoPoint markerPoint = null;
    public long startTimeMillis = 0;
    public long lastUpdateMillis = 0;
    public GeoJsonSource movingPointSource;
    public LinearLayout bottomBar;
    public TextView statusText;

    public MapSystemRecorderActivity self;
    public int recordId;
    public AppPreferences prefs;
    public RecordItem record;

    /**
     * Static, so it is shared by every instance of this activity. startRecording clears it before
     * each playback, and whether it is empty when MSG_VIDEO_BUILD arrives picks the
     * VideoComposeTask mode and whether a result text is shown.
     */
    public static final ArrayList cutSegments = new ArrayList<>();
    public MapLibreMap mapCameraController;
    public Style mapStyle;
    /**
     * 录屏
     */
    public MediaProjectionManager mediaProjectionManager;
    /**
     * Only compared in onActivityResult; a result with any other request code goes to super and is
     * otherwise ignored.
     */
    private static final int REQUEST_CODE_CAPTURE_PERMISSION = 2001;
    /**
     * Null until startRecording schedules playback, which is why the Stop handler checks it before
     * cancelling.
     */
    public Timer frameTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_native);
        self = this;
        prefs = AppPreferences.getInstance(this);

        // Defaults to -1 when the launching Intent carries no record_id extra.
        recordId = getIntent().getIntExtra("record_id", -1);
        mapView = findViewById(R.id.mapView);
        startButton = findViewById(R.id.start_button);
        stopButton = findViewById(R.id.stop_button);
        bottomBar = findViewById(R.id.bottom_bar);
        statusText = findViewById(R.id.status_text);
        mapView.e(savedInstanceState);
        mapView.a(new MapReadyCallback(2, this));

        mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        startButton.setOnClickListener(new ClickActionListener(5, this));
        // Stop ends the playback and the screen recording; RecorderService then posts
        // MSG_VIDEO_BUILD with the recorded file.
        stopButton.setOnClickListener(v -> {
            if (frameTimer != null) {
                frameTimer.cancel();
            }
            statusText.setText("正在合成视频...");
            stopService(new Intent(this, RecorderService.class));
        });
        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (mapView.C != null) {
            mapView.C.onResume();
        }
    }

    @Override
    public final void onPause() {
        if (mapView.C != null) {
            mapView.C.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // 启动地图：网络监听、文件源与渲染器
        MapView view = mapView;
        // The FileSource activation in this block is paired with the deactivation in onStop behind
        // the same check, so the two blocks must be changed together to stay balanced.
        if (!view.M) {
            ConnectivityReceiver receiver = ConnectivityReceiver.a(view.getContext());
            if (receiver.c == 0) {
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                receiver.b.registerReceiver(receiver, filter);
            }
            receiver.c++;
            FileSource.b(view.getContext()).activate();
            view.M = true;
        }
        MapLibreMap mapInstance = view.y;
        if (mapInstance != null) {
            mapInstance.m = true;
        }
        MapRenderer renderer = view.C;
        if (renderer != null) {
            renderer.onStart();
        }
    }

    @Override
    public final void onStop() {
        // 停止地图：关闭对话框、渲染器、网络监听与文件源
        MapView view = mapView;
        // The map releases its network listener and file source before super.onStop runs. Any
        // change to the activation block in onStart needs the matching change here.
        AttributionClickListener attributionListener = view.A;
        if (attributionListener != null) {
            AttributionDialogManager dialogManager = attributionListener.v;
            Dialog dialog = dialogManager.x;
            if (dialog != null && dialog.isShowing()) {
                dialogManager.x.dismiss();
            }
        }
        if (view.y != null) {
            view.J.a();
            MapLibreMap mapInstance = view.y;
            mapInstance.m = false;
        }
        MapRenderer renderer = view.C;
        if (renderer != null) {
            renderer.onStop();
        }
        if (view.M) {
            ConnectivityReceiver receiver = ConnectivityReceiver.a(view.getContext());
            if (--receiver.c == 0) {
                receiver.b.unregisterReceiver(ConnectivityReceiver.e);
            }
            FileSource.b(view.getContext()).deactivate();
            view.M = false;
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        mapView.f();
        super.onDestroy();
        // Unregistering here stops MSG_VIDEO_BUILD delivery to a destroyed activity. Registration
        // happens once in onCreate, so each create and destroy pair stays balanced.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage messageEvent) {
        // Runs on the main thread, so the tokenizing and the Config.a call below hold the UI until
        // they return. messageEvent.data must be a String path, or the cast throws.
        if ("MSG_VIDEO_BUILD".equals(messageEvent.type)) {
            String fileUri = (String) messageEvent.data;
            statusText.setText("正在剪辑视频...");
            // Each build writes a new .mp4 inside the trail temp directory, named by the current
            // time in milliseconds.
            String targetPath = MediaUtils.getImgTrailTempDir(getApplicationContext()) + "/" + System.currentTimeMillis() + ".mp4";
            // Crop height is the map height minus the bottom bar and a fixed 108 pixels. For
            // example, an 1800 px map with a 200 px bar gives 1492.
            int y = mapView.getHeight() - bottomBar.getHeight() - 108;
            // The crop filter keeps the full input width and y rows, starting at x 0 and y 100.
            // With y at 1492, rows 100 to 1591 of the recording are kept.
            String cmd = String.format("-i %s -vf crop=iw:%d:0:%d %s", fileUri, y, 100, targetPath);
            int mode = FFmpeg.available;
            // 拆分命令参数（引号内的空格不拆分）
            ArrayList<String> args = new ArrayList<>();
            // Splits cmd into arguments on spaces outside quotes, and drops the quote characters
            // themselves. For example, -i "a b.mp4" out.mp4 yields three tokens: -i, a b.mp4 and
            // out.mp4.
            StringBuilder current = new StringBuilder();
            boolean inSingleQuote = false;
            boolean inDoubleQuote = false;
            // Runs of spaces produce no empty tokens, because a token is only emitted when current
            // is non-empty. For the same reason, a bare pair of quotes adds nothing.
            for (int index = 0; index < cmd.length(); index++) {
                Character previous;
                if (index > 0) {
                    previous = cmd.charAt(index - 1);
                } else {
                    previous = null;
                }
                char ch = cmd.charAt(index);
                if (ch == ' ') {
                    if (!inSingleQuote && !inDoubleQuote) {
                        if (current.length() > 0) {
                            args.add(current.toString());
                            current = new StringBuilder();
                        }
                    } else {
                        current.append(ch);
                    }
                } else if (ch == '\'' && (previous == null || previous.charValue() != '\\')) {
                    if (inSingleQuote) {
                        inSingleQuote = false;
                    } else if (inDoubleQuote) {
                        current.append(ch);
                    } else {
                        inSingleQuote = true;
                    }
                } else if (ch == '"' && (previous == null || previous.charValue() != '\\')) {
                    if (inDoubleQuote) {
                        inDoubleQuote = false;
                    } else if (inSingleQuote) {
                        current.append(ch);
                    } else {
                        inDoubleQuote = true;
                    }
                } else {
                    current.append(ch);
                }
            }
            // The last token has no trailing space to flush it, so it is added here.
            if (current.length() > 0) {
                args.add(current.toString());
            }
            // The tokens go to Config.a as an array. Its int result is read only in the branch
            // below, where 0 selects the success text.
            int cropResult = Config.a(args.toArray(new String[0]));
            StringHelpers.logConcat("onDestroy cut:", targetPath, TAG);

            // 导出文件
            if (cutSegments.isEmpty()) {
                // With no cut segments, mode 1 is used and the status text reports the crop result
                // at once. Otherwise mode 0 runs and the status text stays as set above.
                new Thread(new VideoComposeTask(this, targetPath, 1)).start();
                statusText.setText(cropResult == 0 ? "视频导出成功!" : "视频导出失败!");
            } else {
                new Thread(new VideoComposeTask(this, targetPath, 0)).start();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAPTURE_PERMISSION) {
            // Recording starts only when the capture permission was granted and the result carries
            // data. Both values are forwarded to RecorderService.
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // The one-second pause runs on the main thread before the status text is shown
                    // and recording starts. An interrupt is rethrown as a RuntimeException.
                    Thread.sleep(1000);
                    statusText.setVisibility(View.VISIBLE);
                    startRecording(data, resultCode);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    // 添加点位
    public final void addPointLayer(Bitmap bitmap, String markerId, Point point) {
        // The source, icon and layer ids all derive from markerId, so each marker needs a distinct
        // id. Here the layer id gets a point-layer- prefix.
        GeoJsonSource source = new GeoJsonSource("point-source-" + markerId, Feature.fromGeometry(Point.fromLngLat(point.longitude(), point.latitude())));
        mapStyle.c(source);

        mapStyle.a(bitmap, "marker-icon-" + markerId);

        Layer circleLayer = new SymbolLayer("point-layer-" + markerId, "point-source-" + markerId);
        circleLayer.b(JsonUtils.iconImage("marker-icon-" + markerId), JsonUtils.iconAllowOverlap());
        mapStyle.b(circleLayer);
    }

    // 添加点位
    public final void addPointMarker(Bitmap bitmap, String markerId, Point point) {
        GeoJsonSource source = new GeoJsonSource("point-source-" + markerId, Feature.fromGeometry(Point.fromLngLat(point.longitude(), point.latitude())));
        mapStyle.c(source);

        mapStyle.a(bitmap, "marker-icon-" + markerId);

        // Unlike addPointLayer, the layer id is markerId itself, and the id is appended to
        // markerIds, so the stored ids equal the layer ids.
        Layer circleLayer = new SymbolLayer(markerId, "point-source-" + markerId);
        circleLayer.b(JsonUtils.iconImage("marker-icon-" + markerId), JsonUtils.iconAllowOverlap());
        mapStyle.b(circleLayer);
        markerIds.add(markerId);
    }

    // 更新路线
    public final void updateRoute(boolean useSmoothed) {
        // true draws smoothedPoints and false draws normalPoints. The chosen list becomes
        // activePoints and is converted into routePoints.
        if (useSmoothed) {
            activePoints = smoothedPoints;
        } else {
            activePoints = normalPoints;
            Float.parseFloat(record.distance);
        }
        routePoints = GeoUtils.toPoints(activePoints);
        ArrayList pl = routePoints;
        // The line source and layer are created on the first call and reused afterwards. Later
        // calls only replace the source's feature, so no second my-line-source is added.
        if (this.routeSource == null) {
            Feature feature = Feature.fromGeometry(LineString.fromLngLats(pl));
            this.routeSource = new GeoJsonSource("my-line-source", feature);
            this.mapStyle.c(this.routeSource);
            this.routeLayer = new LineLayer("my-line-layer", "my-line-source");
            this.routeLayer.b(JsonUtils.lineColor(prefs.trailColor), JsonUtils.lineWidth((float) prefs.trailWidth));
            this.mapStyle.b(this.routeLayer);
        } else {
            this.routeSource.a(Feature.fromGeometry(LineString.fromLngLats(pl)));
        }
        // The bounds cover every route point, and the camera is then fitted to them with no
        // padding.
        BoundsBuilder boundsBuilder = new BoundsBuilder(1);

        for (int i = 0; i < routePoints.size(); ++i) {
            Point point = (Point) routePoints.get(i);
            LatLng latLngPoint = new LatLng(point.latitude(), point.longitude());
            boundsBuilder.addPoint(latLngPoint);
        }
        LatLngBounds bounds = boundsBuilder.build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        mapCameraController.a(cameraUpdate);
    }

    // 播放轨迹
    public final void startRecording(Intent data, int resultCode) {
        // Computes the map's on-screen rectangle so RecorderService receives the area to record.
        // For a map at (0, 200) sized 1080x1600, the extras are left 0, top 200, width 1080 and
        // height 1600.
        Rect rect = new Rect();
        int[] location = new int[2];
        mapView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        rect.left = x;
        rect.top = y;
        rect.right = x + mapView.getWidth();
        rect.bottom = y + mapView.getHeight();
        Log.d(TAG, "EXTRA_RECT_WIDTH:" + rect.width() + " " + rect.height() + " l:" + rect.left + " t:" + rect.top + "  bottom:" + bottomBar.getHeight());
        // 启动前台服务
        Intent serviceIntent = new Intent(this, RecorderService.class);
        serviceIntent.putExtra("resultCode", resultCode);
        serviceIntent.putExtra("data", data);
        serviceIntent.putExtra("rectLeft", rect.left);
        serviceIntent.putExtra("rectTop", rect.top);
        serviceIntent.putExtra("rectWidth", rect.width());
        serviceIntent.putExtra("rectHeight", rect.height());
        serviceIntent.putExtra("EXTRA_BOTTOM", bottomBar.getHeight());
        startForegroundService(serviceIntent);

        // startTimeMillis is set even when the route is empty. In that case no marker or timer is
        // created and only the service runs.
        startTimeMillis = System.currentTimeMillis();
        if (!routePoints.isEmpty()) {
            // 自定义标注点
            if (movingPointSource == null) {
                // The moving marker's source, icon and layer are added at most once per activity,
                // and later recordings reuse them. The marker starts at the first route point.
                Point point = (Point) routePoints.get(0);
                this.movingPointSource = new GeoJsonSource("moving-point", Feature.fromGeometry(point));
                this.mapStyle.c(this.movingPointSource);
                Bitmap markerIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.marker);
                this.mapStyle.a(markerIcon, "moving-icon");
                Layer movingPointLayer = new SymbolLayer("moving-point-layer", "moving-point");
                movingPointLayer.b(JsonUtils.iconImage("moving-icon"), JsonUtils.iconAllowOverlap());
                this.mapStyle.b(movingPointLayer);
            }
            int size = routePoints.size();
            if (size != 0) {
                // Playback aims at about 5000 ms in total. For example, 100 points give a 50 ms
                // period, while 400 points give 12 ms, which is raised to the 30 ms floor, so that
                // replay lasts 12000 ms.
                frameInterval = 5000 / size;
                if (frameInterval < 30) {
                    frameInterval = 30;
                }
                Log.d(TAG, "total:" + (size * frameInterval) + "  interval:" + frameInterval);
                // 重置
                frameIndex = 0;
                // State is reset before the timer starts, so a second recording in the same
                // activity begins from index 0 with cleared counters and segments.
                firstFrame = true;
                captureCount = 0;
                skipCount = 0;
                imageDialog = null;
                cutSegments.clear();

                frameTimer = new Timer();
                // The first run is immediate, and each later run follows the previous one by
                // frameInterval ms. The runs execute on the Timer's own thread, not the main
                // thread.
                frameTimer.schedule(new PlaybackTimerTask(6, this), 0, frameInterval);
            }
        }

    }

}
