// Stand-in for MPAndroidChart's ValueFormatter (the library isn't served here): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /** The value's own text unless a subclass formats it. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
