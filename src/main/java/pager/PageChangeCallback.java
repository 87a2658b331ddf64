/*
 * Registered on the pager, it reads the activity's radioGroup on each selection and checks the
 * child at the same index. Tab order must therefore follow page order.
 */
package pager;

import android.widget.RadioGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.garrora.step.share.ShareListActivity;

/**
 * Keeps ShareListActivity's style tabs in step with its pager: the selected page checks the tab at
 * the same position (StyleTabListener does the other direction).
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final ShareListActivity activity;

    public PageChangeCallback(ShareListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        RadioGroup radioGroup = this.activity.radioGroup;
        // A page with no tab at its index leaves the checked tab as it was.
        if (position < radioGroup.getChildCount()) {
            radioGroup.check(radioGroup.getChildAt(position).getId());
        }
    }
}
