// Stand-in for Google Fit's DataReadResponse (play-services-fitness isn't served here): a history read's result, by bucket or as flat data sets.
package com.google.android.gms.fitness.result;

import java.util.ArrayList;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import app.parcel.DataSetHolder;

public final class DataReadResponse {
    public final DataReadResult result;

    public DataReadResponse(DataReadResult result) {
        this.result = result;
    }

    /** The data sets of all buckets, in bucket order. */
    public ArrayList<DataSetHolder> getDataSets() {
        ArrayList<DataSetHolder> sets = new ArrayList<>();
        for (Bucket bucket : this.result.buckets) {
            for (DataSet set : bucket.y) {
                sets.add(new DataSetHolder(set));
            }
        }
        return sets;
    }
}
