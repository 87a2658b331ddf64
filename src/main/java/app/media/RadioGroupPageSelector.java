/*
 * When a ViewPager page is selected, checks the radio button at the same index. This is the
 * reverse of TabChangeListener's id-to-page lookup.
 */
package app.media;

import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.garrora.step.MainActivity;
import com.garrora.step.sport.MySportActivity;

public final class RadioGroupPageSelector extends ViewPager.SimpleOnPageChangeListener {

    public final int kind;
    public final AppCompatActivity target;

    public RadioGroupPageSelector(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final void onPageSelected(int position) {
        RadioButton btn;
        switch (kind) {
            case 0:
                // Assumes the group's children are RadioButtons in page order. A position with no
                // child gives null, and setChecked then throws.
                btn = (RadioButton) ((MainActivity) target).tabGroup.getChildAt(position);
                btn.setChecked(true);
                return;
            // Every kind other than 0 is treated as MySportActivity.
            default:
                btn = (RadioButton) ((MySportActivity) target).radioGroup.getChildAt(position);
                btn.setChecked(true);
                return;
        }
    }
}
