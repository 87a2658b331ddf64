// Stand-in for MapLibre's CameraUpdateFactory.CameraPositionUpdate (the map SDK's native renderer can't run on a JVM): moves the camera to a given position.
package app.map;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

public final class MapCameraState implements CameraUpdate {
    public final LatLng target;
    public final double bearing;
    public final double tilt;
    public final double zoom;
    public final double[] padding;

    public MapCameraState(LatLng target, double bearing, double tilt, double zoom, double[] padding) {
        this.target = target;
        this.bearing = bearing;
        this.tilt = tilt;
        this.zoom = zoom;
        this.padding = padding;
    }

    /**
     * The position as given; its negative values and null target are resolved against the map's
     * current camera when the map applies it.
     */
    @Override
    public CameraPosition getCameraPosition(MapLibreMap map) {
        return new CameraPosition(this.target, this.zoom, this.tilt, this.bearing, this.padding);
    }
}
