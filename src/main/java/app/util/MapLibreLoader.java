package app.util;

import loader.NativeLoaderConfig;
import modules.MapLibreModuleProvider;

import org.maplibre.android.MapLibre;
import org.maplibre.android.log.Logger;

/**
 * Holds the once-only native library load for MapLibre and the loader config it needs.
 */
public abstract class MapLibreLoader {

    public static boolean loaded;

    public static synchronized void loadNativeLibrary() {
        try {
            if (!loaded) {
                loaded = true;
                // fails fast if the loader config was never created
                loaderConfig.getClass();
                System.loadLibrary("maplibre");
            }
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            Logger.e("Mbgl-LibraryLoader", "Failed to load native shared library.", e);
            ViewUtils.throwWithMessage("Failed to load native shared library.", e);
        }
    }

    public static volatile NativeLoaderConfig loaderConfig;

    static {
        // fails fast if the module provider is missing or of another type
        ((MapLibreModuleProvider) (MapLibre.getModuleProvider())).getClass();
        loaderConfig = new NativeLoaderConfig();
    }
}
