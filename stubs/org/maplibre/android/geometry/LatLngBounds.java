// Stand-in for MapLibre's LatLngBounds (part of the map SDK whose native renderer can't run on a JVM): the four edges of a box.
package org.maplibre.android.geometry;

public final class LatLngBounds {
    private final double latitudeNorth;
    private final double longitudeEast;
    private final double latitudeSouth;
    private final double longitudeWest;

    public LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
        this.latitudeNorth = northLatitude;
        this.longitudeEast = eastLongitude;
        this.latitudeSouth = southLatitude;
        this.longitudeWest = westLongitude;
    }

    public double getLatNorth() {
        return this.latitudeNorth;
    }

    public double getLatSouth() {
        return this.latitudeSouth;
    }

    public double getLonEast() {
        return this.longitudeEast;
    }

    public double getLonWest() {
        return this.longitudeWest;
    }

    /** The midpoint of the two latitudes and of the two longitudes. */
    public LatLng getCenter() {
        return new LatLng((this.latitudeNorth + this.latitudeSouth) / 2.0d, (this.longitudeEast + this.longitudeWest) / 2.0d);
    }
}
