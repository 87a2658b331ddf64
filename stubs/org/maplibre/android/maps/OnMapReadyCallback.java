// Stand-in for MapLibre's OnMapReadyCallback (the map SDK's native renderer can't run on a JVM): told when a MapView's map is ready.
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap map);
}
