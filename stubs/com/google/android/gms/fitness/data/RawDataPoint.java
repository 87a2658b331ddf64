// Stand-in for Google Fit's RawDataPoint (play-services-fitness isn't served here): a data point's time and field values as read from the store.
package com.google.android.gms.fitness.data;

public final class RawDataPoint {
    public final long timestampNanos;
    public final Value[] values;

    public RawDataPoint(long timestampNanos, Value... values) {
        this.timestampNanos = timestampNanos;
        this.values = values;
    }
}
