// Stand-in for MPAndroidChart's BarEntry (the library isn't served here): one bar's x and height.
package com.github.mikephil.charting.data;

public final class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
