// Stand-in for MapLibre's LayoutPropertyValue (the map SDK's native renderer can't run on a JVM): a layout property (e.g. line-join, icon-image).
package c5;

import org.maplibre.android.style.layers.PropertyValue;

public class a_2<T> extends PropertyValue<T> {
    public a_2(String name, T value) {
        super(name, value);
    }
}
