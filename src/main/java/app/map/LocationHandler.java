/*
 * Reacts to location fixes for three screens chosen by type, with target cast to match: 0 is a
 * TrailRecordFragment, 1 a RecordShowActivity, and any other value a TrailTShowActivity. For the
 * recording fragment it moves the marker and camera and saves the position when it moved
 * noticeably. After a usable fix it shows the altitude, posts the location on the EventBus and
 * unregisters itself. For the two track screens it finds the nearest track point, shows
 * straight-line distances, and draws a dashed line from the user to that point.
 */
package app.map;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.W;

import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.trail.TrailTShowActivity;

import java.util.ArrayList;

import event.BusMessage;
import app.geo.GeoUtils;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.layers.LayoutPropertyValue;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.PaintPropertyValue;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;

public final class LocationHandler implements LocationListener {

    /**
     * Selects the branch in onLocationChanged and the class that target is cast to; if the two do
     * not match, the cast fails with ClassCastException.
     */
    public final int type;
    public final Object target;

    public LocationHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onProviderEnabled(final String x0) {

    }

    @Override
    public final void onProviderDisabled(final String x0) {

    }

    private final void onTrailProviderEnabled(final String x0) {

    }

    private final void onRecordProviderEnabled(final String x0) {

    }

    private final void onFragmentProviderEnabled(final String x0) {

    }

    private final void onRecordProviderDisabled(final String x0) {

    }

    private final void onTrailProviderDisabled(final String x0) {

    }

    private final void onTrailStatusChanged(final String x0, final int x1, final Bundle x2) {

    }

    private final void onFragmentProviderDisabled(final String x0) {

    }

    @Override
    public final void onStatusChanged(final String x0, final int x1, final Bundle x2) {

    }

    private final void onRecordStatusChanged(final String x0, final int x1, final Bundle x2) {

    }

    private final void onFragmentStatusChanged(final String x0, final int x1, final Bundle x2) {

    }

    @Override
    public final void onLocationChanged(Location location) {
        // Java matches case 1 by value even though it is written after default, so default handles
        // only types other than 0 and 1.
        switch (this.type) {
            case 0:
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                final double z = location.getAltitude();
                final TrailRecordFragment trailFrg = (TrailRecordFragment) target;
                // The stored position is rewritten only when latitude or longitude moved by more
                // than 0.1 degree: with 30.00 stored, a new 30.05 keeps it and a new 30.15 saves
                // it. The values are kept as float in SharedPreferences.
                if (Math.abs(trailFrg.stepData.latitude - lat) > 0.1 || Math.abs(trailFrg.stepData.longitude - lon) > 0.1) {
                    trailFrg.stepData.latitude = lat;
                    SharedPreferences.Editor editor = trailFrg.stepData.preferences.edit();
                    editor.putFloat("latitude", (float) lat);
                    editor.apply();
                    trailFrg.stepData.longitude = lon;
                    SharedPreferences.Editor editor2 = trailFrg.stepData.preferences.edit();
                    editor2.putFloat("longitude", (float) lon);
                    editor2.apply();
                    // active records that the stored position was refreshed; nothing here clears
                    // it, so it stays true from an earlier fix.
                    trailFrg.active = true;
                }
                trailFrg.currentLatLng = new LatLng(lat, lon);
                // Point.fromLngLat expects longitude before latitude.
                final Point point = Point.fromLngLat(trailFrg.currentLatLng.b(), trailFrg.currentLatLng.a());
                // The moving-point layer is added lazily on the first fix, at the current
                // position.
                if (trailFrg.movingPointSource == null) {
                    trailFrg.addMovingPointLayer(trailFrg.currentLatLng);
                }
                trailFrg.movingPointSource.a(Feature.fromGeometry(point));
                trailFrg.mapController.d(org.maplibre.android.camera.CameraUpdateFactory.newCameraPosition(new CameraPosition(trailFrg.currentLatLng, trailFrg.zoomLevel, -1.0, -1.0, null)));
                // While followLocation is on, a fix without altitude only moves the marker and
                // camera, and the listener stays registered for the next fix.
                if (trailFrg.followLocation && !location.hasAltitude()) {
                    break;
                }
                // From here the fix is treated as final: the altitude is shown with one decimal
                // and the Location is posted as MSG_LOCATION_SINGLE_REFRESH.
                Log.d("ContentValues", "locationListener lat:" + lat + " lon:" + lon + "  altitude:" + z);
                if (trailFrg.active) {
                    // uiHandler gets message 1 only when active is set, either by this fix or by
                    // an earlier one.
                    trailFrg.uiHandler.sendEmptyMessage(1);
                }
                trailFrg.altitudeText.setText(String.format("%.1f", location.getAltitude()));
                org.greenrobot.eventbus.EventBus.getDefault().post(new BusMessage("MSG_LOCATION_SINGLE_REFRESH", location));
                // removeUpdates(this) makes the listener one-shot once a fix gets past the
                // altitude check; the fragment must register it again to get a new reading.
                trailFrg.locationManager.removeUpdates(this);
                break;
            default:
                double lat2 = location.getLatitude();
                double lon2 = location.getLongitude();
                final double z2 = location.getAltitude();
                Log.d("ContentValues", "locationListener lat:" + lat2 + " lon:" + lon2 + " " + z2);
                LatLng latLng = new LatLng(lat2, lon2);
                TrailTShowActivity activity = (TrailTShowActivity) target;
                activity.mapLibreMap.d(org.maplibre.android.camera.CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, activity.photoScale, -1.0, -1.0, null)));
                Point curPoint = Point.fromLngLat(latLng.b(), latLng.a());
                double val = 10000;
                int index = 0;
                Log.d("ContentValues", " pointList.size():" + activity.pointList.size());
                // This is a linear search for the track point nearest the user. val starts at
                // 10000, so if no point is closer than that, index stays 0 and the line is drawn
                // to the first point. With equal distances the earlier point wins, because the
                // test is strict.
                for (int i = 0; i < activity.pointList.size(); i++) {
                    Point nextPoint = (Point) activity.pointList.get(i);
                    double temp = GeoUtils.distance(curPoint.latitude(), curPoint.longitude(), nextPoint.latitude(), nextPoint.longitude());
                    if (temp < val) {
                        index = i;
                        val = temp;
                    }
                }
                Log.d("ContentValues", val + " nearIndex:" + index + " totaldis:" + activity.trailRecord.distance);
                // distances along the track up to the nearest point; the results are not used
                for (int i = 0; i < index; i++) {
                    Point p1 = (Point) activity.pointList.get(i);
                    Point p2 = (Point) activity.pointList.get(i + 1);
                    GeoUtils.distance(p1.latitude(), p1.longitude(), p2.latitude(), p2.longitude());
                }
                // val1 is the straight-line distance to the first track point and val3 the
                // distance to the point W.f returns. The label shows both in kilometres with two
                // decimals.
                double val1 = GeoUtils.distance(curPoint.latitude(), curPoint.longitude(), ((Point) activity.pointList.get(0)).latitude(), ((Point) activity.pointList.get(0)).longitude());
                double val3 = GeoUtils.distance(curPoint.latitude(), curPoint.longitude(), ((Point) W.f(1, activity.pointList)).latitude(), ((Point) W.f(1, activity.pointList)).longitude());
                activity.avgAltitudeText.setVisibility(View.VISIBLE);
                activity.avgAltitudeText.setText("距始点:" + String.format("%.2f", val1) + "公里  终点:" + String.format("%.2f", val3) + "公里");
                // The dashed line always has exactly two points: the user's position and the
                // nearest track point.
                Point lastPoint = (Point) activity.pointList.get(index);
                ArrayList<Point> points = new ArrayList<>();
                points.add(curPoint);
                points.add(lastPoint);
                // While movingSource is null, the dashed-line source and layer are created with
                // the fixed ids dashed-line-source and dashed-line-layer. On later fixes, once
                // movingSource is set, only the line geometry is replaced.
                if (activity.movingSource == null) {
                    activity.addMovingPoint();
                    Feature fromGeometry = Feature.fromGeometry(LineString.fromLngLats(points));
                    GeoJsonSource source = new GeoJsonSource("dashed-line-source", fromGeometry);
                    activity.mapStyle.c(source);
                    LineLayer lineLayer = new LineLayer("dashed-line-layer", "dashed-line-source");
                    // Width and color come from the user's trail settings; the dash array 2,2
                    // gives equal dashes and gaps, drawn at 80% opacity with round joins and caps.
                    lineLayer.b(
                            PropertyFactory.lineWidth((float) activity.settings.trailWidth),
                            PropertyFactory.lineColor(activity.settings.trailColor),
                            new PaintPropertyValue("line-dasharray", new Float[]{2f, 2f}),
                            new PaintPropertyValue("line-opacity", 0.8f),
                            new LayoutPropertyValue("line-join", "round"),
                            new LayoutPropertyValue("line-cap", "round")
                    );
                    activity.mapStyle.b(lineLayer);
                } else {
                    GeoJsonSource source = (GeoJsonSource) activity.mapStyle.f();
                    Feature _line = Feature.fromGeometry(LineString.fromLngLats(points));
                    // If the source lookup returns null, the line keeps its old geometry for this
                    // fix.
                    if (source != null) {
                        source.a(_line);
                    }
                }
                // The marker moves to the user's position on every fix, whichever branch above
                // ran.
                activity.movingSource.a(Feature.fromGeometry(curPoint));
                break;
            // Follows the same steps as the TrailTShowActivity branch, using that activity's zoom,
            // prefs and map fields. The label here also shows val2, the distance to the nearest
            // track point.
            case 1:
                double lat3 = location.getLatitude();
                double lon3 = location.getLongitude();
                Log.d("ContentValues", "locationListener lat:" + lat3 + " lon:" + lon3);
                LatLng latLng2 = new LatLng(lat3, lon3);
                RecordShowActivity activity2 = (RecordShowActivity) target;
                activity2.mapCamera.d(org.maplibre.android.camera.CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng2, activity2.zoom, -1.0, -1.0, null)));
                Point curPoint2 = Point.fromLngLat(latLng2.b(), latLng2.a());
                double val2 = 10000;
                int index2 = 0;
                Log.d("ContentValues", " pointList.size():" + activity2.points.size());
                // This is the same nearest-point search: if no point is closer than 10000, index2
                // stays 0.
                for (int i = 0; i < activity2.points.size(); i++) {
                    Point nextPoint = (Point) activity2.points.get(i);
                    double temp = GeoUtils.distance(curPoint2.latitude(), curPoint2.longitude(), nextPoint.latitude(), nextPoint.longitude());
                    if (temp < val2) {
                        index2 = i;
                        val2 = temp;
                    }
                }
                Log.d("ContentValues", val2 + " nearIndex:" + index2);
                // distances along the track up to the nearest point; the results are not used
                for (int i = 0; i < index2; i++) {
                    Point p1 = (Point) activity2.points.get(i);
                    Point p2 = (Point) activity2.points.get(i + 1);
                    GeoUtils.distance(p1.latitude(), p1.longitude(), p2.latitude(), p2.longitude());
                }
                double val4 = GeoUtils.distance(curPoint2.latitude(), curPoint2.longitude(), ((Point) activity2.points.get(0)).latitude(), ((Point) activity2.points.get(0)).longitude());
                double val5 = GeoUtils.distance(curPoint2.latitude(), curPoint2.longitude(), ((Point) W.f(1, activity2.points)).latitude(), ((Point) W.f(1, activity2.points)).longitude());
                Log.d("ContentValues", "toStart:" + val4 + "   toEnd:" + val5);
                activity2.addressView.setVisibility(View.VISIBLE);
                // For example, val2 0.123, val4 1.5 and val5 2.0 give 0.12, 1.50 and 2.00
                // kilometres in the label.
                activity2.addressView.setText("偏离:" + String.format("%.2f", val2) + "公里 距始点:" + String.format("%.2f", val4) + "公里  终点:" + String.format("%.2f", val5) + "公里");
                Point lastPoint2 = (Point) activity2.points.get(index2);
                ArrayList<Point> points2 = new ArrayList<>();
                points2.add(curPoint2);
                points2.add(lastPoint2);
                // The dashed source and layer use the same fixed ids as the other branch and are
                // created only while movingPointSource is null.
                if (activity2.movingPointSource == null) {
                    activity2.addMovingMarker();
                    Feature fromGeometry = Feature.fromGeometry(LineString.fromLngLats(points2));
                    GeoJsonSource source = new GeoJsonSource("dashed-line-source", fromGeometry);
                    activity2.mapInstance.c(source);
                    LineLayer lineLayer = new LineLayer("dashed-line-layer", "dashed-line-source");
                    lineLayer.b(
                            PropertyFactory.lineWidth((float) activity2.prefs.trailWidth),
                            PropertyFactory.lineColor(activity2.prefs.trailColor),
                            new PaintPropertyValue("line-dasharray", new Float[]{2f, 2f}),
                            new PaintPropertyValue("line-opacity", 0.8f),
                            new LayoutPropertyValue("line-join", "round"),
                            new LayoutPropertyValue("line-cap", "round")
                    );
                    activity2.mapInstance.b(lineLayer);
                } else {
                    GeoJsonSource source = (GeoJsonSource) activity2.mapInstance.f();
                    Feature _line = Feature.fromGeometry(LineString.fromLngLats(points2));
                    if (source != null) {
                        source.a(_line);
                    }
                }
                // The marker moves to the user's position on every fix, after the line is updated.
                activity2.movingPointSource.a(Feature.fromGeometry(curPoint2));
                break;
        }
    }

}
