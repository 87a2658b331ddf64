// Stand-in for MPAndroidChart's Highlight (the library isn't served here): the bar picked by a tap.
package com.github.mikephil.charting.highlight;

public final class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public int getDataSetIndex() {
        return this.dataSetIndex;
    }
}
