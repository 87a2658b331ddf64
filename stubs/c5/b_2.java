// Stand-in for MapLibre's PaintPropertyValue (the map SDK's native renderer can't run on a JVM): a paint property (e.g. line-color, circle-radius).
package c5;

import org.maplibre.android.style.layers.PropertyValue;

public class b_2<T> extends PropertyValue<T> {
    public b_2(String name, T value) {
        super(name, value);
    }
}
