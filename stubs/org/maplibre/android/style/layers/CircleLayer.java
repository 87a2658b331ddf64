// Stand-in for MapLibre's CircleLayer (the map SDK's native renderer can't run on a JVM): a circle layer's id, source and properties; initialize gives it its ids.
package org.maplibre.android.style.layers;

public final class CircleLayer extends Layer {
    /**
     * The real CircleLayer is built with its ids; this one gets them from initialize.
     */
    public CircleLayer() {
    }
}
