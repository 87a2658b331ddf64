// Lines moved out of LoadMoreScrollListener unchanged: kind 1 copied RecyclerView's FastScroller
// scroll-position update through its private fields (androidx.recyclerview.widget.FastScroller is
// package-private); no app code creates that kind. The file stays out of the build.
package app.map;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.i_2;

/**
 * Holds a kind and a target. b reads the recycler view's scroll offsets and writes the values
 * derived from them into the target's fields.
 */
final class LoadMoreScrollListenerLibraryKinds {
    public int kind;
    public Object target;

    public final void b(RecyclerView recyclerView, int dx, int dy) {
        else if (kind == 1) {
            // The offsets come from the recyclerView passed in, while the ranges below are read
            // from fastScroller.s.
            int offsetX = recyclerView.computeHorizontalScrollOffset();
            int offsetY = recyclerView.computeVerticalScrollOffset();
            var fastScroller = (i_2) target;

            int offsetRangeY = fastScroller.s.computeVerticalScrollRange();
            int offsetRangeX = fastScroller.s.computeHorizontalScrollRange();

            // An axis counts as scrollable only when its range exceeds r (or q) and that value is
            // at least a. Both axes are worked out on every call.
            fastScroller.t = offsetRangeY - fastScroller.r > 0 && fastScroller.r >= fastScroller.a;
            fastScroller.u = offsetRangeX - fastScroller.q > 0 && fastScroller.q >= fastScroller.a;
            // Only an axis that qualifies gets new values (l and k, or o and n); an axis that does
            // not qualify keeps whatever it held before.
            if (fastScroller.t || fastScroller.u) {
                if (fastScroller.t) {
                    // With r = 1000, offsetRangeY = 4000 and offsetY = 600: l = (500 + 600) * 1000
                    // / 4000 = 275, and k = min(1000, 1000000 / 4000) = 250. k never exceeds r.
                    fastScroller.l = (int) ((fastScroller.r / 2.0f + offsetY) * fastScroller.r / offsetRangeY);
                    fastScroller.k = Math.min(fastScroller.r, (fastScroller.r * fastScroller.r) / offsetRangeY);
                }

                if (fastScroller.u) {
                    // This is the same formula as the vertical one, using q, offsetX and
                    // offsetRangeX.
                    fastScroller.o = (int) ((fastScroller.q / 2.0f + offsetX) * fastScroller.q / offsetRangeX);
                    fastScroller.n = Math.min(fastScroller.q, (fastScroller.q * fastScroller.q) / offsetRangeX);
                }
                // f(1) is called only when v is 0 or 1; other v values are left as they are.
                if (fastScroller.v == 0 || fastScroller.v == 1) {
                    fastScroller.f(1);
                }
            } else {
                // f(0) is called only when neither axis qualifies and v is not already 0.
                if (fastScroller.v != 0) {
                    fastScroller.f(0);
                }
            }
        }

    }
}
