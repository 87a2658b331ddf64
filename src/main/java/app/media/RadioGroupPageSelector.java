package app.media;

import android.widget.RadioButton;

import app.compat.HostActivity;
import app.pager.PageSelectListener;

import com.garrora.step.MainActivity;
import com.garrora.step.sport.MySportActivity;

public final class RadioGroupPageSelector implements PageSelectListener {

    public final int kind;
    public final HostActivity target;

    public RadioGroupPageSelector(HostActivity owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    /**
     * Page i checks the i-th radio button, so pages and buttons must be in the same order; kind 0
     * expects MainActivity, any other kind MySportActivity.
     */
    @Override
    public final void onPageSelected(int i) {
        RadioButton btn;
        switch (kind) {
            case 0:
                btn = (RadioButton) ((MainActivity) target).tabGroup.getChildAt(i);
                btn.setChecked(true);
                return;
            default:
                btn = (RadioButton) ((MySportActivity) target).tabGroup.getChildAt(i);
                btn.setChecked(true);
                return;
        }
    }
}
