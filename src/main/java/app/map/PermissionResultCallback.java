package app.map;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.widget.NestedScrollView;

import app.trail.Trail;

public final class PermissionResultCallback implements ActivityResultCallback<Boolean>, NestedScrollView.OnScrollChangeListener {

    public final HomeFragment fragment;

    public PermissionResultCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Boolean option) {
        // The hint is hidden only when the result is true. A null option would throw while
        // unboxing.
        if ((boolean) option) {
            fragment.permissionStatus.setVisibility(View.GONE);
        }
    }

    /**
     * At the bottom of the page the next page of the shown list is loaded, keyed by the createTime
     * of its last trail, unless a load is running or that list has no more pages.
     */
    @Override
    public final void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY <= oldScrollY || view.getChildCount() == 0) {
            return;
        }
        if (scrollY < view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight()) {
            return;
        }
        java.util.ArrayList list = fragment.selectedTab == 1 ? fragment.todayList : fragment.weekList;
        boolean hasMore = fragment.selectedTab == 1 ? fragment.firstFlag : fragment.secondFlag;
        if (fragment.isLoading || !hasMore || list.isEmpty()) {
            return;
        }
        fragment.loadTrails(((Trail) list.get(list.size() - 1)).createTime, fragment.selectedTab);
    }
}
