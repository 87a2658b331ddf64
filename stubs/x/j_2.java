// Stand-in for MapLibre's PropertyFactory under this name (the map SDK's native renderer can't run on a JVM): the line width and colour properties.
package x;

import org.maplibre.android.utils.ColorUtils;

public final class j_2 {
    private j_2() {
    }

    /** line-width. */
    public static c5.b_2<Float> w(float width) {
        return new c5.b_2<>("line-width", width);
    }

    /** line-color, from a colour int. */
    public static c5.b_2<String> v(int color) {
        return new c5.b_2<>("line-color", ColorUtils.colorToRgbaString(color));
    }
}
