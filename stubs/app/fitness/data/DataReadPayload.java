// Stand-in for Google Fit's DataReadResult (play-services-fitness isn't served here): the buckets of a history read.
package app.fitness.data;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.fitness.data.Bucket;

public final class DataReadPayload {
    public final ArrayList<Bucket> buckets;

    public DataReadPayload(List<Bucket> buckets) {
        this.buckets = new ArrayList<>(buckets);
    }
}
