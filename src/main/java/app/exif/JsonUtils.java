package app.exif;

import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.PropertyValue;

/**
 * Small static helpers that several files share: map layer properties.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static PropertyValue<String> iconImage(String imageId) {
        return PropertyFactory.iconImage(imageId);
    }

    public static PropertyValue<Boolean> iconAllowOverlap() {
        return PropertyFactory.iconAllowOverlap(true);
    }

    public static PropertyValue<String> lineColor(int color) {
        return PropertyFactory.lineColor(color);
    }

    public static PropertyValue<Float> lineWidth(float width) {
        return PropertyFactory.lineWidth(width);
    }
}
