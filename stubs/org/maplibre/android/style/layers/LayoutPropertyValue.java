// Stand-in for MapLibre's LayoutPropertyValue (the map SDK's native renderer can't run on a JVM): a layout property (e.g. line-join, icon-image).
package org.maplibre.android.style.layers;

public class LayoutPropertyValue<T> extends PropertyValue<T> {
    public LayoutPropertyValue(String name, T value) {
        super(name, value);
    }
}
