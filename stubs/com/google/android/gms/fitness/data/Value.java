// Stand-in for Google Fit's Value (play-services-fitness isn't served here): one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private final float number;

    public Value(int format, float number) {
        this.format = format;
        this.number = number;
    }

    /** The value of an integer field. */
    public int asInt() {
        if (this.format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        return (int) this.number;
    }
}
