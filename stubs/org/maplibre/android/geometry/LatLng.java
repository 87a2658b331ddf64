// Stand-in for MapLibre's LatLng (part of the map SDK whose native renderer can't run on a JVM): a latitude, longitude pair.
package org.maplibre.android.geometry;

/**
 * Unlike MapLibre's LatLng: no range check on latitude or longitude, and no equals.
 */
public final class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /** The latitude, under the short name some callers use. */
    public double a() {
        return this.latitude;
    }

    /** The longitude, under the short name some callers use. */
    public double b() {
        return this.longitude;
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + this.latitude + ", longitude=" + this.longitude + "]";
    }
}
