// Stand-in for Google Fit's Field under the name the code uses (play-services-fitness isn't served here): a named value of a data type, e.g. steps.
package app.parcel;

public final class DataType {
    public static final int FORMAT_INT32 = 1;

    /** The step count of a step data point. */
    public static final DataType STEPS = new DataType("steps", FORMAT_INT32);

    public final String name;
    public final int format;

    public DataType(String name, int format) {
        this.name = name;
        this.format = format;
    }
}
