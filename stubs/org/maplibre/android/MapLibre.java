// Stand-in for MapLibre's MapLibre entry point (its native library can't load on a JVM): keeps the application context, loads nothing.
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
    private static MapLibre instance;

    private final Context context;

    private MapLibre(Context context) {
        this.context = context;
    }

    /**
     * Creates the single instance on the first call and returns it on every later one.
     */
    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) {
            instance = new MapLibre(context.getApplicationContext());
        }
        return instance;
    }
}
