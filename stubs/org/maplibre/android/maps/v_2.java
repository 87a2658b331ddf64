// Stand-in for MapLibre's MapView.AttributionClickListener (the map SDK's native renderer can't run on a JVM): holds the attribution dialog manager.
package org.maplibre.android.maps;

public final class v_2 {
    public final b_2 v;

    v_2(b_2 dialogManager) {
        this.v = dialogManager;
    }
}
