/*
 * Finishes map setup for four screens once the map is ready, with kind choosing the screen: the
 * live recording fragment, the saved-record viewer, the recorder activity and the trail viewer.
 * Each branch applies the same base map configuration and stores the map on its target, then loads
 * what that screen shows. Kind 0 restores a buffered recording from two local databases, kinds 1
 * and 2 draw a stored record's track and photo markers, and the last kind loads or downloads a
 * trail's trace file. Kinds 0, 1 and the last also register a MapListener for marker taps and a
 * CameraIdleZoomListener.
 */
package app.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.W;

import app.callback.ActionRunnable;
import app.callback.PlaybackTimerTask;
import app.callback.SwitchHolder;
import androidx.appcompat.app.AlertDialog;
import org.maplibre.android.camera.CameraUpdateFactory;
import app.coord.CoordConverter;
import app.db.RecordDao;
import app.download.DownloadCallback;
import event.BusMessage;
import app.geo.GeoUtils;
import okhttp3.Request;
import com.google.gson.Gson;
import app.media.MediaUtils;
import app.records.GeoPoint;
import app.records.LocationFilter;
import app.records.RecordInfo;
import okhttp3.OkHttpClient;
import app.trail.Trail;
import app.trail.TrailPoint;
import app.trail.TrailSummary;
import app.util.PathUtils;

import com.garrora.step.LocationService;
import com.garrora.step.R;
import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.share.MapSystemRecorderActivity;
import com.garrora.step.trail.TrailTShowActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.geojson.Point;

public final class MapReadyCallback implements OnMapReadyCallback {
    /**
     * Picks the branch of onMapReady; target must be an instance of the class that branch casts
     * to, otherwise the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public MapReadyCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Every branch stores the map on its target before anything else reads it; in kinds 0, 1 and
     * the last the camera-idle listener is added through that stored field, and only when the
     * field is non-null.
     */
    public final void onMapReady(MapLibreMap s_2Var) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                TrailRecordFragment trailRecordFragment = (TrailRecordFragment) target;
                trailRecordFragment.getClass();
                s_2Var.b.d(false);
                s_2Var.b.f(false);
                GeoUtils.configureMap(s_2Var);
                trailRecordFragment.mapController = s_2Var;
                trailRecordFragment.mapStyle = s_2Var.c();
                // The kind 0 tap listener searches fragment.photos and opens files from the
                // imgTrailTemp directory, so it sees the list that the restore step below may
                // replace.
                MapListener mapListener = new MapListener(trailRecordFragment, s_2Var, 0);
                ((MapView) s_2Var.f.a).J.f.add(mapListener);
                MapLibreMap s_2Var2 = trailRecordFragment.mapController;
                if (s_2Var2 != null) {
                    CameraIdleZoomListener cVar = new CameraIdleZoomListener(1, trailRecordFragment);
                    s_2Var2.e.g.add(cVar);
                }
                // The camera starts centred on the fragment's current stepData position at its
                // saved zoomLevel, before any track is loaded.
                LatLng latLng = new LatLng(trailRecordFragment.stepData.latitude, trailRecordFragment.stepData.longitude);
                double d = trailRecordFragment.zoomLevel;
                s_2Var.d(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, d, -1.0d, -1.0d, null)));
                Log.d("ContentValues", "地图加载完成:");
                // photoStore.secondary holds the buffered photo rows of an unfinished recording,
                // in a table named recording read in date order. Each row becomes a TrailSummary,
                // and its mini column goes into mark, the thumbnail file name used when markers
                // are re-added.
                SwitchHolder switchHolder = trailRecordFragment.photoStore;
                switchHolder.getClass();
                ArrayList arrayList = new ArrayList();
                Cursor rawQuery = ((SQLiteDatabase) switchHolder.secondary).rawQuery("SELECT * FROM recording order by date", null);
                while (rawQuery.moveToNext()) {
                    TrailSummary trailSummary = new TrailSummary();
                    long j = rawQuery.getLong(rawQuery.getColumnIndex("date"));
                    double d2 = rawQuery.getDouble(rawQuery.getColumnIndex("latitude"));
                    double d3 = rawQuery.getDouble(rawQuery.getColumnIndex("longitude"));
                    double d4 = rawQuery.getDouble(rawQuery.getColumnIndex("altitude"));
                    String string = rawQuery.getString(rawQuery.getColumnIndex("name"));
                    String string2 = rawQuery.getString(rawQuery.getColumnIndex("mini"));
                    trailSummary.time = j;
                    trailSummary.latitude = d2;
                    trailSummary.longitude = d3;
                    trailSummary.altitude = d4;
                    trailSummary.name = string;
                    trailSummary.mark = string2;
                    arrayList.add(trailSummary);
                }
                rawQuery.close();
                // recordDb.database has its own table, also named recording, holding the buffered
                // GPS fixes; the bearing column is stored in the heading field.
                // RecordDialogListener kinds 3, 4 and 5 clear both tables together.
                RecordDao recordDao = trailRecordFragment.recordDb;
                recordDao.getClass();
                ArrayList arrayList2 = new ArrayList();
                Cursor rawQuery2 = ((SQLiteDatabase) recordDao.database).rawQuery("SELECT * FROM recording order by date", null);
                while (rawQuery2.moveToNext()) {
                    TrailPoint trailPoint = new TrailPoint();
                    long j2 = rawQuery2.getLong(rawQuery2.getColumnIndex("date"));
                    double d5 = rawQuery2.getDouble(rawQuery2.getColumnIndex("latitude"));
                    double d6 = rawQuery2.getDouble(rawQuery2.getColumnIndex("longitude"));
                    double d7 = rawQuery2.getDouble(rawQuery2.getColumnIndex("altitude"));
                    float f = rawQuery2.getFloat(rawQuery2.getColumnIndex("speed"));
                    float f2 = rawQuery2.getFloat(rawQuery2.getColumnIndex("accuracy"));
                    float f3 = rawQuery2.getFloat(rawQuery2.getColumnIndex("bearing"));
                    trailPoint.timestamp = j2;
                    trailPoint.latitude = d5;
                    trailPoint.longitude = d6;
                    trailPoint.altitude = d7;
                    trailPoint.speed = f;
                    trailPoint.accuracy = f2;
                    trailPoint.heading = f3;
                    arrayList2.add(trailPoint);
                }
                rawQuery2.close();
                // With no buffered fixes nothing is restored and no dialog appears; any photo rows
                // stay in their table and fragment.photos keeps its previous list.
                if (!arrayList2.isEmpty()) {
                    trailRecordFragment.locations = arrayList2;
                    ArrayList arrayList3 = new ArrayList();
                    for (int i = 0; i < arrayList2.size(); i++) {
                        TrailPoint trailPoint2 = (TrailPoint) arrayList2.get(i);
                        // GeoJSON points take longitude first, the reverse of LatLng.
                        arrayList3.add(Point.fromLngLat(trailPoint2.longitude, trailPoint2.latitude));
                    }
                    trailRecordFragment.pathPoints = arrayList3;
                    trailRecordFragment.totalDistance = GeoUtils.calculateTotalDistance(trailRecordFragment.locations);
                    // startTime is the first fix's time, and the restored duration below is
                    // measured from it.
                    trailRecordFragment.startTime = ((TrailPoint) trailRecordFragment.locations.get(0)).timestamp;
                    // stepOffset comes from the recordStepStart preference, 0 when absent; the
                    // steps shown are syncCount minus it, so syncCount 5200 with offset 4000 shows
                    // 1200.
                    trailRecordFragment.stepOffset = trailRecordFragment.prefs.getInt("recordStepStart", 0);
                    Gson jsonHelper = new Gson();
                    // An empty addressRecord string leaves correction as it was; a non-empty one
                    // must be valid RecordInfo JSON or Gson throws.
                    String string3 = trailRecordFragment.prefs.getString("addressRecord", "");
                    if (!string3.isEmpty()) {
                        trailRecordFragment.correction = (RecordInfo) jsonHelper.fromJson(string3, RecordInfo.class);
                    }
                    if (!arrayList.isEmpty()) {
                        trailRecordFragment.photos = arrayList;
                    }
                    // Resume the unfinished recording if its last point is less than ten minutes old
                    if (System.currentTimeMillis() - ((TrailPoint) W.f(1, arrayList2)).timestamp < 600000L) {
                        int i2 = trailRecordFragment.stepData.syncCount - trailRecordFragment.stepOffset;
                        // Elapsed recording time in whole seconds, truncated by the long division:
                        // a span of 125,900 ms gives 125.
                        int timestamp = (int) ((((TrailPoint) W.f(1, trailRecordFragment.locations)).timestamp - trailRecordFragment.startTime) / 1000L);
                        trailRecordFragment.updateRecordButton(true);
                        trailRecordFragment.cameraButton.setVisibility(View.VISIBLE);
                        trailRecordFragment.stepsText.setText(String.valueOf(i2));
                        trailRecordFragment.durationText.setText(MediaUtils.formatDuration(timestamp));
                        trailRecordFragment.distanceText.setText(MediaUtils.formatDistance((float) trailRecordFragment.totalDistance));
                        // From here the fragment is in recording mode again: the flag, a fresh
                        // LocationFilter and a new timer, which RecordDialogListener kind 5 later
                        // cancels through the timer field.
                        trailRecordFragment.recording = true;
                        trailRecordFragment.locationFilter = new LocationFilter();
                        PlaybackTimerTask playbackTimerTask = new PlaybackTimerTask(2, trailRecordFragment);
                        Timer timer = new Timer();
                        trailRecordFragment.timer = timer;
                        // The first tick comes after one second, then one every second.
                        timer.schedule(playbackTimerTask, 1000L, 1000L);
                        // Photo markers are rebuilt from the restored list: the thumbnail is
                        // imgTrailTemp plus mark, a .mp4 entry gets the watermarked bitmap and any
                        // other entry is decoded directly.
                        for (int i3 = 0; i3 < trailRecordFragment.photos.size(); i3++) {
                            TrailSummary trailSummary2 = (TrailSummary) trailRecordFragment.photos.get(i3);
                            String thumbnailPath = trailRecordFragment.requireContext().getExternalFilesDir("imgTrailTemp").getAbsolutePath() + "/" + trailSummary2.mark;
                            trailRecordFragment.addPhotoMarker(trailSummary2, trailSummary2.name.endsWith(".mp4") ? MediaUtils.createWatermarkedBitmap(trailRecordFragment.requireContext(), thumbnailPath) : BitmapFactory.decodeFile(thumbnailPath));
                        }
                        // The step sensor start is requested over the event bus and
                        // LocationService is started as a foreground service; the return that
                        // follows skips the save dialog.
                        EventBus.getDefault().post(new BusMessage("MSG_initStepSensor", null));
                        trailRecordFragment.requireContext().startForegroundService(new Intent(trailRecordFragment.getContext(), LocationService.class));
                        Toast.makeText(trailRecordFragment.getContext(), "未完成的轨迹记录已恢复!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For an older buffer the user decides: the save button runs
                    // RecordDialogListener kind 4, which saves and then clears both tables, and
                    // the other runs kind 3, which only clears them.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(trailRecordFragment.requireContext());
                    alertBuilder.setTitle("未保存的徒步记录");
                    alertBuilder.setMessage("记录已经过去超过10分钟，是否保存?");
                    // The title asks about an unsaved hike record, and the message says more than
                    // ten minutes have passed and asks whether to save it.
                    alertBuilder.setPositiveButton("保存", new RecordDialogListener(trailRecordFragment, 4));
                    alertBuilder.setNegativeButton("不保存", new RecordDialogListener(trailRecordFragment, 3));
                    alertBuilder.create().show();
                }
                return;
            }
            // The saved-record viewer loads one record by recordId and draws its track, start and
            // end icons and photo markers; taps go to MapListener kind 1 and camera idle to
            // CameraIdleZoomListener kind 2.
            case 1: {
                RecordShowActivity recordShowActivity = (RecordShowActivity) target;
                s_2Var.b.d(false);
                s_2Var.b.f(false);
                GeoUtils.configureMap(s_2Var);
                recordShowActivity.mapCamera = s_2Var;
                recordShowActivity.mapInstance = s_2Var.c();
                MapListener mapListener = new MapListener(recordShowActivity, s_2Var, 1);
                ((MapView) s_2Var.f.a).J.f.add(mapListener);
                MapLibreMap s_2Var2 = recordShowActivity.mapCamera;
                if (s_2Var2 != null) {
                    CameraIdleZoomListener cVar = new CameraIdleZoomListener(2, recordShowActivity);
                    s_2Var2.e.g.add(cVar);
                }
                Log.d("ContentValues", "地图加载完成:");
                // The DAO is opened only for this lookup and is closed before the record is
                // parsed.
                RecordDao recordDao = new RecordDao(recordShowActivity.getApplicationContext(), 21);
                recordDao.open();
                recordShowActivity.recordItem = recordDao.getRecordById(recordShowActivity.recordId);
                recordDao.close();
                // Track points are parsed from the record's path (pathline). Its endPoint is read
                // only as a marker for whether the track is already smoothed.
                ArrayList parsePoints = GeoUtils.parsePoints(recordShowActivity.recordItem.path);
                // rawPoints holds the parsed path, and in this method it is only copied from.
                recordShowActivity.rawPoints = parsePoints;
                String str = recordShowActivity.recordItem.endPoint;
                // A path with fewer than two points draws nothing and adds no markers.
                if (parsePoints.size() >= 2) {
                    Log.d("ContentValues", "recordList:" + recordShowActivity.rawPoints.size());
                    String str2 = recordShowActivity.recordItem.photo;
                    // pendingMarkers is the same list MapListener kind 1 searches on a tap; parsed
                    // entries are appended to whatever it already holds.
                    ArrayList arrayList = recordShowActivity.pendingMarkers;
                    // The photo column holds entries of the form "lat,lon,name" separated by ';'. An entry
                    // with fewer than three fields throws, and so does a non-numeric coordinate.
                    // For example, "30.1,120.2,a.jpg" gives the thumbnail name "a_m.jpg", and
                    // "b.mp4" gives "b_m.jpg".
                    if (str2 != null) {
                        for (String str3 : str2.split(";")) {
                            String[] split = str3.split(",");
                            String str4 = split[0];
                            String str5 = split[1];
                            String str6 = split[2];
                            TrailSummary trailSummary = new TrailSummary();
                            trailSummary.latitude = Double.parseDouble(str4);
                            trailSummary.longitude = Double.parseDouble(str5);
                            trailSummary.name = str6;
                            if (str6.endsWith(".mp4")) {
                                trailSummary.mark = str6.replace(".mp4", "_m.jpg");
                            } else {
                                trailSummary.mark = str6.replace(".jpg", "_m.jpg");
                            }
                            arrayList.add(trailSummary);
                        }
                    }
                    // smoothedPoints is a new list filled with clone() of every raw point, so
                    // smoothTrack edits that list rather than rawPoints.
                    recordShowActivity.smoothedPoints = new ArrayList();
                    for (int i = 0; i < recordShowActivity.rawPoints.size(); i++) {
                        recordShowActivity.smoothedPoints.add(((TrailPoint) recordShowActivity.rawPoints.get(i)).clone());
                    }
                    // An endPoint of "sm" skips smoothing, the edit controls and the distance
                    // recalculation.
                    if ("sm".equals(str)) {
                        recordShowActivity.drawTrack(false);
                    } else {
                        GeoUtils.smoothTrack(recordShowActivity.smoothedPoints);
                        // Take the altitude of inaccurate leading points from their successor
                        if (recordShowActivity.smoothedPoints.size() > 5) {
                            // Only indices 4 down to 0 are checked, and the size check guarantees
                            // that index i2 + 1 exists. A point with accuracy 3.9 or more takes
                            // its successor's altitude when that altitude is 0 or differs from it
                            // by at least 30% of the successor: successor 100 and point 150 give
                            // 0.5, so 150 becomes 100, while point 110 gives 0.1 and is kept.
                            // Walking downward lets an already corrected point 4 feed point 3.
                            for (int i2 = 4; i2 >= 0; i2--) {
                                if (((TrailPoint) recordShowActivity.smoothedPoints.get(i2)).accuracy >= 3.9d) {
                                    double d = ((TrailPoint) recordShowActivity.smoothedPoints.get(i2 + 1)).altitude;
                                    if (d == 0.0d || !(Math.abs((d - ((TrailPoint) recordShowActivity.smoothedPoints.get(i2)).altitude) / d) < 0.3d)) {
                                        ((TrailPoint) recordShowActivity.smoothedPoints.get(i2)).altitude = d;
                                    }
                                }
                            }
                        }
                        // Only the smoothed path marks the record as edited and shows the smooth
                        // and save controls; totalDistance is recomputed from smoothedPoints, and
                        // drawTrack gets true here and false in the sm branch.
                        recordShowActivity.hasEdits = true;
                        recordShowActivity.smoothView.setVisibility(View.VISIBLE);
                        recordShowActivity.saveButton.setVisibility(View.VISIBLE);
                        recordShowActivity.totalDistance = (float) GeoUtils.calculateTotalDistance(recordShowActivity.smoothedPoints);
                        recordShowActivity.drawTrack(true);
                    }
                    // points is not set in this method; it is read after drawTrack has run in
                    // either branch, and its first element places the start icon.
                    Point point = (Point) recordShowActivity.points.get(0);
                    Point point2 = (Point) W.f(1, recordShowActivity.points);
                    Bitmap decodeResource = BitmapFactory.decodeResource(recordShowActivity.getResources(), R.drawable.mapicon_cylinder);
                    Bitmap decodeResource2 = BitmapFactory.decodeResource(recordShowActivity.getResources(), R.drawable.glossy_blue_6);
                    // Icons are scaled to maxProgress (the screen width) / 12, so 1080 gives 90.
                    recordShowActivity.addMarker(MediaUtils.scaleBitmapToWidth(decodeResource, recordShowActivity.prefs.maxProgress / 12.0f), "start", point);
                    recordShowActivity.addMarker(MediaUtils.scaleBitmapToWidth(decodeResource2, recordShowActivity.prefs.maxProgress / 12.0f), "end", point2);
                    for (int i3 = 0; i3 < arrayList.size(); i3++) {
                        TrailSummary trailSummary2 = (TrailSummary) arrayList.get(i3);
                        String str7 = trailSummary2.name;
                        // Photo positions go through CoordConverter.fromLatLng, the same
                        // conversion MapListener applies for kinds 1 and 2, so a tap is measured
                        // against the drawn marker.
                        GeoPoint fromLatLng = CoordConverter.fromLatLng(trailSummary2.latitude, trailSummary2.longitude);
                        Point fromLngLat = Point.fromLngLat(fromLatLng.longitude, fromLatLng.latitude);
                        Log.d("ContentValues", "addMarker:" + trailSummary2.mark + "  lat:" + fromLatLng.latitude + "  " + fromLatLng.longitude);
                        // The thumbnail path is the imgTrail directory plus the entry's mark, such
                        // as a_m.jpg for a.jpg.
                        StringBuilder join = PathUtils.join(MediaUtils.getImgTrailDir(recordShowActivity.activityContext), "/");
                        join.append(trailSummary2.mark);
                        String sb = join.toString();
                        // Markers are added only for thumbnails present on disk. A .jpg thumbnail
                        // is scaled to maxProgress / 15 (72 for 1080), and anything else gets the
                        // watermarked bitmap.
                        if (new File(sb).exists()) {
                            if (str7.endsWith(".jpg")) {
                                recordShowActivity.addNamedMarker(MediaUtils.scaleBitmapFromPath((int) (recordShowActivity.prefs.maxProgress / 15.0f), sb), str7, fromLngLat);
                            } else {
                                recordShowActivity.addNamedMarker(MediaUtils.createWatermarkedBitmap(recordShowActivity, sb), str7, fromLngLat);
                            }
                        }
                    }
                }
                return;
            }
            // The recorder activity repeats the saved-record flow with its own fields, but
            // registers no tap or camera-idle listener, so its photo markers do not open media.
            case 2: {
                MapSystemRecorderActivity mapSystemRecorderActivity = (MapSystemRecorderActivity) target;
                s_2Var.b.d(false);
                s_2Var.b.f(false);
                GeoUtils.configureMap(s_2Var);
                mapSystemRecorderActivity.mapCameraController = s_2Var;
                mapSystemRecorderActivity.mapStyle = s_2Var.c();
                Log.d("ContentValues", "地图加载完成:");
                RecordDao recordDao = new RecordDao(mapSystemRecorderActivity.getApplicationContext(), 21);
                recordDao.open();
                mapSystemRecorderActivity.record = recordDao.getRecordById(mapSystemRecorderActivity.recordId);
                recordDao.close();
                ArrayList parsePoints = GeoUtils.parsePoints(mapSystemRecorderActivity.record.path);
                mapSystemRecorderActivity.normalPoints = parsePoints;
                String str = mapSystemRecorderActivity.record.endPoint;
                if (parsePoints.size() >= 2) {
                    Log.d("ContentValues", "recordList:" + mapSystemRecorderActivity.normalPoints.size());
                    String str2 = mapSystemRecorderActivity.record.photo;
                    ArrayList arrayList2 = mapSystemRecorderActivity.pendingMarkers;
                    if (str2 != null) {
                        // The photo column uses the same "lat,lon,name" format, separated by ';'.
                        // Malformed entries throw here too.
                        for (String str3 : str2.split(";")) {
                            String[] split = str3.split(",");
                            String str4 = split[0];
                            String str5 = split[1];
                            String str6 = split[2];
                            TrailSummary trailSummary = new TrailSummary();
                            trailSummary.latitude = Double.parseDouble(str4);
                            trailSummary.longitude = Double.parseDouble(str5);
                            trailSummary.name = str6;
                            if (str6.endsWith(".mp4")) {
                                trailSummary.mark = str6.replace(".mp4", "_m.jpg");
                            } else {
                                trailSummary.mark = str6.replace(".jpg", "_m.jpg");
                            }
                            arrayList2.add(trailSummary);
                        }
                    }
                    mapSystemRecorderActivity.smoothedPoints = new ArrayList();
                    for (int i = 0; i < mapSystemRecorderActivity.normalPoints.size(); i++) {
                        mapSystemRecorderActivity.smoothedPoints.add(((TrailPoint) mapSystemRecorderActivity.normalPoints.get(i)).clone());
                    }
                    // The sm rule matches kind 1, but the smoothed branch here shows no edit
                    // controls and sets no edit flag; updateRoute gets false or true in the way
                    // drawTrack does.
                    if ("sm".equals(str)) {
                        mapSystemRecorderActivity.updateRoute(false);
                    } else {
                        GeoUtils.smoothTrack(mapSystemRecorderActivity.smoothedPoints);
                        // Take the altitude of inaccurate leading points from their successor
                        if (mapSystemRecorderActivity.smoothedPoints.size() > 5) {
                            for (int i2 = 4; i2 >= 0; i2--) {
                                if (((TrailPoint) mapSystemRecorderActivity.smoothedPoints.get(i2)).accuracy >= 3.9d) {
                                    double d = ((TrailPoint) mapSystemRecorderActivity.smoothedPoints.get(i2 + 1)).altitude;
                                    if (d == 0.0d || !(Math.abs((d - ((TrailPoint) mapSystemRecorderActivity.smoothedPoints.get(i2)).altitude) / d) < 0.3d)) {
                                        ((TrailPoint) mapSystemRecorderActivity.smoothedPoints.get(i2)).altitude = d;
                                    }
                                }
                            }
                        }
                        GeoUtils.calculateTotalDistance(mapSystemRecorderActivity.smoothedPoints);
                        mapSystemRecorderActivity.updateRoute(true);
                    }
                    // routePoints is read after updateRoute has run in either branch.
                    Point point = (Point) mapSystemRecorderActivity.routePoints.get(0);
                    Point point2 = (Point) W.f(1, mapSystemRecorderActivity.routePoints);
                    Bitmap decodeResource = BitmapFactory.decodeResource(mapSystemRecorderActivity.getResources(), R.drawable.mapicon_cylinder);
                    Bitmap decodeResource2 = BitmapFactory.decodeResource(mapSystemRecorderActivity.getResources(), R.drawable.glossy_blue_6);
                    // Marker icons are scaled to prefs.maxProgress / 12, and photo thumbnails below
                    // to scale / 15.
                    mapSystemRecorderActivity.addPointLayer(MediaUtils.scaleBitmapToWidth(decodeResource, mapSystemRecorderActivity.prefs.maxProgress / 12.0f), "start", point);
                    mapSystemRecorderActivity.addPointLayer(MediaUtils.scaleBitmapToWidth(decodeResource2, mapSystemRecorderActivity.prefs.maxProgress / 12.0f), "end", point2);
                    for (int i3 = 0; i3 < arrayList2.size(); i3++) {
                        TrailSummary trailSummary2 = (TrailSummary) arrayList2.get(i3);
                        String str7 = trailSummary2.name;
                        GeoPoint fromLatLng = CoordConverter.fromLatLng(trailSummary2.latitude, trailSummary2.longitude);
                        Point fromLngLat = Point.fromLngLat(fromLatLng.longitude, fromLatLng.latitude);
                        Log.d("ContentValues", "addMarker:" + trailSummary2.mark + "  lat:" + fromLatLng.latitude + "  " + fromLatLng.longitude);
                        // Thumbnails come from the imgTrail directory of the activity's self
                        // context, as in kind 1.
                        StringBuilder join = PathUtils.join(MediaUtils.getImgTrailDir(mapSystemRecorderActivity.self), "/");
                        join.append(trailSummary2.mark);
                        String sb = join.toString();
                        if (new File(sb).exists()) {
                            if (str7.endsWith(".jpg")) {
                                mapSystemRecorderActivity.addPointMarker(MediaUtils.scaleBitmapFromPath((int) (mapSystemRecorderActivity.prefs.maxProgress / 15.0f), sb), str7, fromLngLat);
                            } else {
                                mapSystemRecorderActivity.addPointMarker(MediaUtils.createWatermarkedBitmap(mapSystemRecorderActivity, sb), str7, fromLngLat);
                            }
                        }
                    }
                }
                return;
            }
            // The trail viewer sends taps to MapListener kind 2 and camera idle to
            // CameraIdleZoomListener kind 3, then loads the trace from a local file or downloads
            // it first.
            default: {
                TrailTShowActivity trailTShowActivity = (TrailTShowActivity) target;
                trailTShowActivity.getClass();
                s_2Var.b.d(false);
                s_2Var.b.f(false);
                GeoUtils.configureMap(s_2Var);
                trailTShowActivity.mapLibreMap = s_2Var;
                trailTShowActivity.mapStyle = s_2Var.c();
                MapListener mapListener = new MapListener(trailTShowActivity, s_2Var, 2);
                ((MapView) s_2Var.f.a).J.f.add(mapListener);
                MapLibreMap s_2Var2 = trailTShowActivity.mapLibreMap;
                if (s_2Var2 != null) {
                    CameraIdleZoomListener cVar = new CameraIdleZoomListener(3, trailTShowActivity);
                    s_2Var2.e.g.add(cVar);
                }
                Log.d("ContentValues", "地图加载完成:" + trailTShowActivity.fromExternal);
                // An exFile source loads the trace at once and skips both the level-1 photo
                // handling and the download check.
                if ("exFile".equals(trailTShowActivity.source)) {
                    trailTShowActivity.loadTrace();
                } else {
                    Trail trail = trailTShowActivity.trailRecord;
                    // For a level-1 trail without endPlace, the progress bar is shown and a new
                    // thread runs ActionRunnable with the trail's score; with endPlace set,
                    // parsePhotos runs on this thread instead.
                    if (trail.level == 1) {
                        if (trail.endPlace == null) {
                            int score = trail.score;
                            trailTShowActivity.progressBar.setVisibility(View.VISIBLE);
                            new Thread(new ActionRunnable(score, 8, trailTShowActivity)).start();
                        } else {
                            trailTShowActivity.parsePhotos();
                        }
                    }
                    Context context = trailTShowActivity.activity;
                    // The local trace file is named after trailRecord.author inside the sportTrail
                    // directory, and the same name is appended to trailUrl for the download.
                    String sb = context.getExternalFilesDir("sportTrail").getAbsolutePath() + "/" + trailTShowActivity.trailRecord.author;
                    // Download the trace file when it is not stored locally yet
                    if (!new File(sb).exists()) {
                        String sb2 = MediaUtils.trailUrl + "/" + trailTShowActivity.trailRecord.author;
                        // The OkHttpClient is created on first need and kept on the activity for
                        // later requests.
                        if (trailTShowActivity.httpClient == null) {
                            trailTShowActivity.httpClient = new OkHttpClient();
                        }
                        Request.Builder request = new Request.Builder();
                        request.url(sb2);
                        Request requestSpec = request.build();
                        trailTShowActivity.progressBar.setVisibility(View.VISIBLE);
                        OkHttpClient httpClient = trailTShowActivity.httpClient;
                        // enqueue returns at once and runs the request off the calling thread;
                        // DownloadCallback receives the local path, and this branch does not call
                        // loadTrace itself.
                        W.p(httpClient, httpClient, requestSpec).enqueue(new DownloadCallback(trailTShowActivity, sb, 11));
                    } else {
                        trailTShowActivity.loadTrace();
                    }
                }
                return;
            }
        }
    }
}
