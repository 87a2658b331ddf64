// Stand-in for MapLibre's ColorUtils (part of the map SDK whose native renderer can't run on a JVM): turns a colour int into the style's rgba() text.
package org.maplibre.android.utils;

import java.util.Locale;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** For example 0xFFFF0000 gives "rgba(255, 0, 0, 1)" and 0x80000000 gives "rgba(0, 0, 0, 0.502)". */
    public static String colorToRgbaString(int color) {
        int alpha = (color >>> 24) & 0xFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        String alphaText = String.format(Locale.US, "%.3f", alpha / 255.0f).replaceAll("0+$", "").replaceAll("\\.$", "");
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", red, green, blue, alphaText);
    }
}
