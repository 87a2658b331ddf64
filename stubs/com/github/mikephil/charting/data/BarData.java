// Stand-in for MPAndroidChart's BarData (the library isn't served here): the data sets a bar chart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BarData {
    private final List<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<BarDataSet> getDataSets() {
        return this.dataSets;
    }

    /** Every bar of every set, in order. */
    public List<BarEntry> getEntries() {
        List<BarEntry> all = new ArrayList<>();
        for (BarDataSet set : this.dataSets) {
            all.addAll(set.getEntries());
        }
        return all;
    }
}
