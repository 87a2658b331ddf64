// Stand-in for Google Fit's LocalDataType (play-services-fitness isn't served here): the data types the on-device recording can subscribe to.
package k2;

import com.google.android.gms.fitness.data.DataType;

public final class i_2 {
    /** Step count deltas. */
    public static final i_2 b = new i_2(new DataType("com.google.step_count.delta", app.parcel.DataType.STEPS));

    /** The data type recorded. */
    public final DataType a;

    private i_2(DataType dataType) {
        this.a = dataType;
    }
}
