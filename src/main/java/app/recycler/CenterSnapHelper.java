/*
 * Snaps a RecyclerView so that the child nearest the middle of its padded area ends up centered.
 * attachToRecyclerView registers the shared listener for scroll events and this object for fling
 * events, then snaps once. Each snap finds the closest child with findSnapView, gets its offset
 * with calculateDistanceToFinalSnap and smooth-scrolls by that offset. The axis helpers are cached
 * in fields and rebuilt when a different layout manager is passed in.
 */
package app.recycler;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.AxisMetrics;

import java.util.ArrayList;

public class CenterSnapHelper extends BaseSnapHelper {
    /**
     * Registered as a scroll listener on attach and removed again on detach, so the same instance
     * has to be kept for removal to match.
     */
    public final SnapFlingListener flingListener = new SnapFlingListener(this);
    public RecyclerView recyclerView;
    public AxisHelper horizontalHelper;
    public AxisHelper verticalHelper;

    /**
     * Returns the signed offset from the center of the padded area to the child's center, using
     * truncating integer halves. For example, a child at 100 with size 200 has its center at 200,
     * and a view starting at 0 with space 1000 has its center at 500, giving -300. Scrolling by
     * -300 brings the child to the center.
     */
    public static int distanceToCenter(View targetView, AxisMetrics helper) {
        final int childStart = helper.getChildStart(targetView);
        final int childSize = helper.getChildSize(targetView);
        final int viewStart = helper.getStartAfterPadding();
        final int viewSize = helper.getTotalSpace();

        final int childCenter = childStart + childSize / 2;
        final int viewCenter = viewStart + viewSize / 2;

        return childCenter - viewCenter;
    }

    /**
     * Returns null when there are no children. Because the comparison is strict, a tie keeps the
     * child with the lower index.
     */
    public static View findCenterView(ItemLayoutManager layoutManager, AxisMetrics helper) {

        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;

        final int viewStart = helper.getStartAfterPadding();
        final int totalSpace = helper.getTotalSpace();
        final int viewCenter = viewStart + totalSpace / 2;
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getChildStart(child);
            int childSize = helper.getChildSize(child);
            int childCenter = childStart + childSize / 2;
            int absDistance = Math.abs(childCenter - viewCenter);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }

        return closestChild;
    }

    public final void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching the same view again does nothing, which avoids adding the listener twice.
        if (this.recyclerView == recyclerView) {
            return;
        }
        final SnapFlingListener flingListener = this.flingListener;
        if (this.recyclerView != null) {
            // The listener is removed straight from the view's listener list, and the fling
            // listener is cleared so that the old view stops calling back here.
            final ArrayList scrollListeners = this.recyclerView.mScrollListeners;
            if (scrollListeners != null) {
                scrollListeners.remove(flingListener);
            }
            this.recyclerView.setOnFlingListener(null);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            // A view that already has a fling listener is rejected, because this helper would
            // replace it.
            if (recyclerView.getOnFlingListener() != null) {
                throw new IllegalStateException("An instance of OnFlingListener already set.");
            }
            this.recyclerView.addOnScrollListener(flingListener);
            this.recyclerView.setOnFlingListener(this);
            new Scroller(this.recyclerView.getContext(), new DecelerateInterpolator());
            // Snaps right away, so a list that is attached while off-center settles without
            // waiting for a scroll.
            snapToTargetExistingView();
        }
    }

    /**
     * Index 0 holds the x distance and index 1 the y distance. An axis that cannot scroll stays at
     * 0, so only the scrolling axis moves.
     */
    public final int[] calculateDistanceToFinalSnap(ItemLayoutManager layoutManager, View targetView) {
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    public View findSnapView(ItemLayoutManager layoutManager) {
        // When both axes can scroll, the vertical axis is the one that picks the child.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    public final AxisMetrics getHorizontalHelper(ItemLayoutManager layoutManager) {
        // The helper is reused until the layout manager changes, and is then rebuilt for the new
        // one.
        if (horizontalHelper == null || horizontalHelper.layoutManager != layoutManager) {
            horizontalHelper = new AxisHelper(layoutManager, 0);
        }
        return horizontalHelper;
    }

    public final AxisMetrics getVerticalHelper(ItemLayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.layoutManager != layoutManager) {
            verticalHelper = new AxisHelper(layoutManager, 1);
        }
        return verticalHelper;
    }

    /**
     * Returns without doing anything when there is no view, no layout manager or no child. It
     * scrolls only when an offset is non-zero, so a child that is already centered starts no
     * animation.
     */
    public final void snapToTargetExistingView() {
        if (recyclerView == null) {
            return;
        }
        ItemLayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1], false);
        }
    }
}
