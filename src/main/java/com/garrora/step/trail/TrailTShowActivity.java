/*
 * Shows one recorded trail on a MapLibre map, with its statistics, store and like toggles, and
 * photo markers. onCreate takes the Trail from the "info" extra and resolves it against the local
 * record table, inserting it when absent, then fills the labels from it. When the "from" extra is
 * "exFile", it instead keeps a content Uri and skips all database work. loadTrace reads the track
 * points from a FIT file or a packed binary file, computes average altitude, ascent and calories,
 * draws the line and fits the camera. parsePhotos then places thumbnails already on disk and
 * downloads missing files one at a time. loadTrace and every marker method use mapStyle and
 * mapLibreMap, so those fields must be assigned before they run.
 */
package com.garrora.step.trail;

import com.garrora.step.R;

import app.text.StringUtils;

import com.garmin.fit.Decode;
import com.garmin.fit.DeveloperFieldDescriptionListener;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.UserProfileMesgListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.services.PermissionChecker;
import app.services.Permissions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.W;

import app.callback.SwitchHolder;
import app.callback.TrackReceiver;
import app.chat.ui.ActivityMessageHandler;
import app.geo.BoundsBuilder;
import app.geo.RecordCollector;
import app.map.LocationHandler;
import app.map.MapReadyCallback;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.share.MapRecorderWorker;
import app.sport.ui.ListCallback;
import app.stats.AreaAltitudeDialog;
import app.trail.RecordActionTask;
import app.trail.Trail;
import app.trail.TrailPlayToggleListener;
import app.trail.TrailPoint;
import app.trail.TrailSummary;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import app.trail.PhotoDownloadCallback;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import androidx.core.content.ContextCompat;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import event.BusMessage;
import app.records.GeoPoint;
import app.records.RecordMessageListener;
import app.coord.CoordConverter;
import app.geo.GeoUtils;
import org.maplibre.android.style.layers.PropertyFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.greenrobot.eventbus.ThreadMode;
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

/**
 * The activity is its own click listener, and onClick branches on the view ids registered in
 * onCreate.
 */
public class TrailTShowActivity extends AppCompatActivity implements View.OnClickListener {
    public MapView mapView;
    /**
     * Holds this activity and serves as the Context for file-directory lookups in the methods
     * below.
     */
    public TrailTShowActivity activity;
    public TextView dateText,addressText,distanceText,speedText,durationText,nameText,stepsText,calorieText,avgAltitudeText;
    public ImageView menuButton;
    public ToggleButton storeButton,thumbUpButton;
    public ProgressBar progressBar;
    /**
     * Stays null on the external-file path; the store, like and photo code dereferences it without
     * a check.
     */
    public Trail trailRecord=null;
    public MapLibreMap mapLibreMap;
    public Style mapStyle;
    public LocationManager locationManager;
    public boolean fromExternal=false;
    /**
     * MapLibre Points built from trackPoints by loadTrace; the start and end markers and
     * addMovingPoint read from it, so it must be non-empty there.
     */
    public ArrayList pointList=new ArrayList();
    public ArrayList photoList=new ArrayList();
    public ToggleButton trailToggle;
    /**
     * Values "exFile" and "store" change which controls are shown; comparisons are written on the
     * literal, so a missing extra (null) just falls through.
     */
    public String source="";
    public Uri fileUri=null;
    public double photoScale=15;
    public AppPreferences settings;
    /**
     * Cancelled in onDestroy when it has been assigned.
     */
    public Timer refreshTimer;
    /**
     * Created only on the database path, so it is null for external files.
     */
    public SwitchHolder dbHelper;
    /**
     * Registered in onCreate on both paths before the external-file return, so the unregister in
     * onDestroy always has a match.
     */
    public final TrackReceiver refreshReceiver=new TrackReceiver(7,this);

    public final ActivityMessageHandler callback=new ActivityMessageHandler(13,this);

    /**
     * TrailPoint list filled by loadTrace; null until then, which the btn5 branch guards against.
     */
    public ArrayList trackPoints ;

    public static final int initialState = 0;

    @Override
    public void onClick(View v) {
        final int id=v.getId();
        if(id==R.id.btn2){
            finish();
        }
        else if(id==R.id.btn3){
            // sort is the value written to the store column, and 1 means already stored, so a
            // repeat tap only shows a toast and writes nothing.
            int sort=trailRecord.sort;
            if(sort==1){
                Toast.makeText(getApplicationContext(), "已收藏，请勿重复操作",
                        Toast.LENGTH_SHORT).show();
            }
            else{
                // One statement writes both flags, so sort is set to 1 first and the current like
                // flag (index) is written back unchanged; score is the row id.
                dbHelper.updateWritableDatabase();
                trailRecord.sort=1;
                ((SQLiteDatabase) dbHelper.secondary).execSQL("update  record  set  store=?,thumbup=? where id=?",
                        new Object[]{trailRecord.sort, trailRecord.index, trailRecord.score});
                dbHelper.closeDatabase();
                Toast.makeText(getApplicationContext(), "已收藏",
                        Toast.LENGTH_SHORT).show();
                final int finalId = trailRecord.score;
                // The id is copied into a final local and the task runs on a new thread, off the
                // UI thread.
                new Thread(new RecordActionTask(2, finalId)).start();

            }
            // Runs after either branch, so the store button ends disabled and silver and a stored
            // trail cannot be stored again from this screen.
            storeButton.setClickable(false);
            storeButton.setTextColor(getResources().getColor(R.color.colorSilver));
        }
        else if(id==R.id.trail_operate){
            showMenu(menuButton);
        }
        else if(id==R.id.btn4){
            int thumbup=trailRecord.index;
            // A like is written only when the toggle is now checked and index was 0; unchecking
            // writes nothing, so a like cannot be removed here.
            if(thumbUpButton.isChecked()&&thumbup==0){
                dbHelper.updateWritableDatabase();
                trailRecord.index=1;
                ((SQLiteDatabase) dbHelper.secondary).execSQL("update  record  set  store=?,thumbup=? where id=?",
                        new Object[]{trailRecord.sort, trailRecord.index, trailRecord.score});
                dbHelper.closeDatabase();
                final int finalId = trailRecord.score;
                new Thread(new RecordActionTask(1, finalId)).start();

            }
        }
        else if(id==R.id.btn5){
            if(trackPoints==null||trackPoints.isEmpty()){
                return;
            }
            AreaAltitudeDialog dialog=new AreaAltitudeDialog(this,trackPoints);
            dialog.show();
        }
        else if(id==R.id.btn1){
            // Any nonzero result from the permission check ends the tap with no location request.
            if(PermissionChecker.instance.check(this, Permissions.locationPermission)!=0){
                return;
            }
            // Removing the earlier registration first keeps repeated taps from stacking update
            // requests on the same listener.
            if(locationManager!=null){
                locationManager.removeUpdates(locationListener);
            }
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            //获取Location
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 5, locationListener);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5, locationListener);
                }
            }
        }
    }
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_trail_show);

        activity=this;
        settings=AppPreferences.getInstance(this);
        progressBar=(ProgressBar)findViewById(R.id.progressbar_circle);
        dateText=(TextView)this.findViewById(R.id.trail_date);
        thumbUpButton=(ToggleButton)findViewById(R.id.btn4);
        storeButton=(ToggleButton)findViewById(R.id.btn3);
        avgAltitudeText=(TextView)this.findViewById(R.id.trail_avgspeed);
        menuButton=(ImageView)findViewById(R.id.trail_operate);
        trailToggle=(ToggleButton)findViewById(R.id.trail_toggle);
        addressText=(TextView)this.findViewById(R.id.trail_address);
        calorieText=(TextView)this.findViewById(R.id.trail_calorie);
        speedText=(TextView)this.findViewById(R.id.trail_speed);
        durationText=(TextView)this.findViewById(R.id.trail_duration);
        stepsText=(TextView)this.findViewById(R.id.trail_steps);
        distanceText=(TextView)this.findViewById(R.id.trail_distance);
        nameText=(TextView)this.findViewById(R.id.trail_name);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn1).setOnClickListener(this);
        menuButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        thumbUpButton.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.show_map);
        mapView.e(savedInstanceState);
        //获取刷新事件
        final IntentFilter filter = new IntentFilter();
        // Only this action reaches refreshReceiver, and it is registered not-exported, so only
        // broadcasts from inside the app are delivered.
        filter.addAction("altitude_marker_refresh");
        //注册开关触发监听器
        ContextCompat.registerReceiver(this, refreshReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        trailToggle.setOnCheckedChangeListener(new TrailPlayToggleListener(this));
        final Intent it = this.getIntent();
        // Read on both paths but used only on the database path, which requires the extra to be
        // present.
        final Trail data = (Trail) it.getSerializableExtra("info");
        source=it.getStringExtra("from");
        // The external-file path hides store, like and menu and returns before database work,
        // label filling and EventBus registration; loadTrace later sets only duration and distance
        // from the decoded points.
        if("exFile".equals(source)){
            thumbUpButton.setVisibility(View.GONE);
            storeButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            fileUri=it.getParcelableExtra("uri");
            fromExternal=true;
            mapView.a(new MapReadyCallback(3,this));
            return;
        }
        dbHelper=new SwitchHolder(activity);
        dbHelper.updateWritableDatabase();
        // A row already stored under this id wins over the intent's copy, so its saved store and
        // like flags are what the toggles show.
        Trail dataRecord=dbHelper.getRecordById(data.score);
        if(dataRecord!=null){
            trailRecord=dataRecord;
        }
        else{
            // Column names do not match field names: startTime goes to date, endTime to dateStart,
            // cover to province, district to city, city to area. sort, index, level and state go
            // to store, thumbup, hasimg and steps. distance and duration are truncated to int.
            // filepath gets a "t" prefix, while the in-memory author that loadTrace uses keeps
            // none.
            Log.e("ContentValues", "c filepath:" + data.author);
            ContentValues values = new ContentValues();
            values.put("id", Integer.valueOf(data.score));
            values.put("name", data.title);
            values.put("date", Long.valueOf(data.startTime));
            values.put("dateStart", Long.valueOf(data.endTime));
            values.put("addr", data.pic);
            values.put("area", data.city);
            values.put("city", data.district);
            values.put("province", data.cover);
            values.put("filepath", "t" + data.author);
            values.put("icon", data.startPlace);
            values.put("photo", data.endPlace);
            values.put("store", Integer.valueOf(data.sort));
            values.put("thumbup", Integer.valueOf(data.index));
            values.put("hasimg", Integer.valueOf(data.level));
            values.put("distance", Integer.valueOf((int) data.distance));
            values.put("duration", Integer.valueOf((int) data.duration));
            values.put("steps", Integer.valueOf(data.state));
            ((SQLiteDatabase) dbHelper.secondary).insert("record", null, values);
            trailRecord=data;
        }
        dbHelper.closeDatabase();
        // Restores the saved flags; a stored trail also gets a non-clickable store toggle,
        // matching what onClick does after storing.
        if(trailRecord.sort==1){
            storeButton.setChecked(true);
            storeButton.setClickable(false);
        }
        if(trailRecord.index==1){
            thumbUpButton.setChecked(true);
        }
        // Started only after trailRecord is resolved, because the trace and photo code reads it.
        mapView.a(new MapReadyCallback(3,this));
        if("store".equals(source)){
            thumbUpButton.setVisibility(View.GONE);
            storeButton.setVisibility(View.GONE);
        }
        nameText.setText(trailRecord.title);
        String addr=null;
        // When pic already begins with cover, it is shown alone; otherwise cover, district, city
        // and pic are joined. For example, cover "P" with pic "P road" gives "地址:P road", while
        // cover "P", district "D", city "C", pic "road" gives "地址:PDCroad".
        if(trailRecord.pic.startsWith(trailRecord.cover))
            addr ="地址:"+trailRecord.pic;
        else
            addr ="地址:"+trailRecord.cover+trailRecord.district+trailRecord.city+trailRecord.pic;
        addressText.setText(addr);
        // Divides by 1000 and keeps two decimals, so 12345 becomes "12.35".
        String dis = String.format("%.2f",trailRecord.distance/1000.0);
        distanceText.setText(dis);
        // Multiplying by 3.6 turns per-second into per-hour at a 1000 scale: 12000 over 3600 gives
        // "12.00". A duration of 0 makes the text "Infinity", or "NaN" when distance is 0 too.
        double speed=trailRecord.distance*3.6/trailRecord.duration;
        String spd=String.format("%.2f",speed);
        speedText.setText(spd);
        stepsText.setText(String.valueOf(trailRecord.state));
        int lastTime=(int) trailRecord.duration;
        // Splits seconds into hours, minutes and seconds: 3725 gives "01:02:05"; hours are not
        // capped at 24.
        String time=String.format("%02d:%02d:%02d",(lastTime/3600),(lastTime%3600)/60,lastTime%60);
        durationText.setText(time);
        // Uses endTime, which is stored in the dateStart column. The deprecated getters give years
        // since 1900 and 0-based months, hence the +1900 and +1, in the device time zone.
        Date start=new Date(trailRecord.endTime);
        String s_date=String.format("%04d-%02d-%02d %02d:%02d",(start.getYear()+1900),start.getMonth()+1,
                start.getDate(),start.getHours(),start.getMinutes());
        dateText.setText(s_date);

        // Registered last and only on the database path.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(refreshReceiver);
        if(mapView !=null){
            mapView.f();
        }
        if(refreshTimer!=null){
            refreshTimer.cancel();
        }
        // Stops the updates that the btn1 branch may have started.
        if(locationManager!=null){
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        mapView.g();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage event) {
        "MSG_LOCATION_SINGLE_REFRESH".equals(event.type);
    }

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

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.h(outState);
    }

    /**
     * 添加指定位置的地图标记图片
     *
     * @param bitmap         Bitmap图片对象，代表地图标记图片
     * @param lnglat      String表示位置标识名称，用于唯一标识每个地图标记
     * @param position     地理坐标点，表示标记在地图上的位置
     */
    public final void addPointMarker(Bitmap bitmap, String lnglat, Point position) {

        // 添加位置数据源
        mapStyle.c(new GeoJsonSource("point-source-".concat(lnglat), Feature.fromGeometry(Point.fromLngLat(position.longitude(),position.latitude()))));
        // 添加自定义图标到地图样式
        mapStyle.a(bitmap, "marker-icon-".concat(lnglat));
        // 添加 SymbolLayer
        Layer symbolLayer = new SymbolLayer("point-layer-".concat(lnglat), "point-source-".concat(lnglat));

        symbolLayer.b(PropertyFactory.iconImage("marker-icon-".concat(lnglat)), PropertyFactory.iconAllowOverlap(true));
        mapStyle.b(symbolLayer);
    }

    /**
     * Layer ids of photo markers in insertion order; a name added twice is listed twice.
     */
    public final ArrayList markerIds=new ArrayList();
    /**
     * Unlike addPointMarker, the layer id is the bare lnglat and is recorded in markerIds, so
     * other code can find the layer by the photo name alone.
     */
    public final void addTrackedMarker(Bitmap bitmap, String lnglat, Point position) {

        // 添加位置数据源
        mapStyle.c(new GeoJsonSource(StringUtils.concat("point-source-", lnglat), Feature.fromGeometry(Point.fromLngLat(position.longitude(),position.latitude()))));

        // 添加自定义图标到地图样式
        mapStyle.a(bitmap, "marker-icon-" + lnglat);

        // 添加 SymbolLayer
        Layer symbolLayer = new SymbolLayer(lnglat, StringUtils.concat("point-source-", lnglat));

        symbolLayer.b(PropertyFactory.iconImage("marker-icon-" + lnglat), PropertyFactory.iconAllowOverlap(true));
        mapStyle.b(symbolLayer);
        markerIds.add(lnglat);
    }

    public void showMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.inflate(R.menu.menu_poi);
        popupMenu.show();

        // The listener is attached after show; items can only be clicked later, so none are
        // missed.
        popupMenu.setOnMenuItemClickListener(new ListCallback(7,this));
    }

    /**
     * The thumbnail is read from imgTrailRemote under mark, while the marker is keyed by the
     * original name.
     */
    public final void addPhotoMarker(TrailSummary it){
        String name= it.name;
        // Raw coordinates are converted through CoordConverter before they are placed on the
        // map.
        GeoPoint trueGeoPoint= CoordConverter.toGeoPoint(it.latitude, it.longitude);
        Point point= Point.fromLngLat(trueGeoPoint.longitude, trueGeoPoint.latitude);
        StringUtils.logConcat("addMarker:", name, "ContentValues");
        Bitmap theBitmap= null;
        Context context = this.activity;
        String tmpFile= StringUtils.pathBuilder(context.getExternalFilesDir("imgTrailRemote").getAbsolutePath(),"/").append(it.mark).toString();
        // JPEG photos are scaled to maxProgress/15, e.g. 1080 gives 72; any other name, such as a
        // video, gets a watermarked bitmap instead.
        if(name.endsWith(".jpg")){
            theBitmap= MediaUtils.scaleBitmapFromPath((int) (settings.maxProgress/15.0F),tmpFile);
        }
        else {
            theBitmap = MediaUtils.createWatermarkedBitmap(this, tmpFile);
        }
        addTrackedMarker(theBitmap,name,point);
    }

    public boolean traceLoaded=false;
    public int counter=0;
    public final void loadTrace(){
        // The flag is set before any work, so the line, layer and marker ids, which are fixed
        // names, are added to the style at most once per activity.
        if(traceLoaded)
            return;
        traceLoaded=true;
        final Context context = this.activity;
        String dir = context.getExternalFilesDir("sportTrail").getAbsolutePath();
        // External FIT data comes through the content resolver from fileUri; stored trails use
        // files in the sportTrail directory named by author.
        if("exFile".equals(source)){
            RecordCollector recordListener=new RecordCollector();
            Context context1 = this.activity;

            ArrayList records;
            // The labelled block lets a non-recoverable decode error leave records null through
            // break, skipping the assignment at the end.
            decode:
            {
                try {
                    Decode decoder = new Decode();
                    MesgBroadcaster packetDispatcher = new MesgBroadcaster();
                    RecordMessageListener listener=new RecordMessageListener(recordListener);
                    // messageCount is static, so it is reset before every decode to count only this
                    // file.
                    RecordCollector.messageCount=0;
                    recordListener.points=new ArrayList();

                    InputStream targetStream;
                    // Check integrity of file before continuing.
                    try {
                        targetStream = context1.getContentResolver().openInputStream(fileUri);
                    } catch (IOException openError) {
                        // This open failure, like other non-FIT exceptions, is caught by the outer
                        // catch, and records then becomes the empty list set just above.
                        throw new RuntimeException("ContentValues Error opening file ");
                    }
                    try {
                        // A failed integrity check is only logged, and decoding still goes ahead.
                        // The check consumes the stream, which is why it is closed and a new one
                        // opened.
                        if (!decoder.checkFileIntegrity(targetStream)) {
                            throw new RuntimeException("ContentValues FIT file integrity failed.");
                        }
                    } catch (RuntimeException checkError) {
                        Log.e("ContentValues", "Exception Checking" + checkError.getMessage());
                    } finally {
                        try {
                            targetStream.close();
                        } catch (IOException closeError) {
                            throw new RuntimeException(closeError);
                        }
                    }

                    // Decode the FIT file
                    try {
                        targetStream = context1.getContentResolver().openInputStream(fileUri);
                    } catch (IOException openError) {
                        throw new RuntimeException("ContentValues Error opening file  [2]");
                    }

                    packetDispatcher.addListener((RecordMesgListener) listener);
                    packetDispatcher.addListener((UserProfileMesgListener) listener);
                    packetDispatcher.addListener((DeviceInfoMesgListener) listener);
                    // The decoder itself reports the developer field descriptions.
                    decoder.addListener((DeveloperFieldDescriptionListener) listener);

                    // A recoverable FitRuntimeException resets the decoder and decodes the same open
                    // stream again. A non-recoverable one closes the stream and breaks out with
                    // records left null. Any other exception lands in the outer catch, and records
                    // then keeps whatever points were collected before the failure. The stream is
                    // closed on every path.
                    try {
                        decoder.read(targetStream, packetDispatcher, packetDispatcher);
                    } catch (FitRuntimeException decodeError) {
                        if (!decoder.getInvalidFileDataSize()) {
                            Log.d("ContentValues", "Exception decoding file:" + decodeError.getMessage());
                            try {
                                targetStream.close();
                            } catch (IOException closeError) {
                                throw new RuntimeException(closeError);
                            }
                            records = null;
                            break decode;
                        }

                        decoder.nextFile();
                        decoder.read(targetStream, packetDispatcher, packetDispatcher);
                    } finally {
                        try {
                            targetStream.close();
                        } catch (IOException closeError) {
                            throw new RuntimeException(closeError);
                        }
                    }
                    Log.d("ContentValues", "Decoded FIT file  dataCount:" + RecordCollector.messageCount);
                } catch (Exception error) {
                    Log.e("ContentValues", "Exception decoding file: " + error.getMessage());
                    error.printStackTrace();
                }
                records = recordListener.points;
            }
            // Only this path rewrites duration and distance, because an external file has no
            // record to fill the labels in onCreate.
            trackPoints=records;
            if(trackPoints!=null&&!trackPoints.isEmpty()){
                // The timestamp difference is divided by 1000 and shown as hh:mm:ss, and the
                // distance is summed along the track and divided by 1000 with two decimals.
                int lastTime = (int) (((TrailPoint) W.f(1, trackPoints)).timestamp- ((TrailPoint) trackPoints.get(0)).timestamp)/1000;
                String time=String.format("%02d:%02d:%02d",(lastTime/3600),(lastTime%3600)/60,lastTime%60);
                durationText.setText(time);
                String dis=String.format("%.2f",(float)GeoUtils.calculateTotalDistance(trackPoints)/1000);
                distanceText.setText(dis);
            }
        }
        else if(trailRecord.author.endsWith(".fit")) {
            String filename = StringUtils.pathBuilder(dir, "/").append(trailRecord.author).toString();
            RecordCollector recordListener=new RecordCollector();

            ArrayList records;
            decode:
            {
                try {
                    Decode decoder = new Decode();
                    MesgBroadcaster packetDispatcher = new MesgBroadcaster();
                    RecordMessageListener listener=new RecordMessageListener(recordListener);
                    RecordCollector.messageCount=0;
                    recordListener.points=new ArrayList();

                    InputStream targetStream;
                    // Check integrity of file before continuing.
                    try {
                        targetStream = new FileInputStream(filename);
                    } catch (IOException openError) {
                        throw new RuntimeException("ContentValues Error opening file " + filename);
                    }
                    try {
                        if (!decoder.checkFileIntegrity(targetStream)) {
                            throw new RuntimeException("ContentValues FIT file integrity failed.");
                        }
                    } catch (RuntimeException checkError) {
                        Log.e("ContentValues", "Exception Checking" + checkError.getMessage());
                    } finally {
                        try {
                            targetStream.close();
                        } catch (IOException closeError) {
                            throw new RuntimeException(closeError);
                        }
                    }

                    // Decode the FIT file
                    try {
                        targetStream = new FileInputStream(filename);
                    } catch (IOException openError) {
                        throw new RuntimeException("ContentValues Error opening file " + filename + " [2]");
                    }

                    packetDispatcher.addListener((RecordMesgListener) listener);
                    packetDispatcher.addListener((UserProfileMesgListener) listener);
                    packetDispatcher.addListener((DeviceInfoMesgListener) listener);
                    decoder.addListener((DeveloperFieldDescriptionListener) listener);

                    try {
                        decoder.read(targetStream, packetDispatcher, packetDispatcher);
                    } catch (FitRuntimeException decodeError) {
                        if (!decoder.getInvalidFileDataSize()) {
                            Log.d("ContentValues", "Exception decoding file:" + decodeError.getMessage());
                            try {
                                targetStream.close();
                            } catch (IOException closeError) {
                                throw new RuntimeException(closeError);
                            }
                            records = null;
                            break decode;
                        }

                        decoder.nextFile();
                        decoder.read(targetStream, packetDispatcher, packetDispatcher);
                    } finally {
                        try {
                            targetStream.close();
                        } catch (IOException closeError) {
                            throw new RuntimeException(closeError);
                        }
                    }
                    Log.d("ContentValues", "Decoded FIT file " + filename + " dataCount:" + RecordCollector.messageCount);
                } catch (Exception error) {
                    Log.e("ContentValues", "Exception decoding file: " + error.getMessage());
                    error.printStackTrace();
                }
                records = recordListener.points;
            }
            trackPoints=records;
        }
        else {
            // Any other name is read as packed big-endian records of 24 bytes: latitude double,
            // longitude double, then a long. A trailing record shorter than 24 bytes throws
            // EOFException, and the points read before it are kept.
            String filename = StringUtils.pathBuilder(dir, "/").append(trailRecord.author).toString();
            ArrayList points = new ArrayList();

            try (FileInputStream inputStream = new FileInputStream(filename)) {
                DataInputStream dataInputStream = new DataInputStream(inputStream);

                // 读取坐标数据直到文件末尾
                while (dataInputStream.available() > 0) {
                    double latitude = dataInputStream.readDouble();
                    double longitude = dataInputStream.readDouble();
                    long timestamp = dataInputStream.readLong();
                    TrailPoint trailPoint=new TrailPoint();
                    trailPoint.latitude=latitude;
                    trailPoint.longitude=longitude;
                    trailPoint.altitude=(int)timestamp/1000.0f;
                    points.add(trailPoint);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            trackPoints=points;
        }
        // No line, camera move or markers are made when decoding gave null or no points.
        if(trackPoints==null||trackPoints.isEmpty()){
            return;
        }

        double avg=0;
        for(int j=0;j<trackPoints.size();j++){
            avg+=((TrailPoint) trackPoints.get(j)).altitude;
        }
        // The average altitude is shown with two decimals. For example, 100, 110,
        // 120 give "110.00".
        String aavg=String.format("%.2f",avg/trackPoints.size());
        avgAltitudeText.setText(aavg);
        pointList = GeoUtils.toPoints(trackPoints);

        // Sums each rise from the low point of an ascending run to its peak; an equal or lower
        // height ends a run. For 100, 105, 110, 108, 112, the run 100 to 110 adds 10 when 108
        // arrives, and the final run 108 to 112 adds 4 after the loop, for 14.
        double perHeight= ((TrailPoint) trackPoints.get(0)).altitude;
        boolean isAscending = false;
        double totalAscent = 0.0f;
        double minAsc=perHeight;
        for (int i = 0; i < trackPoints.size(); i++) {
            double h=((TrailPoint) trackPoints.get(i)).altitude;
            if(h > perHeight) {
                isAscending = true;
            }
            else {
                if(isAscending) {
                    totalAscent += perHeight - minAsc;
                }
                minAsc=h;
                isAscending=false;
            }
            perHeight=h;
        }
        if(isAscending) {
            totalAscent += perHeight - minAsc;
        }

        // An external file has no trail record; its distance is measured along the track.
        double distance=trailRecord!=null?trailRecord.distance:GeoUtils.calculateTotalDistance(trackPoints);
        double weight=settings.weight;

        // A weight of 0 falls back to 75.
        weight=weight==0?75:weight;
        // For example, weight 75, ascent 14 and distance 5000 give 75*9.8*14/1046 ≈ 9.84 plus
        // 5000*75/1000*1.036 = 388.5, shown as "398.3".
        double mets=weight*9.8*totalAscent/1046.0+distance*weight/1000.0*1.036;
        String cal=String.format("%.1f",mets);
        calorieText.setText(cal);
        Log.d("ContentValues", "addOriginTrace pointList:"+pointList.size());
        Feature feature = Feature.fromGeometry(LineString.fromLngLats(pointList));
        // Line colour and width come from the settings; the fixed source and layer ids rely on the
        // traceLoaded guard.
        mapStyle.c(new GeoJsonSource("my-line-source", feature));

        Layer lineLayer = new LineLayer("my-line-layer", "my-line-source");
        lineLayer.b(PropertyFactory.lineColor(settings.trailColor),PropertyFactory.lineWidth((float)settings.trailWidth));
        mapStyle.b(lineLayer);

        // Bounds are built from every track point, and the camera fits them with zero padding.
        BoundsBuilder boundsBuilder=new BoundsBuilder(1);
        for(int i=0;i< pointList.size();i++){
            final Point point1=(Point) pointList.get(i);
            boundsBuilder.addPoint(new LatLng(point1.latitude(),point1.longitude()));
        }

        LatLngBounds bounds = boundsBuilder.build();
        CameraUpdate center = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        mapLibreMap.a(center);
        Point begPoint= (Point) pointList.get(0);
        Point endPoint= (Point) W.f(1, pointList);
        Log.d("ContentValues","screenWidth:"+settings.maxProgress);
        Bitmap bitmap1= BitmapFactory.decodeResource(getResources(), R.drawable.start_point);
        Bitmap bitmap2= BitmapFactory.decodeResource(getResources(), R.drawable.finish_point);
        // Both markers are scaled to a width of maxProgress/12, e.g. 1080 gives 90.
        addPointMarker(MediaUtils.scaleBitmapToWidth(bitmap1, settings.maxProgress/12.0F), "start",begPoint);
        addPointMarker(MediaUtils.scaleBitmapToWidth(bitmap2, settings.maxProgress/12.0F), "end",endPoint);

    }
    /**
     * Names of files missing from imgTrailRemote, in queue order; photoIndex is the position of
     * the next one to fetch.
     */
    public final ArrayList downloadList=new ArrayList();
    public int photoIndex=0;

    public OkHttpClient httpClient=null;
    /**
     * Once photoIndex reaches the list size, MapRecorderWorker is posted to the UI thread and
     * nothing more is fetched. The request is enqueued asynchronously, and this method never
     * advances photoIndex itself.
     */
    public final void downloadNextPhoto(){
        if(photoIndex>=this.downloadList.size()){
            runOnUiThread(new MapRecorderWorker(3,this));
            return;
        }
        String name=(String) downloadList.get(photoIndex);
        final String trailUrl = MediaUtils.imgTrailUrl;
        String url=trailUrl+"/"+name;
        Context context = this.activity;
        String savePath=context.getExternalFilesDir("imgTrailRemote").getAbsolutePath()+"/"+name;
        Request.Builder builder =new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        // One client is created lazily and reused for every download.
        if(httpClient==null){
            httpClient=new OkHttpClient();
        }
        OkHttpClient client = httpClient;
        W.p(client, client, request).enqueue(new PhotoDownloadCallback(this, savePath, name,26));
    }

    private ArrayList parsePhotoList(){
        // endPlace is a ";"-separated list of "lat,lng,filename" entries. An entry with fewer than
        // three comma parts, or a name with no "_", throws on the array lookups.
        String picstr=trailRecord.endPlace;

        ArrayList photos=new ArrayList();
        if (picstr!=null) {
            Log.d("ContentValues", "photoStr:".concat(picstr));
            String[] segments=picstr.split(";");
            for (int i = 0; i < segments.length; i++) {
                String photoStr = segments[i];
                String[] arr=photoStr.split(",");
                String lat=arr[0];
                String lng=arr[1];
                String filename=arr[2];
                TrailSummary tmp=new TrailSummary();
                tmp.latitude= Double.parseDouble(lat);
                tmp.longitude= Double.parseDouble(lng);
                tmp.name=filename;
                // The thumbnail name swaps the extension: "x_1.mp4" and "x_1.jpg" both give
                // "x_1_m.jpg".
                if(filename.endsWith(".mp4")){
                    tmp.mark=filename.replace(".mp4","_m.jpg");
                }
                else
                    tmp.mark=filename.replace(".jpg","_m.jpg");
                String[] paths=filename.split("_");
                String timestr=paths[1];
                Log.d("ContentValues","ContentValues timeStr:"+timestr.substring(0,timestr.length()-5));
                String photoDir=activity.getExternalFilesDir("imgTrailRemote").getAbsolutePath();
                // An entry is skipped when either its name or its thumbnail would resolve outside
                // imgTrailRemote, so later reads and downloads stay within that directory.
                if(!isInsideDir(photoDir,tmp.name)||!isInsideDir(photoDir,tmp.mark)){
                    Log.e("ContentValues","skip photo:"+filename);
                    continue;
                }
                photos.add(tmp);
            }
        }
        return photos;
    }

    /**
     * Compares canonical paths and requires the base plus a separator as prefix, so "p.jpg"
     * passes, while "../x", the directory itself and a sibling such as "imgTrailRemote2" fail; an
     * IOException also gives false.
     */
    private static boolean isInsideDir(String dir, String name){
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rebuilds the photo list and resets the queue on each call. A thumbnail on disk gets its
     * marker now, while a missing one is queued instead. The full file is queued when missing too,
     * so one photo can add two names.
     */
    public final void parsePhotos(){
        photoList=parsePhotoList();
        photoIndex=0;
        downloadList.clear();
        final Context context = this.activity;
        String dir = context.getExternalFilesDir("imgTrailRemote").getAbsolutePath();
        for(int i=0;i<photoList.size();i++){
            TrailSummary it1 = (TrailSummary) this.photoList.get(i);
            String name = it1.mark;
            String saveName = StringUtils.pathBuilder(dir, "/").append(name).toString();
            File file = new File(saveName);
            if (!file.exists()) {
                downloadList.add(name);
            }
            else{
                addPhotoMarker(it1);
            }
            name = it1.name;
            saveName = StringUtils.pathBuilder(dir, "/").append(name).toString();
            File file1=new File(saveName);
            if(!file1.exists()){
                downloadList.add(name);
            }
        }
        // Downloads start only when something is missing; with nothing queued, MapRecorderWorker
        // is never posted from here.
        if(!downloadList.isEmpty()){
            downloadNextPhoto();
            return;
        }
    }

    public GeoJsonSource movingSource;
    /**
     * Starts at the first track point, so pointList must be non-empty. The source, icon and layer
     * ids are fixed, so a second call would reuse ids already in the style.
     */
    public final void addMovingPoint(){
        // 添加动点数据源
        Point pt = (Point) pointList.get(0);
        movingSource=new GeoJsonSource("moving-point", Feature.fromGeometry(pt));
        this.mapStyle.c(movingSource);

        // 添加自定义图标到地图样式
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.moving);
        mapStyle.a(bitmap, "moving-icon");

        // 创建 SymbolLayer
        Layer symbolLayer = new SymbolLayer("moving-point-layer", "moving-point");

        symbolLayer.b(PropertyFactory.iconImage("moving-icon"), PropertyFactory.iconAllowOverlap(true));
        mapStyle.b(symbolLayer);
    }

    /**
     * A field initializer, so it exists before onCreate runs and can be used by both the btn1
     * branch and onDestroy.
     */
    public final LocationHandler locationListener =new LocationHandler(2,this);


}
