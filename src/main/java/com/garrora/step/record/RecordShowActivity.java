/*
 * Shows one saved record on a MapLibre map with a panel of statistics. It lets the user switch
 * between raw and smoothed points, replay the track with a moving marker, follow the live
 * position, and write a smoothed track back to the "record" table. onCreate binds the views, hands
 * a MapReadyCallback to the map view, reads "record_id" and "fromRecord", and registers a
 * broadcast receiver and an EventBus subscriber that onDestroy unregisters. drawTrack is the
 * shared step: it chooses listPoint, rebuilds points, draws the line, fits the camera and
 * recomputes the statistics. Playback, saving and the area dialog then read what it left.
 */
package com.garrora.step.record;

import app.text.StrUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.callback.TrackReceiver;
import app.callback.PlaybackTimerTask;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.W;

import androidx.appcompat.app.AlertDialog;

import app.media.AppPreferences;
import app.media.MediaUtils;

import java.util.ArrayList;
import java.util.Timer;

import app.telemetry.CallbackHandler;

import org.greenrobot.eventbus.ThreadMode;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.Style;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;

import org.maplibre.android.camera.CameraUpdateFactory;

import app.records.RecordItem;

import app.exif.JsonUtils;

import app.trail.TrailPoint;

import app.geo.BoundsBuilder;

import app.dispatch.TaggedDelegate;

import app.map.LocationHandler;
import app.map.MapReadyCallback;

import app.stats.AreaAltitudeDialog;

import androidx.appcompat.widget.PopupMenu;


import event.BusMessage;

import app.db.RecordDao;

import app.geo.GeoUtils;

import app.records.ActionClickListener;
import app.records.ConfirmClickListener;
import app.records.GeoPoint;
import app.records.RecordInfo;

import com.garrora.step.R;

/**
 * One onClick handles every button by branching on the view id, so a new button needs both a
 * setOnClickListener(this) in onCreate and a branch there.
 */
public class RecordShowActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ContentValues";

    /**
     * Icon ids registered by addMovingMarker; the moving-point layer displays index 0, while index
     * 1 holds the second bitmap chosen there.
     */
    public static final String[] MOVING_MARKER_IDS = new String[] {"moving-icon0", "moving-icon1"};

    public ImageButton saveButton;
    public LocationManager locationManager;
    public TextView altitudeView;
    public TextView distanceView;
    public TextView durationView;
    public TextView paceView;
    public TextView caloriesView;
    public TextView remarkView;
    public TextView stepAvgView;
    public TextView cadenceView;
    public TextView eleGain;
    public TextView nameTextView;
    public TextView addressView;
    public ImageView mIVMenu;
    public AppPreferences prefs;
    /**
     * Set to this in onCreate and used as the Context for dialogs, toasts, popup menus and the
     * area dialog.
     */
    public RecordShowActivity activityContext;
    public MapLibreMap mapCamera;
    public Style mapInstance;
    public Timer playTimer;
    public GeoJsonSource movingPointSource;
    public RecordItem recordItem;
    /**
     * The list currently on screen: drawTrack points it at smoothedPoints or rawPoints without
     * copying, so saveRecord, the area dialog and the altitude sums all work on whichever list was
     * last drawn.
     */
    public ArrayList<TrailPoint> listPoint;
    public ArrayList<TrailPoint> rawPoints;
    public ArrayList<TrailPoint> smoothedPoints;
    public TrailPoint currentPoint;
    public ToggleButton playButton;
    public ToggleButton smoothView;
    public MapView mapView;
    public int recordId;
    public LineLayer objLayer;
    public boolean fromRecord = false;
    /**
     * Built from listPoint by drawTrack and empty until its first run, which is why a play press
     * before that returns at once.
     */
    public ArrayList<Point> points = new ArrayList<>();
    public final boolean enabled = true;
    public double zoom = 15;
    public final ArrayList<String> markers = new ArrayList<>();
    // Photo and video markers of the record (TrailSummary), in track order; playback pauses at each.
    public final ArrayList pendingMarkers = new ArrayList<>();
    // Playback at a marker: isRecording while paused there, isLoaded while its video plays.
    public boolean isLoaded = false;
    public boolean isRecording = false;

    //play
    public int playState = 0;
    /**
     * Milliseconds between playback ticks, set from the point count when playback starts.
     */
    public int interval = 0;
    public int dIndex = 0;
    public int userIndex = 0;
    public int frameCount = 0;
    public boolean flyTo = true;
    public boolean hasGPS = false;
    public boolean hasEdits = false;
    public AlertDialog markerDialog = null;
    public GeoPoint currPoint = null;
    public int trackIndex = 0;
    public int tickCount = 0;
    /**
     * Registered in onCreate for the "altitude_marker_refresh" action as not exported, and
     * unregistered in onDestroy.
     */
    public final TrackReceiver altitudeReceiver = new TrackReceiver(4, this);
    public boolean isEdit = false;
    /**
     * Distance of the smoothed track; drawTrack shows it when smoothing is on and saveRecord
     * writes it as the record's distance.
     */
    public double totalDistance = 0;
    public double maxAltitude = 0;
    public double minAltitude = 0;
    public double sumAltitude = 0;
    /**
     * Distance of the drawn list in the record's own unit; the distance view shows it divided by
     * 1000, and pace divides it by the record's duration.
     */
    public float distance = 0;
    public float pace = 0;
    public final ArrayList<String> markerNames = new ArrayList<>();
    /**
     * Null until the first drawTrack; later calls only swap the feature inside it, so the
     * "my-line-source" and "my-line-layer" ids are created once.
     */
    public GeoJsonSource lineSource = null;
    public AlertDialog nameDialog = null;
    public final CallbackHandler callbackHandler = new CallbackHandler(4);
    /**
     * Passed to every requestLocationUpdates call here and removed before a new request and in
     * onDestroy, so only one registration is active at a time.
     */
    public final LocationHandler locationListener = new LocationHandler(1, this);

    /**
     * Builds three ids from pointName ("point-source-", "marker-icon-", "point-layer-") and hands
     * mapInstance a one-feature GeoJsonSource at the point, the bitmap under the icon id, and a
     * SymbolLayer showing that icon with overlap allowed; a repeated pointName repeats all three
     * ids.
     */
    public final void addMarker(Bitmap bitmap, String pointName, Point objectPoint) {
        mapInstance.c(new GeoJsonSource("point-source-".concat(pointName), Feature.fromGeometry(Point.fromLngLat(objectPoint.longitude(), objectPoint.latitude()))));
        mapInstance.a(bitmap, "marker-icon-".concat(pointName));
        Layer backgroundLayer = new SymbolLayer("point-layer-".concat(pointName), "point-source-".concat(pointName));
        backgroundLayer.b(JsonUtils.iconImage("marker-icon-".concat(pointName)), JsonUtils.iconAllowOverlap());
        mapInstance.b(backgroundLayer);
    }

    // The layer id is the marker name itself; the name is remembered in markers.
    public final void addNamedMarker(Bitmap bitmap, String layerId, Point objectPoint) {
        mapInstance.c(new GeoJsonSource(StrUtil.concat("point-source-", layerId), Feature.fromGeometry(Point.fromLngLat(objectPoint.longitude(), objectPoint.latitude()))));
        mapInstance.a(bitmap, "marker-icon-" + layerId);
        Layer symbolLayer = new SymbolLayer(layerId, StrUtil.concat("point-source-", layerId));
        symbolLayer.b(JsonUtils.iconImage("marker-icon-" + layerId), JsonUtils.iconAllowOverlap());
        mapInstance.b(symbolLayer);
        markers.add(layerId);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.h(bundle);
    }

    /**
     * Uses either the smoothed list with totalDistance or the raw list with the parsed
     * recordItem.distance, then redraws the line, fits the camera to all points and refreshes
     * every statistic view. The list must hold at least one point, and recordItem.distance,
     * duration and stepCount must parse as numbers, or this throws.
     */
    public final void drawTrack(boolean smooth) {
        if (smooth) {
            listPoint = smoothedPoints;
            distance = (float) totalDistance;
        } else {
            listPoint = rawPoints;
            distance = Float.parseFloat(recordItem.distance);
        }
        points = GeoUtils.toPoints(listPoint);

        // Index 0 seeds the running max, min and climb start, which is why an empty list cannot be
        // drawn.
        double lastAlt = listPoint.get(0).altitude;
        double startAlt = lastAlt;
        boolean flag = false;
        maxAltitude = minAltitude = lastAlt;
        sumAltitude = 0;
        // sum up the height of every climbing stretch
        for (int i = 0; i < listPoint.size(); i++) {
            double altitude = listPoint.get(i).altitude;
            if (altitude > maxAltitude) maxAltitude = altitude;
            if (altitude < minAltitude) minAltitude = altitude;
            // Climb gain: a run of rising altitudes counts from its start to its last value, and a
            // point at or below the previous one closes the run and becomes the new start. For 10,
            // 12, 15, 13, 14 the run 10 to 15 adds 5 when 13 arrives, then 13 to 14 adds 1 after
            // the loop, so sumAltitude is 6.
            if (altitude > lastAlt) {
                flag = true;
            } else {
                if (flag) {
                    flag = false;
                    sumAltitude += (lastAlt - startAlt);
                }
                startAlt = altitude;
            }
            lastAlt = altitude;
        }
        // Adds a climb still rising at the last point; without this a track ending uphill would
        // lose its final stretch.
        if (flag) {
            sumAltitude += (lastAlt - startAlt);
        }
        Log.d(TAG, "deltaAlt:" + (maxAltitude - minAltitude));
        Log.d(TAG, "sumAlt:" + sumAltitude);
        // The first draw creates the source and a line layer styled with prefs.trailColor and
        // prefs.trailWidth; later draws, such as toggling smoothing, replace the feature on the
        // existing source.
        if (lineSource == null) {
            LineString lineString = LineString.fromLngLats(points);
            Feature feature = Feature.fromGeometry(lineString);
            lineSource = new GeoJsonSource("my-line-source", feature);
            mapInstance.c(lineSource);
            objLayer = new LineLayer("my-line-layer", "my-line-source");
            objLayer.b(
                    JsonUtils.lineColor(prefs.trailColor),
                    JsonUtils.lineWidth((float) prefs.trailWidth)
            );
            mapInstance.b(objLayer);
        } else {
            lineSource.a(Feature.fromGeometry(LineString.fromLngLats(points)));
        }
        BoundsBuilder builder = new BoundsBuilder(1);
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            builder.addPoint(new LatLng(p.latitude(), p.longitude()));
        }
        LatLngBounds bounds = builder.build();
        // Padding 0 fits the track edge to edge in the map view.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        mapCamera.a(update);
        // Float division, so a zero duration yields an infinite or NaN pace rather than an
        // exception.
        pace = distance / Float.parseFloat(recordItem.duration);
        int stepCount = Integer.parseInt(recordItem.stepCount);
        nameTextView.setText(recordItem.name);
        remarkView.setText(recordItem.date);

        distanceView.setText(String.format("%.2f", (float) distance / 1000));
        int seconds = (int) Float.parseFloat(recordItem.duration);
        // Hours, minutes and seconds from the truncated duration: 3725 seconds shows as 01:02:05.
        String txt_duration = String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60));
        durationView.setText(txt_duration);
        String txt_pace = String.format("%.2f", pace);
        eleGain.setText(String.format("%.1f", sumAltitude));
        // Time per 1000 distance units: distance 5000 over duration 1800 gives pace about 2.78 and
        // paceValue 360, shown from 360 / 60 = 6 and 360 % 60 = 0 with ' and " marks.
        int paceValue = (int) (1 / (pace / 1000));
        String txt_avg;
        // A zero pace is shown as 0 directly, since paceValue from 1 / 0 is infinity cast to
        // Integer.MAX_VALUE.
        if (Float.valueOf(0).equals(pace)) txt_avg = "0";
        else {
            if (paceValue >= 60) txt_avg = W.l(new StringBuilder().append(paceValue / 60).append("'"), (paceValue % 60), "\"");
            else txt_avg = W.h(paceValue, "0'", "\"");
        }
        paceView.setText(txt_avg);
        cadenceView.setText(recordItem.stepCount);
        // Distance per step with two decimals; 5000 over 6500 steps gives 0.77, and zero steps
        // show 0 instead of dividing.
        String txt_stepAvg = stepCount != 0 ? String.format("%.2f", distance / stepCount) : "0";
        stepAvgView.setText(txt_stepAvg);
        double mass = prefs.weight;
        // A weight of 0 in prefs is replaced by 75 so an unset weight still yields an estimate.
        mass = mass == 0 ? 75 : mass;
        // With mass 75, gain 6 and distance 5000, the climb part is 9.8 * 75 * 6 / 1046, about
        // 4.2, the flat part is 5000 * 75 / 1000 * 1.036 = 388.5, and the view shows 392.7.
        double climbEnergy = 9.8 * mass * sumAltitude / 1046;//登高
        double flatEnergy = distance * mass / 1000 * 1.036;//平路
        double totalE = flatEnergy + climbEnergy;//能耗
        String txt_calory = String.format("%.1f", totalE);
        caloriesView.setText(txt_calory);
        double altitudeTotal = 0.0;
        for (int i = 0; i < listPoint.size(); i++) {
            altitudeTotal += listPoint.get(i).altitude;
        }
        String avgAlt = String.format("%.2f", altitudeTotal / listPoint.size());
        // The address text uses author, cover and title only when all three are set, then remark
        // if set. onMessageEvent fills these fields later but does not touch addressView, so the
        // text changes on the next drawTrack.
        currentPoint = GeoUtils.findTrailPoint(recordItem.startPoint);
        String content = "";
        if (currentPoint.author != null && currentPoint.cover != null && currentPoint.title != null) {
            content += currentPoint.author + currentPoint.cover + currentPoint.title;
        }
        if (currentPoint.remark != null) content = StrUtil.builder(content).append(currentPoint.remark).toString();
        if (content != "") content = StrUtil.concat("地址:", content);
        addressView.setText(content);
    }

    /**
     * Asks whether to save the smoothed result; both buttons get a ConfirmClickListener carrying
     * the smooth flag, with 1 for the save button and 0 for the other. The back button passes true
     * and the menu button passes false.
     */
    public final void confirmSave(boolean smooth) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage("是否保存平滑处理结果？");
        builder.setPositiveButton("保存", new ConfirmClickListener(this, smooth, 1));
        builder.setNegativeButton("不保存", new ConfirmClickListener(this, smooth, 0));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            // Only a screen opened with "fromRecord" and holding unsaved smoothing asks before
            // closing; otherwise it closes at once.
            if (fromRecord && hasEdits) {
                confirmSave(true);
            } else this.finish();

        } else if (id == R.id.record_play) {
            // A new run starts only while playState is 0; in any other state the toggle just
            // updates flyTo.
            if (playState == 0) {
                if (points.isEmpty()) return;
                // The moving marker's source and layer are created on the first play and reused by
                // later runs.
                if (movingPointSource == null) {
                    addMovingMarker();
                }

                int size = points.size();
                if (size == 0) return;
                // Integer division spreads a run over about 5 seconds with a 30 ms floor: 100
                // points tick every 50 ms, while 400 points give 12, raised to 30, so that run
                // takes 12 s.
                interval = 5000 / size;
                if (interval < 30) interval = 30;
                Log.d(TAG, "total:" + (interval * size) + "  interval:" + interval);
                // Counters and the marker dialog are reset before the timer starts so each run
                // begins at the first point; the task runs immediately and then every interval
                // milliseconds.
                playState = 0;
                flyTo = true;
                dIndex = 0;
                userIndex = 0;
                markerDialog = null;
                tickCount = 0;
                playTimer = new Timer();
                playTimer.schedule(new PlaybackTimerTask(3, this), 0, interval);
            } else {
                flyTo = playButton.isChecked();
            }

        } else if (id == R.id.area) {
            //查看面积
            AreaAltitudeDialog dg = new AreaAltitudeDialog(activityContext, listPoint);
            dg.show();
        } else if (id == R.id.location) {
            // Any earlier registration is removed first so repeated presses do not stack
            // listeners. Network updates are requested every 3000 ms or 5 m, and GPS updates too
            // when that provider is on; without fine-location permission nothing is requested and
            // no prompt is shown.
            if (locationManager != null)
                locationManager.removeUpdates(locationListener);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 5, locationListener);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5, locationListener);
                }
            }
        } else if (id == R.id.tvTitle) {
            // The name dialog is built once and reused, so the same EditText reaches the
            // ActionClickListener on every showing.
            if (nameDialog != null) {
                nameDialog.show();
            } else {
                View layout = getLayoutInflater().inflate(R.layout.dlg_input_text, null);
                final EditText edit = (EditText) layout.findViewById(R.id.edTxt);
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setTitle(null);
                builder.setView(layout);
                builder.setPositiveButton("确定", new ActionClickListener(this, 0, edit));
                builder.setNegativeButton("取消", null);
                builder.setIcon(R.drawable.create3);
                AlertDialog dialog = builder.create();
                dialog.show();
                nameDialog = dialog;
            }
        } else if (id == R.id.record_menu) {
            // With unsaved smoothing still shown, the menu first asks whether to save.
            if (hasEdits && smoothView.isChecked()) {
                confirmSave(false);
            } else showMenu(mIVMenu);
        } else if (id == R.id.smooth) {
            // Toggling redraws with the chosen list; the save button is visible only while the
            // smoothed track is drawn.
            if (smoothView.isChecked()) {
                drawTrack(true);
                saveButton.setVisibility(View.VISIBLE);
            } else {
                drawTrack(false);
                saveButton.setVisibility(View.GONE);
            }
        } else if (id == R.id.saveButton) {
            // After saving, hasEdits is cleared and the save button and smoothing toggle are
            // hidden, so back and menu no longer ask.
            saveRecord();
            hasEdits = false;
            saveButton.setVisibility(View.GONE);
            smoothView.setVisibility(View.GONE);
            Toast.makeText(activityContext, "保存成功!", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.refresh) {
            // Opens the 3-D view for the same record with request code 1.
            Intent intent = new Intent(this, SamMapActivity.class);
            intent.putExtra("record_id", recordId);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Starts the moving marker at the first point and picks right-facing icons when the point from
     * W.f(1, ...) has a larger longitude than the first, left-facing ones otherwise.
     */
    public final void addMovingMarker() {
        ArrayList<Point> sourcePoints = points;

        Point point = sourcePoints.get(0);
        Point point1 = (Point) W.f(1, sourcePoints);

        movingPointSource = new GeoJsonSource("moving-point", Feature.fromGeometry(point));
        mapInstance.c(movingPointSource);

        Bitmap bitmap1;
        Bitmap bitmap2;
        if (point1.longitude() > point.longitude()) {
            bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_moving_right);
            bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_moving_ring);
        } else {
            bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_moving_left);
            bitmap2 = BitmapFactory.decodeResource(getResources(), 2131231199);
        }
        // Both icons are scaled to maxProgress / 10 in width.
        Bitmap scaledBitmap1 = MediaUtils.scaleBitmapToWidth(bitmap1, prefs.maxProgress / 10f);
        Bitmap bgBitmap2 = MediaUtils.scaleBitmapToWidth(bitmap2, prefs.maxProgress / 10f);
        mapInstance.a(scaledBitmap1, MOVING_MARKER_IDS[0]);
        mapInstance.a(bgBitmap2, MOVING_MARKER_IDS[1]);

        Layer symbolLayer = new SymbolLayer("moving-point-layer", "moving-point");
        // The layer shows only the first icon; the second stays registered under
        // MOVING_MARKER_IDS[1].
        symbolLayer.b(JsonUtils.iconImage(MOVING_MARKER_IDS[0]), JsonUtils.iconAllowOverlap());
        mapInstance.b(symbolLayer);
    }

    /**
     * path holds the encoded track and goes to "pathline", and endPoint goes to "endpoint"
     * ("sm" marks a smoothed track). Only the row whose id matches recordItem.recordId is
     * updated.
     */
    public final void saveRecord() {
        // Encodes whichever list drawTrack last selected, while distance always comes from
        // totalDistance; recordItem changes in memory before the database write.
        recordItem.path = GeoUtils.encodePath(listPoint, false);
        recordItem.distance = totalDistance + "";
        recordItem.endPoint = "sm";
        RecordDao dao = new RecordDao(getApplicationContext(), 21);
        dao.open();
        String[] whereArgs = new String[1];
        int id = recordItem.recordId;
        ContentValues values = new ContentValues();
        values.put("pathline", recordItem.path);
        values.put("distance", recordItem.distance);
        values.put("endpoint", recordItem.endPoint);
        whereArgs[0] = String.valueOf(id);
        // The record id is bound as a string argument to "id=?"; the returned row count is not
        // read.
        dao.database.update("record", values, "id=?", whereArgs);
        dao.close();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492907);
        activityContext = this;
        prefs = AppPreferences.getInstance(this);
        mapView = findViewById(2131296617);
        mapView.e(bundle);
        mapView.a(new MapReadyCallback(1, this));
        new Handler(Looper.getMainLooper());
        altitudeView = findViewById(2131296881);
        distanceView = findViewById(2131296948);
        durationView = findViewById(2131296953);
        paceView = findViewById(2131296986);
        caloriesView = findViewById(2131296929);
        remarkView = findViewById(2131296946);
        addressView = findViewById(2131296920);
        saveButton = findViewById(R.id.saveButton);
        smoothView = findViewById(R.id.smooth);
        smoothView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
        playButton = findViewById(R.id.record_play);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stepAvgView = findViewById(2131296994);
        cadenceView = findViewById(2131296993);
        eleGain = findViewById(2131296927);
        nameTextView = findViewById(R.id.tvTitle);
        mIVMenu = findViewById(R.id.record_menu);
        nameTextView.setOnClickListener(this);
        mIVMenu.setOnClickListener(this);
        findViewById(R.id.location).setOnClickListener(this);
        findViewById(R.id.area).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            recordId = intent.getIntExtra("record_id", -1);
            fromRecord = intent.getBooleanExtra("fromRecord", false);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("altitude_marker_refresh");
        ContextCompat.registerReceiver(this, altitudeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        EventBus.getDefault().register(this);
    }

    /**
     * Releases what onCreate and the play and location buttons set up: EventBus, the receiver, the
     * map view, the playback timer and location updates.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(altitudeReceiver);
        if (mapView != null) {
            mapView.f();
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        mapView.g();
    }

    /**
     * Runs on the main thread. A "trailAddress" message copies name, startTime, endTime and note
     * of its RecordInfo into currentPoint's author, cover, title and remark, so drawTrack must
     * have set currentPoint first; "MSG_LOCATION_SINGLE_REFRESH" is accepted and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage busMessage) {
        String message = busMessage.type;
        if ("trailAddress".equals(message)) {
            RecordInfo address = (RecordInfo) busMessage.data;
            currentPoint.author = address.name;
            currentPoint.cover = address.startTime;
            currentPoint.title = address.endTime;
            currentPoint.remark = address.note;
            Log.d(TAG, "------- address:" + currentPoint.remark);
        } else if ("MSG_LOCATION_SINGLE_REFRESH".equals(message)) {
        }
    }

    /**
     * The map view's MapRenderer, when present, is paused before the activity's own pause and
     * resumed after its resume.
     */
    @Override
    public final void onPause() {
        MapRenderer renderer = mapView.C;
        if (renderer != null) {
            renderer.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        MapRenderer renderer = mapView.C;
        if (renderer != null) {
            renderer.onResume();
        }
    }

    /**
     * Popup built from menu_poimenu; its item clicks go to a TaggedDelegate bound to this
     * activity.
     */
    public void showMenu(View view) {
        PopupMenu fabMenu = new PopupMenu(activityContext, view);
        fabMenu.inflate(R.menu.menu_poimenu);
        fabMenu.show();
        fabMenu.setOnMenuItemClickListener(new TaggedDelegate(26, this));
    }
}
