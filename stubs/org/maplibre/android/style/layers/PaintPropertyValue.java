// Stand-in for MapLibre's PaintPropertyValue (the map SDK's native renderer can't run on a JVM): a paint property (e.g. line-color, circle-radius).
package org.maplibre.android.style.layers;

public class PaintPropertyValue<T> extends PropertyValue<T> {
    public PaintPropertyValue(String name, T value) {
        super(name, value);
    }
}
