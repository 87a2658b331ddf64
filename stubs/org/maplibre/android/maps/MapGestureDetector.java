// Stand-in for MapLibre's MapGestureDetector (the map SDK's native renderer can't run on a JVM): turns a tap on the map view into a map click for the listeners.
package org.maplibre.android.maps;

import android.graphics.PointF;

import java.util.concurrent.CopyOnWriteArrayList;

import org.maplibre.android.geometry.LatLng;

public final class MapGestureDetector {
    /** Map click listeners, asked in order until one takes the click. */
    public final CopyOnWriteArrayList<MapLibreMap.OnMapClickListener> f = new CopyOnWriteArrayList<>();

    private final MapView mapView;

    MapGestureDetector(MapView mapView) {
        this.mapView = mapView;
    }

    /** Stops any camera animation (the map view does this when it stops). */
    public void a() {
        MapLibreMap map = this.mapView.y;
        if (map != null) {
            map.cancelTransitions();
        }
    }

    boolean onTap(float x, float y) {
        MapLibreMap map = this.mapView.y;
        if (map == null) {
            return false;
        }
        LatLng point = map.getProjection().fromScreenLocation(new PointF(x, y));
        for (MapLibreMap.OnMapClickListener listener : this.f) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }
}
