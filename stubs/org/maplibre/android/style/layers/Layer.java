// Stand-in for MapLibre's Layer (the map SDK's native renderer can't run on a JVM): a style layer's id, source and properties, drawn by nothing.
package org.maplibre.android.style.layers;

import java.util.LinkedHashMap;

public abstract class Layer {
    private String id;
    private String sourceId;
    private final LinkedHashMap<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer() {
    }

    /** Gives a layer made with the no-argument constructor its id and the id of its source. */
    public void initialize(String layerId, String sourceId) {
        this.id = layerId;
        this.sourceId = sourceId;
    }

    public String getId() {
        return this.id;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    /** Sets the given properties; a property set again replaces the earlier value. */
    public void b(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            this.properties.put(value.name, value);
        }
    }

    /** The property last set under this name (e.g. "line-color"), or null when it was never set. */
    public PropertyValue<?> getProperty(String name) {
        return this.properties.get(name);
    }
}
