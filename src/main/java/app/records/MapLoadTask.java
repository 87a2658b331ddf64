/*
 * Runs on the UI thread for MapJsBridge. Action 0 fires once, when the map has loaded: it hides
 * the loading views, stops the load timer, points the camera at the trail start and sends scripts
 * drawing the trail line with its start and end markers. Any other action only moves the camera to
 * the start. Each coordinate first goes through CoordConverter, and every script is posted to the
 * WebView through ScriptRunTask, so the scripts run in the order they were posted.
 */
package app.records;

import android.view.View;

import androidx.fragment.app.W;

import com.garrora.step.record.SamMapActivity;

import java.util.ArrayList;

import app.coord.CoordConverter;
import app.trail.TrailPoint;

/**
 * 地图加载任务
 *
 */
public final class MapLoadTask implements Runnable
{
    public final int action;
    public final MapJsBridge bridge;

    public MapLoadTask(MapJsBridge bridge, int action)
    {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public final void run()
    {
        switch (this.action)
        {
            case 0:
                SamMapActivity parent = this.bridge.activity;
                // isPlaying is set true in this branch, so repeated load callbacks draw the trail
                // only once.
                if (!parent.isPlaying)
                {
                    parent.loadingBar.setVisibility(View.GONE);
                    parent.progressBar.setVisibility(View.GONE);
                    parent.loadTimer.cancel();
                    parent.isPlaying = true;

                    // pathPoints must hold at least one point here, because get(0) is read without
                    // the emptiness check the other branch makes.
                    GeoPoint mercator = CoordConverter.convert(((TrailPoint) parent.pathPoints.get(0)).latitude, ((TrailPoint) parent.pathPoints.get(0)).longitude);
                    // The camera is placed 0.015 degrees of latitude below the start and 1000
                    // above its altitude.
                    parent.flyCameraTo(mercator.latitude - 0.015d, mercator.longitude, ((TrailPoint) parent.pathPoints.get(0)).altitude + 1000.0d);
                    // Coordinates are appended to the activity's pathCoordinates as flat
                    // longitude, latitude, altitude triples, in the order fromDegreesArrayHeights
                    // reads; two points give six values. The list is not cleared first.
                    ArrayList doubles = parent.pathCoordinates;
                    int idx = 0;

                    while (idx < parent.pathPoints.size())
                    {
                        GeoPoint mapPoint = CoordConverter.convert(((TrailPoint) parent.pathPoints.get(idx)).latitude, ((TrailPoint) parent.pathPoints.get(idx)).longitude);
                        doubles.add(Double.valueOf(mapPoint.longitude));
                        doubles.add(Double.valueOf(mapPoint.latitude));
                        doubles.add(Double.valueOf(((TrailPoint) parent.pathPoints.get(idx)).altitude));
                        idx++;
                    }
                    // ArrayList.toString prints "[1.0, 2.0, 3.0]", which is also a JavaScript
                    // array literal, so the list can go into the script as it is.
                    String script = "viewer.entities.add({polyline: {positions: Cesium.Cartesian3.fromDegreesArrayHeights(" + doubles.toString() + ")," + "width: 10," + "material: Cesium.Color.RED.withAlpha(0.8)," + "clampToGround: true" + "}});";

                    // The polyline is posted before the markers, so the line exists when the start
                    // and end points are added.
                    parent.webView.post(new ScriptRunTask(parent, script, 0));

                    TrailPoint startPoint = (TrailPoint) parent.pathPoints.get(0);
                    TrailPoint endPoint = (TrailPoint) W.f(1, parent.pathPoints);
                    GeoPoint startMercator = CoordConverter.convert(startPoint.latitude, startPoint.longitude);
                    GeoPoint endMercator = CoordConverter.convert(endPoint.latitude, endPoint.longitude);
                    String startScript = "viewer.entities.add({      position: Cesium.Cartesian3.fromDegrees(" + startMercator.longitude + ", " +
                            startMercator.latitude + ", " + startPoint.altitude + "),      point: {        pixelSize: 10,        color: Cesium.Color.RED,        outlineColor: Cesium.Color.WHITE,        outlineWidth: 5,        heightReference: Cesium.HeightReference.CLAMP_TO_GROUND      },      label: {         text: '起点',        font: '25px sans-serif',        fillColor: Cesium.Color.WHITE,        outlineColor: Cesium.Color.BLACK,        outlineWidth: 5,        style: Cesium.LabelStyle.FILL_AND_OUTLINE,        verticalOrigin: Cesium.VerticalOrigin.TOP,        pixelOffset: new Cesium.Cartesian2(0, -40),      heightReference: Cesium.HeightReference.CLAMP_TO_GROUND}    });";
                    String endScript = "viewer.entities.add({      position: Cesium.Cartesian3.fromDegrees(" + endMercator.longitude + ", " +
                            endMercator.latitude + ", " + endPoint.altitude + "),      point: {        pixelSize: 10,        color: Cesium.Color.RED,        outlineColor: Cesium.Color.WHITE,        outlineWidth: 5,        heightReference: Cesium.HeightReference.CLAMP_TO_GROUND      },      label: {         text: '终点',        font: '25px sans-serif',        fillColor: Cesium.Color.WHITE,        outlineColor: Cesium.Color.BLACK,        outlineWidth: 5,        style: Cesium.LabelStyle.FILL_AND_OUTLINE,        verticalOrigin: Cesium.VerticalOrigin.TOP,        pixelOffset: new Cesium.Cartesian2(0, -40),      heightReference: Cesium.HeightReference.CLAMP_TO_GROUND}    });";
                    // Labels '起点' and '终点' mark the first and last points; the action codes 2 and
                    // 3 only tag the task.
                    parent.webView.post(new ScriptRunTask(parent, startScript, 2));
                    parent.webView.post(new ScriptRunTask(parent, endScript, 3));
                }
                break;
            // Action 1 only moves the camera, and it does so only when there is at least one
            // point.
            default:
                SamMapActivity activity = this.bridge.activity;
                if (!activity.pathPoints.isEmpty())
                {
                    GeoPoint mercator = CoordConverter.convert(((TrailPoint) activity.pathPoints.get(0)).latitude, ((TrailPoint) activity.pathPoints.get(0)).longitude);
                    activity.flyCameraTo(mercator.latitude - 0.015d, mercator.longitude, ((TrailPoint) activity.pathPoints.get(0)).altitude + 1000.0d);
                }
        }
    }
}
