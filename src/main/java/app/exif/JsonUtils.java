package app.exif;

import org.maplibre.android.style.layers.PropertyValue;

import app.style.LayerProperties;

/**
 * Small static helpers that several files share: map layer properties.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static PropertyValue<String> iconImage(String imageId) {
        return LayerProperties.iconImage(imageId);
    }

    public static PropertyValue<Boolean> iconAllowOverlap() {
        return LayerProperties.iconAllowOverlap();
    }

    public static PropertyValue<String> lineColor(int color) {
        return LayerProperties.lineColor(color);
    }

    public static PropertyValue<Float> lineWidth(float width) {
        return LayerProperties.lineWidth(width);
    }
}
