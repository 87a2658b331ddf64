// Stand-in for MapLibre's LineLayer (the map SDK's native renderer can't run on a JVM): a line layer's id, source and properties.
package org.maplibre.android.style.layers;

public final class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        initialize(layerId, sourceId);
    }
}
