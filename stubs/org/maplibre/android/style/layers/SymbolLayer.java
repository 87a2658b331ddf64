// Stand-in for MapLibre's SymbolLayer (the map SDK's native renderer can't run on a JVM): a symbol layer's id, source and properties.
package org.maplibre.android.style.layers;

public final class SymbolLayer extends Layer {
    public SymbolLayer(String layerId, String sourceId) {
        initialize(layerId, sourceId);
    }
}
