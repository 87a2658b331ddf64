// Stand-in for MapLibre's PropertyFactory (the map SDK's native renderer can't run on a JVM): builds the layer properties the screens set.
package org.maplibre.android.style.layers;

import org.maplibre.android.utils.ColorUtils;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<String> iconImage(String value) {
        return new LayoutPropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new LayoutPropertyValue<>("icon-allow-overlap", value);
    }

    /** line-color, from a colour int. */
    public static PropertyValue<String> lineColor(int color) {
        return new PaintPropertyValue<>("line-color", ColorUtils.colorToRgbaString(color));
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PaintPropertyValue<>("line-width", value);
    }
}
