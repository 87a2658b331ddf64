// Stand-in for Google Fit's LocalDataType (play-services-fitness isn't served here): the data types the on-device recording can subscribe to.
package com.google.android.gms.fitness.data;

public final class LocalDataType {
    /** Step count deltas. */
    public static final LocalDataType TYPE_STEP_COUNT_DELTA = new LocalDataType(new DataType("com.google.step_count.delta", Field.FIELD_STEPS));

    /** The data type recorded (under the short name the caller reads). */
    public final DataType a;

    private LocalDataType(DataType dataType) {
        this.a = dataType;
    }
}
