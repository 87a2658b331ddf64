// Stand-in for Google Fit's DataSet (play-services-fitness isn't served here): the raw points of one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    public final DataType dataType;
    public final ArrayList<RawDataPoint> rawPoints;

    public DataSet(DataType dataType, List<RawDataPoint> rawPoints) {
        this.dataType = dataType;
        this.rawPoints = new ArrayList<>(rawPoints);
    }
}
