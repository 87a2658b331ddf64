/*
 * Dialog that inflates the agreement layout in its host activity and gives its ok, cancel, privacy
 * and agreement views one AgreementClickListener each, with choices 0, 1, 2 and 3.
 */
package app.stats;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class AgreementDialog extends Dialog
{
   /**
    * Left null here; assign it before ok or cancel is tapped, or the result is never delivered and
    * cancel leaves the dialog open.
    */
   public ChoiceListener listener;
   public final AppCompatActivity activity;
   
   public AgreementDialog(final AppCompatActivity activity) {
      super(activity, 2131952757);
      this.activity = activity;
   }
   
   @Override
   public final void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(2131492965);
      
      final TextView privacy = (TextView)this.findViewById(2131297008);
      final TextView agreement = (TextView)this.findViewById(2131297007);
      final TextView okbtn = (TextView)this.findViewById(2131296700);
      final TextView cancelbtn = (TextView)this.findViewById(2131296692);
      
      okbtn.setOnClickListener(new AgreementClickListener(this, 0));
      cancelbtn.setOnClickListener(new AgreementClickListener(this, 1));
      privacy.setOnClickListener(new AgreementClickListener(this, 2));
      agreement.setOnClickListener(new AgreementClickListener(this, 3));
   }
}
