/*
 * Copies the map camera's zoom into a field of the screen that owns the map, each time the camera
 * stops moving. The kind passed to the constructor chooses both the cast applied to owner and
 * which map and field are read and written. Owner must be an instance of the class that kind
 * names, or the cast throws ClassCastException the next time the camera goes idle.
 */
package app.map;

import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.trail.TrailTShowActivity;

import org.maplibre.android.maps.MapLibreMap;

/**
 * Camera-idle listener of the app's map screens: when the camera comes to rest, the screen keeps
 * the zoom the user left the map at, so the next recentring keeps it. Kind 1 is
 * TrailRecordFragment, 2 RecordShowActivity, 3 TrailTShowActivity.
 */
public final class CameraIdleZoomListener implements MapLibreMap.OnCameraIdleListener {
    public final int kind;
    public final Object owner;

    public CameraIdleZoomListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCameraIdle() {
        // Any kind other than 1 or 2, including 3, takes the default branch and casts owner to
        // TrailTShowActivity.
        switch (this.kind) {
            case 1: {
                TrailRecordFragment fragment = (TrailRecordFragment) this.owner;
                MapLibreMap map = fragment.mapController;
                // The map reference may be null before the map is ready; the stored zoom then
                // keeps its previous value.
                if (map != null) {
                    fragment.zoomLevel = map.getCameraPosition().zoom;
                }
                return;
            }
            case 2: {
                RecordShowActivity activity = (RecordShowActivity) this.owner;
                MapLibreMap map = activity.mapCamera;
                if (map != null) {
                    activity.zoom = map.getCameraPosition().zoom;
                }
                return;
            }
            default: {
                TrailTShowActivity activity = (TrailTShowActivity) this.owner;
                MapLibreMap map = activity.mapLibreMap;
                if (map != null) {
                    activity.photoScale = map.getCameraPosition().zoom;
                }
                return;
            }
        }
    }
}
