/*
 * Turns chart x values into labels for two dialogs. Format 0 reads the value as days since the
 * epoch and prints MM-dd, or "昨日" at StepChartDialog's todayIndex. Format 1 picks a week label by
 * the value's distance from dayOffset.
 */
package app.stats;

import android.app.Dialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class AxisLabelFormatter extends ValueFormatter
{
   public final int format;

   public final Dialog dialog;
   public final Object obj;

   public AxisLabelFormatter(final StepsChartDialog dlg, final String[] weeks) {
      this.format = 1;
      this.dialog = dlg;
      this.obj = weeks;
   }
   
   public AxisLabelFormatter(final StepChartDialog dlg) {
      this.format = 0;
      this.dialog = dlg;
      this.obj = new SimpleDateFormat("MM-dd");
   }

   @Override
   public final String getFormattedValue(final float value) {
      switch (this.format) {
         case 0: {
            // Day 1 gives 86400000 ms, formatted in the default time zone.
            final long millis = TimeUnit.DAYS.toMillis((long)value);
            final String formated = ((SimpleDateFormat)this.obj).format(new Date(millis));
            return (((int)value == ((StepChartDialog)this.dialog).todayIndex) ? "昨日" : formated);
         }
         case 1:
         default: {
            // A value equal to dayOffset gives 7, clamped to 6; dayOffset minus 7 gives 0.
            int index = ((int)value - ((StepsChartDialog)this.dialog).dayOffset) + 7;
            if (index > 6) {
               index = 6;
            }
            return ((String[])this.obj)[index];
         }
      }
   }
}
