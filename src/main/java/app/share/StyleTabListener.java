/*
 * Keeps the style pager, the chosen style and the title in step with the radio group. The checked
 * button's position among the group's children becomes both the pager page and styleIndex, and the
 * title shows that position plus one, so checking the third child gives index 2 and title number
 * 3.
 */
package app.share;

import android.widget.RadioGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.garrora.step.share.ShareListActivity;

public final class StyleTabListener implements RadioGroup.OnCheckedChangeListener {
    public final ShareListActivity listActivity;
    public final ViewPager2 pager;

    public StyleTabListener(ShareListActivity listActivity, ViewPager2 pager) {
        this.listActivity = listActivity;
        this.pager = pager;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        ShareListActivity activity = this.listActivity;
        int activePage = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
        ViewPager2 pager = this.pager;
        pager.setCurrentItem(activePage);
        activity.styleIndex = activePage;
        activity.titleView.setText("\u6837\u5f0f" + (activePage + 1));
    }
}
