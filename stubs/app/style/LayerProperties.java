// Stand-in for MapLibre's PropertyFactory under this name (the map SDK's native renderer can't run on a JVM): builds the layer properties the screens set.
package app.style;

import org.maplibre.android.utils.ColorUtils;

public final class LayerProperties {
    private LayerProperties() {
    }

    public static c5.a_2<String> iconImage(String imageId) {
        return new c5.a_2<>("icon-image", imageId);
    }

    /** Lets the icon overlap other symbols; the callers only ever turn this on. */
    public static c5.a_2<Boolean> iconAllowOverlap() {
        return new c5.a_2<>("icon-allow-overlap", Boolean.TRUE);
    }

    public static c5.b_2<String> lineColor(int color) {
        return new c5.b_2<>("line-color", ColorUtils.colorToRgbaString(color));
    }

    public static c5.b_2<Float> lineWidth(float width) {
        return new c5.b_2<>("line-width", width);
    }
}
