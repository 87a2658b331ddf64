/*
 * Reacts to radio-group checks according to kind. Kinds 0 and 2 turn a checked button into a
 * ViewPager page index. Kind 1 switches a HomeFragment between its hot and new trail lists,
 * loading from the start when the chosen list is empty.
 */
package app.media;

import android.util.Log;
import android.widget.RadioGroup;

import app.map.HomeFragment;
import app.trail.Trail;

import com.garrora.step.MainActivity;
import com.garrora.step.R;
import com.garrora.step.sport.MySportActivity;

public final class TabChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final int kind;
    public final Object target;

    public TabChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0:
                // The page index is the checked button's position among the group's children. An
                // id that matches no child leaves the page unchanged.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        ((MainActivity) target).viewPager.setCurrentItem(i);
                        break;
                    }
                }
                return;
            case 1:
                {
                    HomeFragment frag = (HomeFragment) target;
                    // selectedTab is set first, because loadTrails receives it as the tab to
                    // fetch.
                    if (checkedId == R.id.hot_tab) {
                        frag.selectedTab = 1;
                        Log.d("ContentValues", "hot_tab");
                        // A fresh load happens only when todayList is empty and firstFlag is set.
                        // Otherwise the existing list is redrawn.
                        if (frag.todayList.isEmpty() && frag.firstFlag) {
                            frag.loadTrails(0L, frag.selectedTab);
                        } else {
                            HomeFragment.refreshList(frag);
                        }
                    } else if (checkedId == R.id.new_tab) {
                        Log.d("ContentValues", "new_tab");
                        frag.selectedTab = 2;
                        // weekList is rebuilt from todayList only when firstFlag is clear and
                        // weekList is empty.
                        if (!frag.firstFlag && frag.weekList.isEmpty()) {
                            // Entries with a new highest score go to the front
                            int maxScore = 0;
                            for (int index = 0; index < frag.todayList.size(); index++) {
                                if (((Trail) frag.todayList.get(index)).score <= maxScore) {
                                    frag.weekList.add((Trail) frag.todayList.get(index));
                                } else {
                                    maxScore = ((Trail) frag.todayList.get(index)).score;
                                    frag.weekList.add(0, (Trail) frag.todayList.get(index));
                                }
                            }
                            // secondFlag is cleared after the copy, even when todayList was empty.
                            frag.secondFlag = false;
                        }
                        // An empty weekList at this point triggers a load from the start for tab
                        // 2.
                        if (frag.weekList.isEmpty()) {
                            frag.loadTrails(0L, frag.selectedTab);
                        } else {
                            HomeFragment.refreshList(frag);
                        }
                    }
                    return;
                }
            // Every kind other than 0 and 1 drives MySportActivity's pager in the same way as kind
            // 0.
            default:
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        ((MySportActivity) target).viewPager.setCurrentItem(i);
                        break;
                    }
                }
                return;
        }
    }
}
