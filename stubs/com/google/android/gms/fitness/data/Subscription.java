// Stand-in for Google Fit's Subscription (play-services-fitness isn't served here): what to record, from which source, how often and how exactly.
package com.google.android.gms.fitness.data;

public final class Subscription {
    /** The data source, or null to record the data type from any source. */
    public final Object dataSource;
    public final DataType dataType;
    /** Sampling interval in microseconds, or -1 for the default. */
    public final long samplingRateMicros;
    public final int accuracyMode;
    public final int subscriptionType;

    public Subscription(Object dataSource, DataType dataType, long samplingRateMicros, int accuracyMode, int subscriptionType) {
        this.dataSource = dataSource;
        this.dataType = dataType;
        this.samplingRateMicros = samplingRateMicros;
        this.accuracyMode = accuracyMode;
        this.subscriptionType = subscriptionType;
    }
}
