// Stand-in for Google Fit's Bucket (play-services-fitness isn't served here): a time span with its data sets.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class Bucket {
    /** start and end, in milliseconds */
    public final long u;
    public final long v;
    /** the data sets */
    public final ArrayList<DataSet> y;
    /** the activity type */
    public final int z;

    public Bucket(long startTimeMillis, long endTimeMillis, List<DataSet> dataSets, int activityType) {
        this.u = startTimeMillis;
        this.v = endTimeMillis;
        this.y = new ArrayList<>(dataSets);
        this.z = activityType;
    }
}
