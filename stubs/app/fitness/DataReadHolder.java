// Stand-in for Google Fit's DataReadResponse (play-services-fitness isn't served here): a history read's result, by bucket or as flat data sets.
package app.fitness;

import java.util.ArrayList;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import app.fitness.data.DataReadPayload;
import app.parcel.DataSetHolder;

public final class DataReadHolder {
    public final DataReadPayload result;

    public DataReadHolder(DataReadPayload result) {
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
