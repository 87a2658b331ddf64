// Stand-in for MPAndroidChart's AxisBase under this name, with the short field names some callers use; the same axis as components.AxisBase, whose fields it extends.
package chartcomponents;

import formatter.ValueFormatter;

public class AxisBase extends components.AxisBase {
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

    public AxisBase() {
    }

    // Each setting is read from whichever of its two names the caller changed.

    @Override
    public boolean isEnabled() {
        return this.a && super.isEnabled();
    }

    @Override
    public boolean isGranularityEnabled() {
        return this.p || super.isGranularityEnabled();
    }

    @Override
    public float getGranularity() {
        return this.p ? this.o : super.getGranularity();
    }

    @Override
    public boolean isAxisMinCustom() {
        return this.x || super.isAxisMinCustom();
    }

    @Override
    public float getAxisMinimum() {
        return this.x ? this.z : super.getAxisMinimum();
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return this.f != null ? this.f : super.getValueFormatter();
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        this.z = this.mAxisMinimum;
        this.y = this.mAxisMaximum;
        this.A = this.mAxisRange;
    }
}
