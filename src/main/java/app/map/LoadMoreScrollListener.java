/*
 * Drives bottom-of-list paging for six screens from one RecyclerView scroll listener, picking the
 * screen by kind and casting target to it. Each branch reads the visible range from a
 * LinearLayoutManager. When the last item is visible and the screen is not already refreshing, it
 * updates the screen's page counter. If the list then holds at least 10 items and hasMore is true,
 * it turns on the refresh spinner and requests the next page, keyed by a field of the item from
 * W.f(1, list). Each screen's refreshLayout, page counter and hasMore flag are shared state that
 * this listener reads and writes directly.
 */
package app.map;

import android.util.Log;

import androidx.fragment.app.W;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sport.ui.ApplyListFragment;
import app.sport.ui.JoinListFragment;
import app.sport.ui.JudgeListFragment;
import app.sport.ui.SportRecord;
import app.trail.Trail;
import app.trail.TrailSearchTask;
import app.trail.TrailShareListTask;

import com.garrora.step.fragment.SportActivity;
import com.garrora.step.trail.TrailSearchActivity;
import com.garrora.step.trail.TrailShareActivity;

/**
 * 列表滚动监听：滑动到底部加载更多，或更新滚动条状态
 */
public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    /**
     * kind decides how target is cast: 0 SportActivity, 2 ApplyListFragment, 3
     * JoinListFragment, 4 JudgeListFragment, 5 TrailSearchActivity, any other value
     * TrailShareActivity. A target of another type throws ClassCastException on the first call to
     * onScrolled.
     */
    public final int kind;
    /**
     * The screen whose fields are read and written on each scroll; it is typed as Object so that
     * one listener class serves every kind.
     */
    public final Object target;

    /**
     * Nothing is checked here; a mismatch between kind and target only shows up on the first
     * onScrolled call.
     */
    public LoadMoreScrollListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs for every scroll step, and RecyclerView also calls it after a layout pass, so a short
     * list that already shows its last item can reach the paging code without any user scroll.
     * With an empty adapter, findLastVisibleItemPosition returns NO_POSITION (-1), which equals
     * total - 1 when total is 0, so the bottom branch still runs; the check for at least 10 items
     * then stops any load.
     */
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        if (kind == 0) {
            // In every branch, a null layout manager throws NullPointerException and a manager
            // that is not a LinearLayoutManager throws ClassCastException.
            var lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            int total = lm.getItemCount();
            int firstItemPosition = lm.findFirstVisibleItemPosition();
            var fragment = (SportActivity) target;
            // While refreshLayout is refreshing the branch does nothing, so pageIndex and hasMore
            // stay untouched.
            if (!fragment.refreshLayout.isRefreshing()) {
                // Example: with 25 items and positions 15 to 24 visible, 24 == 25 - 1, so this is
                // the bottom; with positions 14 to 23 visible, nothing happens.
                if (lastVisibleItemPosition == total - 1) { // 检测是否到达底部
                    Log.d("ContentValues", "firstLoad:" + fragment.isRefreshing + " moreCount:" + fragment.pageIndex);
                    // pageIndex rises only when firstItemPosition is 0. Any other first position
                    // resets it to 0, and then hasMore is not cleared below.
                    if (firstItemPosition == 0) {
                        fragment.pageIndex++;
                    } else {
                        fragment.pageIndex = 0;
                    }
                    // Lists of 0 to 9 items never page. A load also needs hasMore to be true.
                    if (fragment.allItems.size() >= 10 && fragment.hasMore) {
                        // Turning the spinner on before the load makes later onScrolled calls skip
                        // the whole branch through the isRefreshing guard, until something turns
                        // it off again.
                        fragment.refreshLayout.setRefreshing(true);
                        // The record id of the item from W.f(1, allItems) is the key sent with the
                        // next request.
                        int lastId = ((SportRecord) W.f(1, fragment.allItems)).recordId;
                        // Once pageIndex is above 0, hasMore is cleared, which blocks loads from
                        // this listener until it is set true again.
                        if (fragment.pageIndex > 0) {
                            fragment.hasMore = false;
                        }
                        String city = fragment.city;
                        long currentTimeMillis = System.currentTimeMillis();
                        // The search runs on a new thread with city, lastId, the current time and
                        // the constant 1, so onScrolled returns at once.
                        new Thread(new SearchTask(fragment, city, lastId, currentTimeMillis, 1)).start();
                    }
                    Log.d("ContentValues", W.o(lastVisibleItemPosition, "lastVisibleItemPosition:", "  fist:").append(firstItemPosition).toString());
                }
            }
        }

        else if (kind == 2) {
            // Kinds 2, 3 and 4 follow the same steps as kind 0, but they read a static list on the
            // fragment class and call loadList on the calling thread instead of starting a thread.
            var lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            int total = lm.getItemCount();
            int firstItemPosition = lm.findFirstVisibleItemPosition();
            var fragment = (ApplyListFragment) target;
            if (!fragment.refreshLayout.isRefreshing()) {
                if (lastVisibleItemPosition == total - 1) {
                    // Example: 12 items that all fit on screen show positions 0 to 11, so
                    // pageIndex goes from 0 to 1 and the check below clears hasMore; if positions
                    // 3 to 11 show instead, pageIndex drops to 0 and hasMore stays true.
                    if (firstItemPosition == 0) {
                        fragment.pageIndex++;
                    } else {
                        fragment.pageIndex = 0;
                    }

                    // applyList is static, so its size belongs to the ApplyListFragment class, not
                    // to this particular target.
                    if (ApplyListFragment.applyList.size() >= 10 && fragment.hasMore) {
                        fragment.refreshLayout.setRefreshing(true);
                        int lastId = ((SportRecord) W.f(1, ApplyListFragment.applyList)).recordId;
                        Log.d("ContentValues", "lastId:" + lastId);
                        if (fragment.pageIndex > 0) {
                            fragment.hasMore = false;
                        }
                        // loadList gets the current time and the record id from W.f(1, applyList);
                        // pageIndex and hasMore have already been updated above.
                        fragment.loadList(System.currentTimeMillis(), lastId);
                    }
                    Log.d("ContentValues", "addOnScrollListener:" + lastVisibleItemPosition);
                }
            }
        }

        else if (kind == 3) {
            var lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            int total = lm.getItemCount();
            int firstItemPosition = lm.findFirstVisibleItemPosition();
            var fragment = (JoinListFragment) target;
            if (!fragment.refreshLayout.isRefreshing()) {
                if (lastVisibleItemPosition == total - 1) {
                    if (firstItemPosition == 0) {
                        fragment.pageIndex++;
                    } else {
                        fragment.pageIndex = 0;
                    }

                    // Same steps as kind 2, using the static joinList.
                    if (JoinListFragment.joinList.size() >= 10 && fragment.hasMore) {
                        fragment.refreshLayout.setRefreshing(true);
                        int lastId = ((SportRecord) W.f(1, JoinListFragment.joinList)).recordId;
                        Log.d("ContentValues", "lastId:" + lastId);
                        if (fragment.pageIndex > 0) {
                            fragment.hasMore = false;
                        }
                        fragment.loadList(System.currentTimeMillis(), lastId);
                    }
                    Log.d("ContentValues", "addOnScrollListener:" + lastVisibleItemPosition);
                }
            }
        }

        else if (kind == 4) {
            var lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            int total = lm.getItemCount();
            int firstItemPosition = lm.findFirstVisibleItemPosition();
            var fragment = (JudgeListFragment) target;
            if (!fragment.refreshLayout.isRefreshing()) {
                if (lastVisibleItemPosition == total - 1) {
                    if (firstItemPosition == 0) {
                        fragment.pageIndex++;
                    } else {
                        fragment.pageIndex = 0;
                    }

                    // Same steps as kind 2, using the static judgeList.
                    if (JudgeListFragment.judgeList.size() >= 10 && fragment.hasMore) {
                        fragment.refreshLayout.setRefreshing(true);
                        int lastId = ((SportRecord) W.f(1, JudgeListFragment.judgeList)).recordId;
                        Log.d("ContentValues", "lastId:" + lastId);
                        if (fragment.pageIndex > 0) {
                            fragment.hasMore = false;
                        }
                        fragment.loadList(System.currentTimeMillis(), lastId);
                    }
                    Log.d("ContentValues", "addOnScrollListener:" + lastVisibleItemPosition);
                }
            }
        }

        // 轨迹搜索
        else if (kind == 5) {
            var lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            int total = lm.getItemCount();
            int firstItemPosition = lm.findFirstVisibleItemPosition();
            // Kind 5 keeps its counter in pageNumber and its items in results, and starts a
            // TrailSearchTask thread instead of calling a loader method.
            var f = (TrailSearchActivity) target;
            if (!f.refreshLayout.isRefreshing()) {
                if (lastVisibleItemPosition == total - 1) { // 检测是否到达底部
                    Log.d("ContentValues", " moreCount:" + f.pageNumber);
                    if (firstItemPosition == 0) {
                        f.pageNumber++;
                    } else {
                        f.pageNumber = 0;
                    }
                    // If results holds fewer than 10 items or hasMore is false, only pageNumber
                    // changes on this pass.
                    if (f.results.size() >= 10 && f.hasMore) {
                        f.refreshLayout.setRefreshing(true);
                        // Here the paging key is the createTime of the item from W.f(1, results).
                        // It is sent together with searchType, keyword and config.city.
                        long createTime = ((Trail) W.f(1, f.results)).createTime;
                        if (f.pageNumber > 0) {
                            f.hasMore = false;
                        }
                        f.refreshLayout.setRefreshing(true);
                        // searchType, keyword and config.city are read at the moment the thread is
                        // created, together with the createTime key.
                        new Thread(new TrailSearchTask(f, f.searchType, f.keyword, f.config.city, createTime)).start();
                    }
                    Log.d("ContentValues", W.o(lastVisibleItemPosition, "lastVisibleItemPosition:", "  fist:").append(firstItemPosition).toString());
                }
            }
        }

        // 轨迹分享
        else {
            var lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            int total = lm.getItemCount();
            int firstItemPosition = lm.findFirstVisibleItemPosition();
            // Every kind not matched above lands here, so an unexpected value such as 1 treats
            // target as a TrailShareActivity.
            var f = (TrailShareActivity) target;
            if (!f.refreshLayout.isRefreshing()) {
                if (lastVisibleItemPosition == total - 1) { // 检测是否到达底部
                    Log.d("ContentValues", " moreCount:" + f.pageNumber);
                    if (firstItemPosition == 0) {
                        f.pageNumber++;
                    } else {
                        f.pageNumber = 0;
                    }
                    // Uses trails and pageNumber with the same 10-item and hasMore checks as the
                    // other branches.
                    if (f.trails.size() >= 10 && f.hasMore) {
                        f.refreshLayout.setRefreshing(true);
                        if (f.pageNumber > 0) {
                            f.hasMore = false;
                        }
                        // The paging key here is the score of the item from W.f(1, trails) rather
                        // than an id or a time; clearing hasMore just before does not affect this
                        // value.
                        long score = ((Trail) W.f(1, f.trails)).score;
                        f.refreshLayout.setRefreshing(true);
                        // TrailShareListTask receives only the screen and the score; no page
                        // counter is passed to it.
                        new Thread(new TrailShareListTask(f, score)).start();
                    }
                    Log.d("ContentValues", W.o(lastVisibleItemPosition, "lastVisibleItemPosition:", "  fist:").append(firstItemPosition).toString());
                }
            }
        }

    }
}
