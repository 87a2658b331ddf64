package app.records;

/**
 * The state of the recording's location filter: the estimated position, its variance and the time
 * of the last update.
 */
public final class LocationFilter {

    /**
     * Starts at -1.0 until set; time, latitude and longitude default to zero.
     */
    public double variance = -1.0d;

    public long time;
    public double latitude;
    public double longitude;
}
