/*
 * While the picker scrolls, shows the step count for each newly picked index in TargetStepDialog's
 * value view, looked up in its steps array.
 */
package app.stats;

import android.widget.NumberPicker;

public final class PickerValueListener implements NumberPicker.OnValueChangeListener
{
   public final TargetStepDialog dialog;
   
   public PickerValueListener(final TargetStepDialog dlg) {
      this.dialog = dlg;
   }
   
   @Override
   public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
      final int step = this.dialog.steps[newVal];
      this.dialog.valueView.setText((CharSequence)("" + step));
   }
}
