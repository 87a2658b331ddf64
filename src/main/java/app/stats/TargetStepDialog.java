/*
 * Dialog pinned to the bottom with a NumberPicker for the daily step target. settings, labels and
 * steps are not assigned here and must be set before the dialog is shown, because onCreate reads
 * settings.targetStep and labels. The picker listener shows steps[index], and the ok button saves
 * it.
 */
package app.stats;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.media.AppPreferences;

public final class TargetStepDialog extends Dialog
{
   public NumberPicker picker;
   public TextView valueView;
   public AppPreferences settings;
   public String[] labels;
   public int[] steps;
   
   public TargetStepDialog(final Context context, final int themeResID) {
      super(context, themeResID);
   }
   
   @Override
   public final void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(2131492969);
      
      this.picker = (NumberPicker)this.findViewById(2131296735);
      
      final View cancel = this.findViewById(2131296975);
      final View ok = this.findViewById(2131296976);
      cancel.setOnClickListener(new PickerClickListener(this, 0));
      ok.setOnClickListener(new PickerClickListener(this, 1));
      
      this.valueView = (TextView)this.findViewById(2131296984);
      this.valueView.setText((CharSequence)("" + this.settings.targetStep));
      
      final Window window = this.getWindow();
      final WindowManager.LayoutParams lp = window.getAttributes();
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.gravity = Gravity.BOTTOM;
      window.setAttributes(lp);
      
      this.picker.setDisplayedValues(this.labels);
      // Range 0 to 18 gives 19 positions, so labels needs at least 19 entries when the maximum is
      // set.
      this.picker.setMaxValue(18);
      this.picker.setMinValue(0);
      // (targetStep - 2000) / 1000 picks the start index, e.g. 8000 gives 6; this matches steps
      // only while steps[i] is 2000 + 1000 * i.
      this.picker.setValue((this.settings.targetStep - 2000) / 1000);
      this.picker.setOnValueChangedListener(new PickerValueListener(this));
   }
}
