// Stand-in for Google Fit's Bucket as the app reads it (play-services-fitness isn't served here): a time span, its data sets and activity type.
package app.parcel;

import java.util.ArrayList;
import java.util.List;

public final class DataBucket {
    public final long startTimeMillis;
    public final long endTimeMillis;
    public final ArrayList<DataSetHolder> dataSets;
    public final int activityType;

    public DataBucket(long startTimeMillis, long endTimeMillis, List<DataSetHolder> dataSets, int activityType) {
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.dataSets = new ArrayList<>(dataSets);
        this.activityType = activityType;
    }
}
