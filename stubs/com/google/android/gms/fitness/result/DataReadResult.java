// Stand-in for Google Fit's DataReadResult (play-services-fitness isn't served here): the buckets of a history read.
package com.google.android.gms.fitness.result;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.fitness.data.Bucket;

public final class DataReadResult {
    public final ArrayList<Bucket> buckets;

    public DataReadResult(List<Bucket> buckets) {
        this.buckets = new ArrayList<>(buckets);
    }
}
