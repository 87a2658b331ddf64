/*
 * Cancel and confirm buttons of TargetStepDialog: cancel just dismisses, while confirm stores the
 * step chosen in the picker and then dismisses.
 */
package app.stats;

import android.content.SharedPreferences;
import android.view.View;

public final class PickerClickListener implements View.OnClickListener
{
   public final int choice;
   public final TargetStepDialog dialog;
   
   public PickerClickListener(final TargetStepDialog dlg, final int n) {
      this.choice = n;
      this.dialog = dlg;
   }
   
   @Override
   public final void onClick(final View view) {
      switch (this.choice) {
         case 0: {
            this.dialog.dismiss();
            break;
         }
         case 1:
         default: {
            final int picked = this.dialog.picker.getValue();
            // The picker's value is an index into steps, not the step count itself.
            final int step = this.dialog.steps[picked];
            // Writes only when the target changed, updating both the in-memory setting and the
            // "targetstep" preference; apply saves in the background.
            if (step != this.dialog.settings.targetStep) {
               this.dialog.settings.targetStep = step;
               final SharedPreferences.Editor editor = this.dialog.settings.preferences.edit();
               editor.putInt("targetstep", step);
               editor.apply();
            }
            this.dialog.dismiss();
            break;
         }
      }
   }
}
