// Stand-in for Google Fit's DataPoint (play-services-fitness isn't served here): a raw point read through its data type's fields.
package com.google.android.gms.fitness.data;

public final class DataPoint {
    public final RawDataPoint rawPoint;
    private final DataType dataType;

    public DataPoint(DataType dataType, RawDataPoint rawPoint) {
        this.dataType = dataType;
        this.rawPoint = rawPoint;
    }

    /** The value of this field; a field the point's data type lacks is refused. */
    public Value getValue(Field field) {
        int index = this.dataType.indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field.name + " not a field of " + this.dataType.getName());
        }
        return this.rawPoint.values[index];
    }
}
