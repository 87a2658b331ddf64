/*
 * Handles StepChartDialog's buttons. Choice 0 opens StepsChartDialog on the host and closes this
 * one, while 1 and 2 swap the chart data, average, goal count and label between the figures the
 * dialog computed for 7 and 30 days.
 */
package app.stats;

import android.view.View;

public final class StepChartClickListener implements View.OnClickListener
{
   public final int choice;
   public final StepChartDialog dialog;
   
   public StepChartClickListener(final StepChartDialog dlg, final int choice) {
      this.choice = choice;
      this.dialog = dlg;
   }

   @Override
   public final void onClick(final View v) {
      switch (this.choice) {
         case 0: {
            // host must be set on the dialog before this click.
            new StepsChartDialog(this.dialog.host).show();
            this.dialog.dismiss();
            break;
         }
         case 1: {
            this.dialog.avgValueView.setText((CharSequence)this.dialog.sevenDayAvg);
            this.dialog.countValueView.setText((CharSequence)this.dialog.sevenDayCount);
            this.dialog.chart.setData(this.dialog.sevenDayData);
            this.dialog.chart.invalidate();
            this.dialog.avgLabelView.setText((CharSequence)"7天平均");
            break;
         }
         // Choice 2 and any other value show the 30-day figures.
         default: {
            this.dialog.avgValueView.setText((CharSequence)this.dialog.thirtyDayAvg);
            this.dialog.countValueView.setText((CharSequence)this.dialog.thirtyDayCount);
            this.dialog.chart.setData(this.dialog.thirtyDayData);
            this.dialog.chart.invalidate();
            this.dialog.avgLabelView.setText((CharSequence)"30天平均");
            break;
         }
      }
   }
}
