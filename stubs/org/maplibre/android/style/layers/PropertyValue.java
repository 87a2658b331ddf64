// Stand-in for MapLibre's PropertyValue (part of the map SDK whose native renderer can't run on a JVM): a style property's name and value.
package org.maplibre.android.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.name + ": " + this.value;
    }
}
