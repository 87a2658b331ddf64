// Stand-in for MPAndroidChart's AxisBase (the library isn't served here): an axis's switch, granularity, range and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase {
    public boolean mEnabled = true;
    public float mGranularity = 1.0f;
    public boolean mGranularityEnabled = false;
    public boolean mCustomAxisMin = false;
    public float mAxisMinimum = 0.0f;
    public float mAxisMaximum = 0.0f;
    public float mAxisRange = 0.0f;
    public ValueFormatter mAxisValueFormatter;

    // The same settings under the short names some callers use; each setting is read from
    // whichever of its two names the caller changed.
    /** enabled */
    public boolean a = true;
    /** granularity and whether it is on */
    public float o = 1.0f;
    public boolean p = false;
    /** whether the minimum is set by hand, the minimum, the maximum and the range */
    public boolean x = false;
    public float z = 0.0f;
    public float y = 0.0f;
    public float A = 0.0f;
    /** label formatter */
    public ValueFormatter f;

    private final ValueFormatter defaultFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            // Always rounds to a whole number, whereas MPAndroidChart's default axis formatter
            // keeps as many decimals as the axis steps need.
            return String.valueOf(Math.round(value));
        }
    };

    public AxisBase() {
    }

    public boolean isEnabled() {
        return this.a && this.mEnabled;
    }

    public boolean isGranularityEnabled() {
        return this.p || this.mGranularityEnabled;
    }

    public float getGranularity() {
        return this.p ? this.o : this.mGranularity;
    }

    public boolean isAxisMinCustom() {
        return this.x || this.mCustomAxisMin;
    }

    public float getAxisMinimum() {
        return this.x ? this.z : this.mAxisMinimum;
    }

    public float getAxisMaximum() {
        return this.mAxisMaximum;
    }

    /** The formatter set on the axis, or one that prints whole numbers. */
    public ValueFormatter getValueFormatter() {
        if (this.f != null) {
            return this.f;
        }
        return this.mAxisValueFormatter != null ? this.mAxisValueFormatter : this.defaultFormatter;
    }

    /**
     * Sets the range from the data's lowest and highest value: the minimum stays where it was set
     * by hand, and a range of zero widens to one.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = isAxisMinCustom() ? getAxisMinimum() : dataMin;
        float max = Math.max(dataMax, min);
        // A flat range is widened by one above only; MPAndroidChart widens it by one on both
        // sides.
        if (max == min) {
            max = min + 1.0f;
        }
        this.mAxisMinimum = min;
        this.mAxisMaximum = max;
        this.mAxisRange = Math.abs(max - min);
        this.z = this.mAxisMinimum;
        this.y = this.mAxisMaximum;
        this.A = this.mAxisRange;
    }
}
