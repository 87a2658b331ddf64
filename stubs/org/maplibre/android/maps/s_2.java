// Stand-in for MapLibre's MapLibreMap under the name the code uses (its native renderer can't run on a JVM): the map a MapView hands to its ready callbacks.
package org.maplibre.android.maps;

public final class s_2 extends MapLibreMap {
    s_2(MapView mapView) {
        super(mapView);
    }
}
