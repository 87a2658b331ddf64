// Stand-in for Google Fit's DataSet as the app reads it (play-services-fitness isn't served here): the data points of a set.
package app.parcel;

import java.util.ArrayList;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.RawDataPoint;

public final class DataSetHolder {
    private final DataSet dataSet;

    public DataSetHolder(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public ArrayList<DataPoint> getPoints() {
        ArrayList<DataPoint> points = new ArrayList<>();
        for (RawDataPoint raw : this.dataSet.rawPoints) {
            points.add(new DataPoint(this.dataSet.dataType, raw));
        }
        return points;
    }
}
