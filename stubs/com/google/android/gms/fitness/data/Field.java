// Stand-in for Google Fit's Field (play-services-fitness isn't served here): a named value of a data type, e.g. steps.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final int FORMAT_INT32 = 1;

    /** The step count of a step data point. */
    public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);

    public final String name;
    public final int format;

    public Field(String name, int format) {
        this.name = name;
        this.format = format;
    }
}
