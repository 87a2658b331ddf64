// Stand-in for MapLibre's PaintPropertyValue under this name (same thing as c5.b_2): a paint property's name and value.
package app.style;

public final class PropertyValue<T> extends c5.b_2<T> {
    public PropertyValue(String name, T value) {
        super(name, value);
    }
}
