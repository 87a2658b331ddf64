/*
 * Records a hike on a MapLibre map. Each fix posted on the EventBus as MSG_LOCATION_REFRESH
 * updates a red point and recenters the camera. While recording, the fix may be filtered and
 * smoothed, is appended to the parallel locations and pathPoints lists, is written to the
 * "recording" table and is drawn as a line, with live step, distance and duration readouts. Camera
 * results add photo or video markers, and saveRecord folds the fixes, photos and step count into
 * one "record" row, moves the media into imgTrail and opens RecordShowActivity. toggleRecording
 * resets this shared state when a recording starts; onCreate must set stepData before
 * onViewCreated runs, and mapStyle must exist before the first fix or marker is drawn.
 */
package app.map;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.W;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import app.callback.DatabaseHelper;
import app.callback.SwitchHolder;
import app.chat.ui.ActivityMessageHandler;
import androidx.appcompat.app.AlertDialog;
import org.maplibre.android.camera.CameraUpdateFactory;
import app.coord.CoordConverter;
import app.db.RecordDao;
import event.BusMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.exif.JsonUtils;
import app.geo.GeoUtils;
import app.records.GeoPoint;
import app.records.LocationFilter;
import app.records.RecordInfo;
import app.media.AppPreferences;
import app.media.MediaUtils;
import androidx.core.app.ActivityCompat;
import org.maplibre.android.style.layers.PropertyValue;
import app.util.PathUtils;
import app.trail.TrailPoint;
import app.trail.TrailSummary;

import com.garrora.step.LocationService;
import com.garrora.step.R;
import com.garrora.step.camera.CameraXActivity;
import com.garrora.step.record.RecordShowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.greenrobot.eventbus.ThreadMode;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Style;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;

/**
 * A single onClick handles every button on the screen by branching on the clicked view's id, so
 * every click listener set in onViewCreated is this fragment.
 */
public class TrailRecordFragment extends Fragment implements View.OnClickListener{
    public MapView mapView;
    public Button recordButton;

    public TextView stepsText,distanceText,distanceUnitText,durationText,altitudeText,speedText,viewRecordText,shareText,statusText;
    public ImageView cameraButton;
    public SharedPreferences prefs;

    public long startTime;
    public MapLoadTimer stepCounter;

    public AppPreferences stepData;
    /**
     * Step baseline subtracted from stepData.syncCount for the shown and saved step counts; with
     * syncCount 5300 and stepOffset 5000 the screen shows 300.
     */
    public int stepOffset=0;
    public Style mapStyle;
    /**
     * Row id of the last saved record; -1 means none, and onClick opens the record screen only
     * when this is 0 or more.
     */
    public long lastRecordId=-1;
    public GeoJsonSource trailLineSource;
    public LineLayer trailLineLayer;
    /**
     * When set, the next STEP_COUNTER_REFRESH message copies the current syncCount into stepOffset
     * and clears this flag.
     */
    public boolean pendingStepRefresh = false;
    /**
     * Gates filtering, smoothing, storage and statistics in onMessageEvent; while true,
     * startLocationUpdates returns without requesting anything.
     */
    public boolean recording = false;
    /**
     * Set only when a fix is recorded, so onActivityResult refuses media until at least one fix
     * has been stored; it also supplies the media's altitude.
     */
    public TrailPoint lastLocation;
    /**
     * locations and pathPoints are appended and cleared together, and the smoothing step edits the
     * last entry of both, so each index in one must match the same index in the other.
     */
    public ArrayList<TrailPoint> locations = new ArrayList<TrailPoint>();
    /**
     * Path length in metres, summed segment by segment and recomputed in full after a smoothing
     * step.
     */
    public double totalDistance = 0;
    /**
     * When not null, its name, startTime, endTime and note replace the author, cover, title and
     * remark of the start point written by saveRecord; toggleRecording sets it back to null.
     */
    public RecordInfo correction;
    public RecordDao recordDb;
    public SwitchHolder photoStore;
    /**
     * Zoom used for every camera move made on a new fix.
     */
    public double zoomLevel = 15d;
    public final int cameraRequestCode = 1;
    /**
     * Names of the photo markers on the map; each name is also the id of that marker's symbol
     * layer.
     */
    public final ArrayList sourceIds = new ArrayList();

    public final ActivityMessageHandler uiHandler = new ActivityMessageHandler(1, this);

    public Timer timer;
    public final int cameraActivityRequestCode = 3;
    public LocationManager locationManager; // 同一个 manager 用来请求不同 provider 的定位更新
    public final int locationRequestCode = 2;
    public final int backgroundRequestCode = 3;
    public boolean followLocation;
    public GeoJsonSource movingPointSource;
    /**
     * Built on the first stop request and shown again on later ones, so at most one is created per
     * fragment.
     */
    public AlertDialog stopDialog=null;
    public ArrayList<Point> pathPoints = new ArrayList<Point>();
    /**
     * Updated on every fix, recording or not; onActivityResult needs it set and takes a photo's
     * position from it.
     */
    public LatLng currentLatLng = null;
    public ArrayList<TrailSummary> photos = new ArrayList<TrailSummary>();
    /**
     * The one listener handed to every requestLocationUpdates call, for both the gps and network
     * providers.
     */
    public final LocationHandler locationListener = new LocationHandler(0, this);
    public boolean active = true;
    public LocationFilter locationFilter;

    /**
     * Null-checked before each camera move, so fixes that arrive before it is set only skip the
     * recentering.
     */
    public MapLibreMap mapController;

    /**
     * Unregisters from the bus, cancels the timer and closes both database helpers opened in onViewCreated.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MapView mapView2 = this.mapView;
        if (mapView2 != null) {
            mapView2.f();
        }
        Timer timer2 = this.timer;
        if (timer2 != null) {
            timer2.cancel();
        }
        // The helper is closed only when onViewCreated created the DAO.
        if (this.recordDb != null) {
            ((DatabaseHelper)recordDb.helper).close();
        }
        if (this.photoStore != null) {
            ((DatabaseHelper)photoStore.primary).close();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_trail, container, false);
    }

    @Override // androidx.fragment.app.Fragment, android.content.ComponentCallbacks
    public final void onLowMemory() {
        super.onLowMemory();
        this.mapView.g();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        MapRenderer mapRenderer = this.mapView.C;
        if (mapRenderer != null) {
            mapRenderer.onPause();
        }
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // cameraActivityRequestCode and backgroundRequestCode are both 3. They arrive through
        // different callbacks, this one and onActivityResult, so they do not clash.
        if (requestCode == this.cameraRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(requireContext(), CameraXActivity.class), this.cameraActivityRequestCode);
            } else {
                Toast.makeText(getContext(), "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == this.locationRequestCode) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        } else if (requestCode == this.backgroundRequestCode) {
            // Success is shown only when granted; "backgroundset" is set either way, so a later
            // request goes to the settings page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "授权成功", Toast.LENGTH_SHORT).show();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("backgroundset", true);
            editor.apply();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        MapRenderer mapRenderer = this.mapView.C;
        if (mapRenderer != null) {
            mapRenderer.onResume();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onSaveInstanceState(Bundle outState) {
        this.mapView.h(outState);
    }

    // 公开方法，将位图按宽度等比缩放为50像素宽，紧接着保存到指定位置
    public static void saveScaledBitmap(Bitmap bitmapRaw,String filePath){
        try {
            int width = bitmapRaw.getWidth();
            int newWidth=50;
            // The scale keeps the aspect ratio: a 4000×3000 bitmap gets 50/4000 = 0.0125 on both
            // axes, giving an image 50 pixels wide and about 37.5 pixels high before createBitmap
            // rounds it.
            float scaleWidth = ((float) newWidth) / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth,scaleWidth);
            Bitmap bitmapNew = Bitmap.createBitmap(bitmapRaw,
                    0,0,
                    bitmapRaw.getWidth(),
                    bitmapRaw.getHeight(), matrix,
                    true);
            // Whatever is at filePath is overwritten, and the output is JPEG at quality 100
            // whatever the source format was; an IOException comes back out as a RuntimeException.
            File fileNew = new File(filePath);
            FileOutputStream out = new FileOutputStream(fileNew);
            bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }catch(IOException e2){
            throw new RuntimeException(e2);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // stepData must already be set, by onCreate, before this runs, because the check below reads
        // stepData.city.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        TextView share = (TextView)view.findViewById(R.id.record_trail_share);
        this.shareText = share;
        TextView status = (TextView)view.findViewById(R.id.record_trail_status);
        this.statusText = status;
        TextView steps = (TextView)view.findViewById(R.id.record_trail_steps);
        this.stepsText = steps;
        TextView distance = (TextView)view.findViewById(R.id.record_trail_distance);
        this.distanceText = distance;
        TextView distanceUnit = (TextView)view.findViewById(R.id.record_trail_distance_unit);
        this.distanceUnitText = distanceUnit;
        TextView duration = (TextView)view.findViewById(R.id.record_trail_duration);
        this.durationText = duration;
        TextView altitude = (TextView)view.findViewById(R.id.record_trail_altitude);
        this.altitudeText = altitude;
        TextView speed = (TextView)view.findViewById(R.id.record_trail_speed);
        this.speedText = speed;
        TextView viewRecord = (TextView)view.findViewById(R.id.trail_show_record);
        this.viewRecordText = viewRecord;
        ImageView camera = (ImageView)view.findViewById(R.id.trail_record_camera);
        this.cameraButton = camera;
        View locationBtn = view.findViewById(R.id.map_location);
        locationBtn.setOnClickListener(this);
        this.cameraButton.setOnClickListener(this);
        this.viewRecordText.setOnClickListener(this);
        this.shareText.setOnClickListener(this);
        Button recordBtn = (Button)view.findViewById(R.id.trailrecord_button);
        this.recordButton = recordBtn;
        recordBtn.setOnClickListener(this);
        // Both stores keep a writable database open until onDestroy closes it. Fixes and photos are
        // written to it during a recording.
        RecordDao recordDao = new RecordDao(requireContext(), 22);
        this.recordDb = recordDao;
        SQLiteDatabase recordWriteDb = ((DatabaseHelper)this.recordDb.helper).getWritableDatabase();
        recordDao.database = recordWriteDb;
        SwitchHolder photoStoreHolder = new SwitchHolder(requireContext(), 22);
        this.photoStore = photoStoreHolder;
        SQLiteDatabase photoWriteDb = ((DatabaseHelper)photoStoreHolder.primary).getWritableDatabase();
        photoStoreHolder.secondary = photoWriteDb;
        final MapView mapView2 = (MapView)view.findViewById(R.id.trailrecord_map);
        this.mapView = mapView2;
        mapView2.e(savedInstanceState);
        mapView2.a(new MapReadyCallback(0, this));

        // Registration here pairs with the unregister in onDestroy; from this point onMessageEvent
        // receives bus messages.
        EventBus.getDefault().register(this);
        this.prefs = requireContext().getSharedPreferences("stepInfo", Context.MODE_PRIVATE);
        // stepCounter is created here but is started only by toggleRecording, when a recording
        // begins.
        this.stepCounter = new MapLoadTimer(this);
        // With location permission held and no city yet in stepData, a non-manual request starts,
        // which asks only the network provider for updates.
        if (MediaUtils.hasLocationPermission(getContext()) && stepData.city == null) {
            followLocation = false;
            startLocationUpdates(false);
        }
    }

    /**
     * Derives three ids from the summary's name: "point-source-<name>" for the point source,
     * "marker-icon-<name>" for the image and the bare name for the symbol layer, so a name "a.jpg"
     * gives "point-source-a.jpg", "marker-icon-a.jpg" and "a.jpg". The name goes into sourceIds so
     * toggleRecording can reach the marker when a new recording starts. mapStyle must be set.
     */
    public final void addPhotoMarker(TrailSummary trailSummary, Bitmap bitmap) {
        String sourceId = "point-source-" + trailSummary.name;
        mapStyle.c( new GeoJsonSource(sourceId,Feature.fromGeometry(Point.fromLngLat(trailSummary.longitude, trailSummary.latitude))));
        String imageId = "marker-icon-" + trailSummary.name;
        mapStyle.a(bitmap, imageId);
        Layer pointLayer = new SymbolLayer(trailSummary.name, sourceId);
        pointLayer.b(JsonUtils.iconImage(imageId), JsonUtils.iconAllowOverlap());
        mapStyle.b(pointLayer);
        sourceIds.add(trailSummary.name);
    }

    /**
     * Returns true only when both coarse and fine location are granted. With showRequest false it
     * just reports; with true it also asks for both permissions under locationRequestCode and
     * still returns false, so callers must not treat the request as a grant.
     */
    public final boolean checkLocationPermission(boolean showRequest) {
        int coarse = ContextCompat.checkSelfPermission(requireContext(), "android.permission.ACCESS_COARSE_LOCATION");
        int fine = ContextCompat.checkSelfPermission(requireContext(), "android.permission.ACCESS_FINE_LOCATION");
        if (coarse == PackageManager.PERMISSION_GRANTED && fine == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (!showRequest) {
            return false;
        }
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        ActivityCompat.requestPermissions(requireActivity(), perms, locationRequestCode);
        return false;
    }

    /**
     * Called only while movingPointSource is null. It creates the fixed "moving-point" source and
     * the "circle-layer" layer that draws an 8-pixel red circle, and later fixes pass a new point
     * feature to the existing source.
     */
    public final void addMovingPointLayer(LatLng latLng) {
        Point point = Point.fromLngLat(latLng.b(), latLng.a());
        GeoJsonSource source = new GeoJsonSource("moving-point",Feature.fromGeometry(point));
        movingPointSource = source;
        mapStyle.c( source);
        CircleLayer circleLayer = new CircleLayer();
        circleLayer.initialize("circle-layer", "moving-point");
        circleLayer.b(new PropertyValue("circle-radius", (Float)8.0f),
                new PropertyValue("circle-color", org.maplibre.android.utils.ColorUtils.colorToRgbaString(Color.RED)));
        mapStyle.b(circleLayer);
    }

    /**
     * Shows only a toast unless at least two fixes were collected. Otherwise it builds every
     * column from locations, photos, totalDistance and the step counts, inserts one "record" row,
     * moves the media out of imgTrailTemp, opens the record screen and remembers the row id.
     */
    public final void saveRecord() {
        if (locations.size() > 1) {
            TrailPoint localPathFirstLocation = locations.get(0).clone();
            // The start point is a clone of the first fix. When correction is set, four text
            // fields come from it, while latitude and longitude are taken again from the first
            // fix.
            if (correction != null) {
                localPathFirstLocation.author = correction.name;
                localPathFirstLocation.cover = correction.startTime;
                localPathFirstLocation.title = correction.endTime;
                localPathFirstLocation.remark = correction.note;
                localPathFirstLocation.latitude = locations.get(0).latitude;
                localPathFirstLocation.longitude = locations.get(0).longitude;
            }
            // endTime is the timestamp of the TrailPoint that W.f returns for 1, and the span
            // endTime - startTime feeds both the duration in seconds and the average speed. With
            // totalDistance 1200 and a span of 600000, duration is "600.0" and averageSpeed is
            // 1200 × 1000 / 600000 = 2.0.
            long endTime = ((TrailPoint)W.f(1, locations)).timestamp;
            double averageSpeed = (totalDistance * 1000.0d) / (float) (endTime - startTime);
            Date dateTime = new Date(startTime);
            // The pattern ends in a space, so the name and date columns both carry a trailing
            // space after the seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
            String name = simpleDateFormat.format(dateTime);
            // This encoded path string is what goes into the "pathline" column; the distance
            // column gets distanceTotal.
            String distance = GeoUtils.encodePath(locations, true);
            String duration = String.valueOf((endTime - startTime) / 1000.0f);
            // Steps for the record are the sync count minus the baseline, the same figure shown
            // live in stepsText.
            String stepCount = String.valueOf(stepData.syncCount - stepOffset);
            GeoPoint geoPoint = CoordConverter.toGeoPoint(localPathFirstLocation.latitude, localPathFirstLocation.longitude);
            StringBuffer stratPointBuffer = new StringBuffer();
            // The start point is stored as ten comma-joined fields in this fixed order. Its
            // position first goes through CoordConverter.toGeoPoint.
            stratPointBuffer.append(geoPoint.latitude).append(",").append(geoPoint.longitude).append(",").append(localPathFirstLocation.id).append(",")
                    .append(localPathFirstLocation.timestamp).append(",").append(localPathFirstLocation.speed).append(",").append(localPathFirstLocation.heading).append(",")
                    .append(localPathFirstLocation.author).append(",").append(localPathFirstLocation.cover).append(",").append(localPathFirstLocation.title).append(",")
                    .append(localPathFirstLocation.remark);
            String stratPoint = stratPointBuffer.toString();
            String endPoint = "";
            // endpoint is "correct" when trail correction is on and an empty string otherwise,
            // matching whether the fixes went through the filter and smoothing in onMessageEvent.
            if (stepData.trailCorrect) {
                endPoint = "correct";
            }
            String distanceTotal = String.valueOf(totalDistance);
            String averageSpeedText = String.valueOf(averageSpeed);
            StringBuffer stringBuffer = null;
            String photoListStr = null;
            // Each photo becomes six fields, in this order: latitude and longitude converted by
            // CoordConverter, file name, thumbnail name, time and altitude, ending in ";". Two
            // photos give "lat,lng,name,mark,time,alt;lat,lng,name,mark,time,alt;". With no photos
            // the column is stored as null, not as an empty string.
            if(!photos.isEmpty()){
                stringBuffer = new StringBuffer();
                for (int i = 0;i<photos.size();i++) {
                    TrailSummary photo = photos.get(i);
                    GeoPoint txPoint = CoordConverter.toGeoPoint(photo.latitude, photo.longitude);
                    stringBuffer.append(txPoint.latitude).append(",").append(txPoint.longitude).append(",").append(photo.name).append(",")
                            .append(photo.mark).append(",").append(photo.time).append(",").append(photo.altitude).append(";");
                }
            }
            if(stringBuffer==null){
                photoListStr=null;
            }else{
                photoListStr=stringBuffer.toString();
            }

            // This uses its own RecordDao. The row is written between open and close, and
            // the new row id is kept for the record screen.
            RecordDao recordHelper = new RecordDao(requireContext(),21);
            recordHelper.open();
            // ---------insert db-----------------
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("distance", distanceTotal);
            values.put("duration", duration);
            values.put("averagespeed", averageSpeedText);
            values.put("stepcount", stepCount);
            values.put("photo", photoListStr);
            values.put("pathline", distance);
            values.put("stratpoint", stratPoint);
            values.put("endpoint", endPoint);
            values.put("date", name);
            // SQLiteDatabase.insert returns -1 on failure; that value still becomes lastRecordId,
            // and onClick then keeps the record link inert because it needs an id of 0 or more.
            long newRowId = ((SQLiteDatabase) recordHelper.database).insert("record", null, values);
            recordHelper.close();

            // 把照片文件从temp目录移到/imgtrail目录下,先获取两个目录的绝对地址
            if(!photos.isEmpty()){
                Context context = requireContext();
                String newImgPathat = context.getExternalFilesDir("imgTrail").getAbsolutePath();
                String tempImgPath = requireContext().getExternalFilesDir("imgTrailTemp").getAbsolutePath();
                for(int j=0;j<photos.size();j++){
                    TrailSummary photo = photos.get(j);

                    // Both the full file, named by name, and its thumbnail, named by mark, move
                    // from imgTrailTemp to imgTrail under the same names that the photo column
                    // lists.
                    File tempFileImg = new File(PathUtils.join(tempImgPath,"/").append(photo.name).toString());
                    tempFileImg.renameTo(new File(PathUtils.join(newImgPathat,"/").append(photo.name).toString()));
                    File tempFileMin = new File(PathUtils.join(tempImgPath,"/").append(photo.mark).toString());
                    tempFileMin.renameTo(new File(PathUtils.join(newImgPathat,"/").append(photo.mark).toString()));
                }
            }

            // The new row id goes out as the int extra "record_id" with "fromRecord" true; the
            // view-record link made visible below reopens the same row later without that flag.
            Intent showRecordIntent = new Intent(requireContext(), RecordShowActivity.class);
            showRecordIntent.putExtra("record_id", (int) newRowId);
            showRecordIntent.putExtra("fromRecord", true);
            startActivity(showRecordIntent);
            lastRecordId = newRowId;
            this.viewRecordText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getContext(), "没有记录到路径", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The button's tag doubles as the recording state: "checked" while recording and null when
     * idle. Both toggleRecording and onClick read it that way, and the icon and label change with
     * it.
     */
    public final void updateRecordButton(boolean startRecording) {
        if (startRecording) {
            this.recordButton.setTag("checked");
            Resources r = this.getResources();
            Drawable dr = r.getDrawable(R.drawable.pause_record_trail);
            this.recordButton.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
            this.recordButton.setText("停止记录");
            return;
        }
        Drawable dr = this.getResources().getDrawable(R.drawable.rec_record_trail);
        this.recordButton.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        this.recordButton.setText("开始徒步");
        this.recordButton.setTag(null);
    }

    /**
     * Skipped entirely while recording. With fine location granted, network updates are always
     * requested, and gps updates are added when manual is true and the gps provider is enabled;
     * both use no minimum interval and a 5-metre minimum distance. Without the grant, it asks for
     * fine location under locationRequestCode instead.
     */
    public final void startLocationUpdates(boolean manual) {
        if (recording) {
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        }
        int fine = ContextCompat.checkSelfPermission(requireContext(), "android.permission.ACCESS_FINE_LOCATION");
        if (fine == PackageManager.PERMISSION_GRANTED) {
            LocationHandler listener = this.locationListener;
            if (manual && locationManager.isProviderEnabled("gps")) {
                locationManager.requestLocationUpdates("gps", 0L, 5.0F, listener);
            }
            locationManager.requestLocationUpdates("network", 0L, 5.0F, listener);
            return;
        }
        ActivityCompat.requestPermissions(requireActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, locationRequestCode);
    }

    /**
     * With an idle button (null tag) this starts a recording; otherwise it shows the stop dialog,
     * whose confirm button is a RecordDialogListener built with 5.
     */
    public final void toggleRecording() {
        if (recordButton.getTag() == null) {
            // Clean temp image files
            Context context = requireContext();
            String tempImgPath = context.getExternalFilesDir("imgTrailTemp").getAbsolutePath();
            File tempImgFile = new File(tempImgPath);
            File[] childs = tempImgFile.listFiles();
            for(int c=0;c<childs.length;c++){
                childs[c].delete();
            }

            this.correction = null;
            SharedPreferences.Editor editor = prefs.edit();
            // The sync count at the start is saved as "recordStepStart" in the stepInfo
            // preferences before the step sensor is re-initialised over the bus.
            int steps = stepData.syncCount;
            editor.putInt("recordStepStart", steps);
            editor.apply();
            EventBus.getDefault().post(new BusMessage("MSG_initStepSensor", null));
            Context serviceContext = requireContext();
            // The foreground LocationService and the stepCounter timer start before the button
            // flips to the recording state.
            serviceContext.startForegroundService(new Intent(getContext(), LocationService.class));
            stepCounter.start();
            updateRecordButton(true);
            // An empty LineString is passed to the existing line source, which stays non-null, so
            // the next recorded fixes reuse it instead of creating "my-line-source" again.
            if (trailLineSource != null) {
                trailLineSource.a(Feature.fromGeometry(LineString.fromLngLats(new ArrayList<Point>())));
            }
            // Marker names are handed to mapStyle.g before sourceIds is cleared; after the clear
            // below, the previous recording's names are gone.
            int photoNum = sourceIds.size();
            for(int p=0;p<photoNum;p++) {
                mapStyle.g((String) sourceIds.get(p));

            }
            sourceIds.clear();
            locations.clear();
            pathPoints.clear();
            photos.clear();
            // The readouts are reset by hand to zero values. totalDistance is not touched here;
            // onMessageEvent sets it to 0 when the first recorded fix arrives.
            statusText.setVisibility(View.GONE);
            viewRecordText.setVisibility(View.GONE);
            cameraButton.setVisibility(View.VISIBLE);
            durationText.setText("00:00:00");
            distanceText.setText("0.00");
            stepsText.setText("0");
            return;
        }
        Dialog dialog = this.stopDialog;
        if (dialog != null) {
            dialog.show();
            return;
        }

        Context context = requireContext();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("停止纪录？");
        dialogBuilder.setPositiveButton("确定", new RecordDialogListener(this,5));
        dialogBuilder.setNegativeButton("取消", null);
        this.stopDialog = dialogBuilder.create();
        this.stopDialog.show();

    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.trailrecord_button) {
            if (!checkLocationPermission(false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
                builder.setTitle("你正在进行轨迹记录，是否为其提供位置权限？");
                builder.setPositiveButton("是", new RecordDialogListener(this, 1));
                builder.setNegativeButton("否", null);
                builder.create().show();
                return;
            }
            if (this.recordButton.getTag() == null
                    && ContextCompat.checkSelfPermission(this.requireContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
                builder.setTitle("始终允许定位权限");
                builder.setMessage("请在设置>应用管理>\"徒步者\">权限管理>位置信息>选择“始终允许”，否则可能无法定位");
                builder.setPositiveButton("确定", new RecordDialogListener(this, 0));
                builder.setNegativeButton("取消", new RecordDialogListener(this, 7));
                builder.create().show();
            } else {
                toggleRecording();
            }

        } else if (view.getId() == R.id.trail_record_camera) {

            // The camera screen opens only when both CAMERA and RECORD_AUDIO are granted;
            // otherwise a dialog offers to request them.
            int hasCamera = ContextCompat.checkSelfPermission(requireContext(), "android.permission.CAMERA");
            if (hasCamera == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(requireContext(), "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                Log.d("ContentValues", "has permission");
                startActivityForResult(new Intent(this.requireContext(), CameraXActivity.class), this.cameraActivityRequestCode);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
            builder.setTitle("是否允许拍照、录制视频及录制音频？");
            builder.setMessage("徒步轨迹记录过程中拍照及录视频需要这些权限");
            builder.setPositiveButton("允许", new RecordDialogListener(this, 6));
            builder.setNegativeButton("不允许", null);
            builder.create().show();

        } else {
            if (view.getId() == R.id.trail_show_record) {
                // Opens the last saved record only after saveRecord has stored one during this
                // fragment's lifetime.
                if (this.lastRecordId >= 0) {
                    Intent showRecord = new Intent(this.requireContext(), RecordShowActivity.class);
                    showRecord.putExtra("record_id", (int) this.lastRecordId);
                    this.startActivity(showRecord);
                    return;
                }
                return;
            }
            if (view.getId() == R.id.record_trail_share) {
                return;
            }
            if (view.getId() == R.id.map_location) {
                if (!this.checkLocationPermission(false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
                    builder.setTitle("你正在进行定位操作，是否为其提供位置权限？");
                    builder.setPositiveButton("允许", new RecordDialogListener(this, 2));
                    builder.setNegativeButton("不允许", null);
                    builder.create().show();
                    return;
                }
                // The locate button is the only place that sets followLocation to true, and it
                // also allows the gps provider.
                followLocation = true;
                startLocationUpdates(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage busMessage) {
        String str = busMessage.type;
        String text = "MSG_CITY_REQ";
        if (text.equals(str)) {
            followLocation = false;
            startLocationUpdates(false);
            return;
        }
        text = "MSG_LOCATION_REQ";
        if (text.equals(str)) {
            followLocation = false;
            startLocationUpdates(true);
            return;
        }
        text = "STEP_COUNTER_REFRESH";
        if (text.equals(str)) {
            if (this.pendingStepRefresh) {
                this.stepOffset = this.stepData.syncCount;
                this.pendingStepRefresh = false;
            }
            return;
        }
        text = "MSG_LOCATION_REFRESH";
        if (text.equals(str)) {
            // The filter writes into this fix object, and the same object is what gets stored in
            // locations, so later smoothing edits a stored point in place.
            TrailPoint location = (TrailPoint)busMessage.data;
            boolean pathSmoothed = false;
            if (this.recording&& this.stepData.trailCorrect) {
                // A second fix more than 50 metres from the only stored one discards that stored
                // point, so the new fix starts the path. A first point 80 m away gives haversineKm
                // 0.08, which times 1000 is 80, above 50, so both lists are emptied.
                if (this.locations.size()==1&&GeoUtils.haversineKm(((TrailPoint)this.locations.get(0)).latitude,
                        ((TrailPoint)this.locations.get(0)).longitude,
                        location.latitude,location.longitude)*1000 > 50){
                    this.locations.clear();
                    this.pathPoints.clear();
                }
                // 按定位精度对新点做卡尔曼滤波
                if (!this.locations.isEmpty()) {
                    // The filter runs only once a point is stored, so the first fix of a recording
                    // is kept raw. locationFilter stores the estimate in latitude and longitude,
                    // its variance, and the last update time in time. A negative
                    // variance means there is no estimate yet.
                    LocationFilter filter = this.locationFilter;
                    double latitude = location.latitude;
                    double longitude = location.longitude;
                    double accuracy = location.accuracy;
                    long timestamp = location.timestamp;
                    // Accuracy is floored at 1 metre, so the gain's denominator can never be zero,
                    // even with a variance of 0.
                    if (accuracy < 1.0d) {
                        accuracy = 1.0d;
                    }
                    double pAlt = filter.variance;
                    if (pAlt < 0.0d) {
                        filter.latitude = latitude;
                        filter.longitude = longitude;
                        filter.variance = accuracy * accuracy;
                        filter.time = timestamp;
                    } else {
                        // Between fixes the variance grows by the square of 3 metres per second of
                        // elapsed time. From variance 100, a fix 2000 ms later adds (2 × 3)² = 36
                        // for 136; with accuracy 10 the gain is 136 / (100 + 136) ≈ 0.576, the
                        // estimate moves 57.6% of the way to the new fix, and the variance drops
                        // to about 57.6. A fix with the same or an older timestamp adds nothing
                        // and keeps the stored time.
                        long tms = timestamp - filter.time;
                        if (tms > 0) {
                            double maxSpeedMs = (tms / 1000.0d) * 3.0d;
                            filter.variance = pAlt + (maxSpeedMs * maxSpeedMs);
                            filter.time = timestamp;
                        }
                        double pAlt2 = filter.variance;
                        double kg = pAlt2 / ((accuracy * accuracy) + pAlt2);
                        double f2 = filter.latitude;
                        filter.latitude = f2 + (kg * (latitude - f2));
                        double f3 = filter.longitude;
                        filter.longitude = f3 + (kg * (longitude - f3));
                        filter.variance = pAlt2 * (1.0d - kg);
                    }
                    double vLatL = this.locationFilter.latitude;
                    double vLngL = this.locationFilter.longitude;
                    location.latitude = vLatL;
                    location.longitude = vLngL;
                }

                // 期望的轨迹平滑
                int locationNum=this.locations.size();
                // A is the second-to-last stored fix, B the last one and C the new fix. For A at
                // 0, C 10 m ahead and B 12 m to the side halfway between them, |AB| and |BC| are
                // 13 each, and their sum of 26 exceeds 2 × 10 = 20, so B moves onto the line. Its
                // altitude is averaged too.
                if(locationNum>=2) {
                    TrailPoint lastFiltered = this.locations.get(locationNum - 2);
                    TrailPoint thisRaw = this.locations.get(locationNum - 1);
                    double a = GeoUtils.haversineKm(lastFiltered.latitude, lastFiltered.longitude,
                            location.latitude, location.longitude) * 2;
                    double b = GeoUtils.haversineKm(lastFiltered.latitude, lastFiltered.longitude,
                            thisRaw.latitude, thisRaw.longitude) + GeoUtils.haversineKm(
                            thisRaw.latitude, thisRaw.longitude,
                            location.latitude, location.longitude);
                    // 如果2|AC|<|AB|+|BC|就把B点调整成AC中点
                    if (a < b) {
                        pathSmoothed = true;
                        // 修改点
                        thisRaw.latitude = (lastFiltered.latitude + location.latitude) / 2;
                        thisRaw.longitude = (lastFiltered.longitude + location.longitude) / 2;
                        thisRaw.altitude = (lastFiltered.altitude + location.altitude) / 2;

                        // 同时更变绘制
                        Point smoothedPoint = Point.fromLngLat(thisRaw.longitude,thisRaw.latitude);
                        // The matching last entry of pathPoints is swapped for the moved point, so
                        // the drawn line follows the edited fix; this needs pathPoints to be
                        // non-empty whenever locations holds two or more entries.
                        pathPoints.remove(pathPoints.size()-1);
                        pathPoints.add(smoothedPoint);
                    }
                }
            }

            // Every fix, recorded or not, recenters the map at zoomLevel when mapController is set
            // and updates the red point.
            Point point = Point.fromLngLat(location.longitude, location.latitude);
            LatLng latLng = new LatLng(location.latitude, location.longitude);
            this.currentLatLng = latLng;
            MapLibreMap mapboxMap = this.mapController;
            if (mapboxMap != null) {
                CameraPosition camera = new CameraPosition(latLng, zoomLevel, -1.0d, -1.0d, null);
                mapboxMap.d(CameraUpdateFactory.newCameraPosition(camera));
            }

            if (this.movingPointSource == null) {
                addMovingPointLayer(latLng);
            }
            else {
                this.movingPointSource.a(Feature.fromGeometry(point));
            }

            // Altitude is shown with one decimal for every fix, outside the recording check.
            String altStr = String.format("%.1f", Double.valueOf(location.altitude));
            this.altitudeText.setText(altStr);

            // Each recorded fix is also written straight away to the "recording" table through the
            // long-lived writable database opened in onViewCreated.
            if (this.recording) {
                this.lastLocation = location;
                this.locations.add(location);
                ContentValues values = new ContentValues();
                values.put("date", Long.valueOf(location.timestamp));
                values.put("latitude", Double.valueOf(location.latitude));
                values.put("longitude", Double.valueOf(location.longitude));
                values.put("altitude", Double.valueOf(location.altitude));
                values.put("speed", Float.valueOf(location.speed));
                values.put("accuracy", Float.valueOf(location.accuracy));
                values.put("bearing", Float.valueOf(location.heading));
                ((SQLiteDatabase) this.recordDb.database).insert("recording", null, values);
                this.pathPoints.add(point);
                // Elapsed time comes from the wall clock against startTime, not from the fixes'
                // own timestamps, and the readouts refresh only when a recorded fix arrives.
                long timeElapsed = (System.currentTimeMillis() - startTime) / 1000;
                this.stepsText.setText("" + (this.stepData.syncCount - this.stepOffset));
                this.durationText.setText(MediaUtils.formatDuration(((int) timeElapsed)));
                // One fix gives 0. After a smoothing step an earlier point has moved, so the whole
                // path is summed again. Otherwise the segment between the points that W.f returns
                // for 2 and 1 is added, converted from kilometres, so 0.012 km adds 12 metres.
                if (this.locations.size() < 2) {
                    this.totalDistance = 0d;
                } else if (pathSmoothed) {
                    // 校正后需重新计算总长度
                    this.totalDistance = GeoUtils.calculateTotalDistance(this.locations);
                } else {
                    TrailPoint last = (TrailPoint) W.f(1, this.locations);
                    TrailPoint preLast = (TrailPoint) W.f(2, this.locations);
                    double len = GeoUtils.haversineKm(preLast.latitude, preLast.longitude, last.latitude, last.longitude);
                    this.totalDistance += len * 1000.0d;
                }
                // From 1000 metres on, the readout switches to kilometres: 1534.2 shows "1.53" 公里,
                // while 870 shows "870.00" 米.
                if (this.totalDistance >= 1000.0d) {
                    this.distanceUnitText.setText("公里");
                    String distKm = String.format("%.2f", Double.valueOf(this.totalDistance / 1000.0d));
                    this.distanceText.setText(distKm);
                } else {
                    this.distanceUnitText.setText("米");
                    String distM = String.format("%.2f", Double.valueOf(this.totalDistance));
                    this.distanceText.setText(distM);
                }
                // The line needs two points. The first time, its source and layer are created with
                // the colour and width from stepData; afterwards, the full pathPoints line is
                // passed to the existing source on each fix.
                if (this.pathPoints.size() >= 2) {
                    // 绑定线Layer的source
                    if (this.trailLineSource == null) {
                        this.trailLineSource = new GeoJsonSource("my-line-source", Feature.fromGeometry(LineString.fromLngLats(this.pathPoints)));
                        this.mapStyle.c(this.trailLineSource);
                        LineLayer lineLayer = new LineLayer("my-line-layer", "my-line-source");
                        lineLayer.b(JsonUtils.lineColor(this.stepData.trailColor), JsonUtils.lineWidth((float) stepData.trailWidth));
                        this.trailLineLayer = lineLayer;
                        this.mapStyle.b(this.trailLineLayer);
                    } else {
                        this.trailLineSource.a(Feature.fromGeometry(LineString.fromLngLats(this.pathPoints)));
                    }
                }
                // When exactly two fixes are stored, uiHandler gets one message with what = 1 and
                // the current LatLng.
                if (this.locations.size() == 2) {
                    Message msg = new Message();
                    msg.obj = latLng;
                    msg.what = 1;
                    this.uiHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraActivityRequestCode&&resultCode==2&&data!=null) {
            String urlPath = data.getStringExtra("url");
            String mediaType = data.getStringExtra("type");
            String imgName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
            // 确认已拿到定位
            if (this.currentLatLng==null || this.lastLocation==null) {
                Toast.makeText(getContext(), "未获取定位信息!", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d("ContentValues", "name:"+imgName+"   url:"+urlPath);
            if("video".equals(mediaType)){
                // 视频处理
                // 视频抽帧得到图片位图
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(urlPath);
                Bitmap bitmapRaw = media.getFrameAtTime();
                try {
                    media.release();
                } catch (IOException e2) {
                    throw new RuntimeException(e2);
                }
                // 把位图缩放后存入临时文件夹
                String newImgName1 = imgName.replace(".mp4","_m.jpg");
                Context context = requireContext();
                String newImgPath = context.getExternalFilesDir("imgTrailTemp").getAbsolutePath()+"/"+newImgName1;
                saveScaledBitmap(bitmapRaw,newImgPath);
                Bitmap bitmapNew = MediaUtils.createWatermarkedBitmap(requireContext(),newImgPath);
                TrailSummary trailSummary = new TrailSummary();
                // A video's position comes from lastLocation, the last recorded fix.
                trailSummary.latitude = lastLocation.latitude;
                trailSummary.longitude = lastLocation.longitude;
                trailSummary.altitude = lastLocation.altitude;
                trailSummary.time = System.currentTimeMillis();
                trailSummary.name = imgName;
                trailSummary.mark = newImgName1;
                addPhotoMarker(trailSummary, bitmapNew);
                // 把相片记录到本地数据库
                photos.add(trailSummary);
                photoStore.insertRecording(trailSummary);
            }else{
                // 照片处理：缩放后保存缩略图，再用BitmapFactory.decodeFile读取
                String newImgPath = urlPath.replace(".jpg","_m.jpg");
                String newImgName = imgName.replace(".jpg","_m.jpg");
                File tempFileImg = new File(urlPath);
                Bitmap bitmapRaw = null;
                try {
                    bitmapRaw = MediaStore.Images.Media.getBitmap(this.requireContext().getContentResolver(), Uri.fromFile(tempFileImg));
                }catch(IOException e1){
                    throw new RuntimeException(e1);
                }
                Log.d("ContentValues", "bitmapRaw with:"+bitmapRaw.getWidth()+" h:"+bitmapRaw.getHeight());
                saveScaledBitmap(bitmapRaw,newImgPath);
                Bitmap bitmapNew = BitmapFactory.decodeFile(newImgPath);
                TrailSummary trailSummary = new TrailSummary();
                // A photo's position comes from currentLatLng, the latest fix even when it was not
                // recorded, while its altitude still comes from lastLocation.
                trailSummary.latitude = currentLatLng.a();
                trailSummary.longitude = currentLatLng.b();
                trailSummary.altitude = lastLocation.altitude;
                trailSummary.time = System.currentTimeMillis();
                trailSummary.name = imgName;
                trailSummary.mark = newImgName;
                addPhotoMarker(trailSummary, bitmapNew);
                // 把相片记录到本地数据库
                photos.add(trailSummary);
                photoStore.insertRecording(trailSummary);
            }
        }

    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // stepData is fetched here because onViewCreated, which runs later, reads stepData.city.
        this.stepData = AppPreferences.getInstance(getContext());
    }

}
