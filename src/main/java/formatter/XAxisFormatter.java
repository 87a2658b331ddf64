/*
 * Turns each axis value into a label by reading the dialog's per-point distances, in metres, at
 * the rounded index.
 */
package formatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

import app.stats.AreaAltitudeDialog;

/**
 * X axis labels of the altitude chart: bar i is point i, labelled with its distance from the
 * start in kilometres.
 */
public final class XAxisFormatter extends ValueFormatter {
    public final AreaAltitudeDialog dialog;

    public XAxisFormatter(AreaAltitudeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getFormattedValue(float value) {
        ArrayList<Double> distances = (ArrayList<Double>) this.dialog.data;
        int index = Math.round(value);
        if (distances == null || index < 0 || index >= distances.size()) {
            return "";
        }
        // Metres become kilometres with one decimal, so 1530 m shows as 1.5; the default locale
        // picks the decimal separator.
        return String.format("%.1f", distances.get(index) / 1000.0d);
    }
}
