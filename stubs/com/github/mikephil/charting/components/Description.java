// Stand-in for MPAndroidChart's Description (the library isn't served here): the chart's description text and whether it shows.
package com.github.mikephil.charting.components;

public final class Description {
    /** Whether the description shows; the callers switch it off under either name. */
    public boolean mEnabled = true;
    public boolean a = true;

    private String text = "Description Label";

    public Description() {
    }

    public boolean isEnabled() {
        return this.mEnabled && this.a;
    }

    public String getText() {
        return this.text;
    }
}
