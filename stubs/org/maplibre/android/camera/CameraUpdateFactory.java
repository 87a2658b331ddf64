// Stand-in for MapLibre's CameraUpdateFactory (the map SDK's native renderer can't run on a JVM): the camera updates that move the camera to a position or fit it to a box.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Fits the camera to the box with this padding on every side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraBoundsUpdate(bounds, new int[]{padding, padding, padding, padding});
    }

    /** Moves the camera to the given position. */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraPositionUpdate(cameraPosition);
    }

    /** Moves the camera to a given position. */
    public static final class CameraPositionUpdate implements CameraUpdate {
        private final CameraPosition position;

        CameraPositionUpdate(CameraPosition position) {
            this.position = position;
        }

        /**
         * The position as given; its negative values and null target are resolved against the map's
         * current camera when the map applies it.
         */
        @Override
        public CameraPosition getCameraPosition(MapLibreMap map) {
            return this.position;
        }
    }

    /** Fits the camera to a box, less the padding (left, top, right, bottom). */
    static final class CameraBoundsUpdate implements CameraUpdate {
        private final LatLngBounds bounds;
        private final int[] padding;

        CameraBoundsUpdate(LatLngBounds bounds, int[] padding) {
            this.bounds = bounds;
            this.padding = padding;
        }

        /** The camera that shows the whole box in the map view, computed by the map's projection. */
        @Override
        public CameraPosition getCameraPosition(MapLibreMap map) {
            return map.getCameraForLatLngBounds(this.bounds, this.padding);
        }
    }
}
