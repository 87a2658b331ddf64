// Stand-in for MapLibre's Style (the map SDK's native renderer can't run on a JVM): keeps the style's sources, layers and images, draws nothing.
package org.maplibre.android.maps;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

public final class Style {
    private final LinkedHashMap<String, Source> sources = new LinkedHashMap<>();
    private final ArrayList<Layer> layers = new ArrayList<>();
    private final HashMap<String, Bitmap> images = new HashMap<>();

    Style() {
    }

    /** addSource, under the short name the callers use: like the real style, an id already in use is refused. */
    public void c(Source source) {
        if (this.sources.containsKey(source.getId())) {
            // The real style throws its own CannotAddSourceException for an id already in use, so
            // a catch written for that type won't see this IllegalStateException.
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        this.sources.put(source.getId(), source);
    }

    /** addImage (id and image in the other order), under the short name the callers use: replaces any image that had the id. */
    public void a(Bitmap image, String id) {
        this.images.put(id, image);
    }

    /** addLayer, under the short name the callers use: on top of the others; an id already in use is refused. */
    public void b(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            // Likewise the real style throws CannotAddLayerException here, not
            // IllegalStateException.
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        this.layers.add(layer);
    }

    /** removeLayer, under the short name the callers use: false when there was no layer with this id. */
    public boolean g(String layerId) {
        Layer layer = getLayer(layerId);
        return layer != null && this.layers.remove(layer);
    }

    /** The dashed connector's source, the one source the callers look up (by its id "dashed-line-source"). */
    public Source f() {
        return getSource("dashed-line-source");
    }

    /** The playback marker's layer, the one layer the callers look up (by its id "moving-point-layer"). */
    public Layer getLayer() {
        return getLayer("moving-point-layer");
    }

    public Source getSource(String id) {
        return this.sources.get(id);
    }

    public Layer getLayer(String id) {
        for (Layer layer : this.layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public Bitmap getImage(String id) {
        return this.images.get(id);
    }
}
