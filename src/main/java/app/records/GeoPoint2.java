package app.records;

public final class GeoPoint2 {

    /**
     * Starts at -1.0 until set; time, latitude and longitude default to zero.
     */
    public double altitude = -1.0d;

    public long time;
    public double latitude;
    public double longitude;
}
