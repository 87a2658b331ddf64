// Stand-in for MapLibre's CameraUpdate (part of the map SDK whose native renderer can't run on a JVM): computes where a map's camera goes.
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapLibreMap map);
}
