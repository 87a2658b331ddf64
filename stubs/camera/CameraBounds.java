// Stand-in for MapLibre's CameraUpdateFactory.CameraBoundsUpdate under this name (same thing as N4.c): fits the camera to a LatLngBounds.
package camera;

import org.maplibre.android.geometry.LatLngBounds;

public final class CameraBounds extends N4.c {
    public CameraBounds(LatLngBounds bounds) {
        super(bounds);
    }
}
