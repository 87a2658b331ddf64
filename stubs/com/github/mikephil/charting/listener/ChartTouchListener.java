// Stand-in for MPAndroidChart's ChartTouchListener (the library isn't served here): remembers the last highlight a tap made.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.highlight.Highlight;

public final class ChartTouchListener {
    /** The last highlight; the callers clear it under either name, so both are kept together. */
    public Highlight mLastHighlighted;
    public Highlight v;

    public ChartTouchListener() {
    }

    /** The last highlight unless either name was cleared. */
    public Highlight getLastHighlighted() {
        return this.mLastHighlighted != null && this.v != null ? this.mLastHighlighted : null;
    }

    public void setLastHighlighted(Highlight highlight) {
        this.mLastHighlighted = highlight;
        this.v = highlight;
    }
}
