/*
 * Prepares a device fix for storage and drawing: convert wraps the longitude into -180..180 and
 * rounds both coordinates to six decimals. The other two entry points only delegate to it, so
 * every caller gets the same result.
 */
package app.coord;

import app.records.GeoPoint;

/**
 * Turns a device position into the position stored with a walk and drawn on the maps. The maps
 * the app draws on (MapLibre, the Cesium globe, Tianditu's CGCS2000 tiles) all use WGS-84
 * coordinates, the datum of the device's fixes, so no datum shift applies; the position is
 * rounded to six decimal places (about 0.1 m), the precision the stored texts keep, and a
 * longitude is brought into -180..180.
 */
public final class CoordConverter {
    private CoordConverter() {
    }

    public static GeoPoint convert(double latitude, double longitude) {
        // Java's % keeps the sign of the dividend, so adding 360 and taking % again makes the
        // remainder non-negative. For example, 190 gives 370 % 360 = 10, then -170, and -190 gives
        // -10, then 350, then 170. Exactly 180 comes out as -180.
        double lon = ((longitude + 180.0d) % 360.0d + 360.0d) % 360.0d - 180.0d;
        return new GeoPoint(round6(latitude), round6(lon));
    }

    /** The stored photo and start positions, back to map positions (the same mapping). */
    public static GeoPoint toGeoPoint(double latitude, double longitude) {
        return convert(latitude, longitude);
    }

    public static GeoPoint fromLatLng(double latitude, double longitude) {
        return convert(latitude, longitude);
    }

    private static double round6(double value) {
        // For example, 31.2345678 becomes 31234567.8, Math.round gives 31234568, and dividing
        // gives 31.234568.
        return Math.round(value * 1.0e6d) / 1.0e6d;
    }
}
