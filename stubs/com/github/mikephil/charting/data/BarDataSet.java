// Stand-in for MPAndroidChart's BarDataSet (the library isn't served here): a labelled list of bars.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public final class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<BarEntry>();
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return this.entries;
    }

    public String getLabel() {
        return this.label;
    }
}
