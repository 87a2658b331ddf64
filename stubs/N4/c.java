// Stand-in for MapLibre's CameraUpdateFactory.CameraBoundsUpdate (the map SDK's native renderer can't run on a JVM): fits the camera to a LatLngBounds, no padding.
package N4;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;

public class c implements CameraUpdate {
    public final LatLngBounds bounds;

    public c(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /** The camera that shows the whole box in the map view, computed by the map's projection. */
    @Override
    public CameraPosition getCameraPosition(MapLibreMap map) {
        return map.getCameraForLatLngBounds(this.bounds, new int[]{0, 0, 0, 0});
    }
}
