/*
 * Handles every click in the agreement dialog: ok and cancel report to the dialog's listener and
 * close it, while the two link views start ProtoActivity from the dialog's host activity with an
 * "activity" extra of 0 or 1.
 */
package app.stats;

import android.content.Intent;
import android.view.View;

import com.garrora.step.setting.ProtoActivity;

/**
 * One listener class serves AgreementDialog's four views, and choice picks the action. 0 means ok, 1
 * cancel, 2 and 3 open ProtoActivity.
 */
public final class AgreementClickListener implements View.OnClickListener
{
   public final int choice;
   public final AgreementDialog dialog;
   
   public AgreementClickListener(final AgreementDialog dialog, final int choice) {
      this.choice = choice;
      this.dialog = dialog;
   }
   
   @Override
   public final void onClick(final View view) {
      switch (this.choice) {
         case 0: {
            // Ok notifies the listener before dismissing, and it still dismisses when no listener
            // is set.
            if (this.dialog.listener != null) {
               this.dialog.listener.onChoice(0);
            }
            this.dialog.dismiss();
            break;
         }
         case 1: {
            // Cancel does nothing at all while listener is null, and the dialog stays open.
            if (this.dialog.listener != null) {
               this.dialog.dismiss();
               this.dialog.listener.onChoice(-1);
            }
            break;
         }
         case 2: {
            final Intent start_privacyintent = new Intent();
            start_privacyintent.setClass(this.dialog.activity, ProtoActivity.class);
            start_privacyintent.putExtra("activity", 0);
            this.dialog.activity.startActivity(start_privacyintent);
            break;
         }
         // Any choice other than 0, 1 or 2 lands here and opens ProtoActivity with extra 1.
         case 3:
         default: {
            final Intent start_agreementintent = new Intent();
            start_agreementintent.putExtra("activity", 1);
            start_agreementintent.setClass(this.dialog.activity, ProtoActivity.class);
            this.dialog.activity.startActivity(start_agreementintent);
            break;
         }
      }
   }
}
