/*
 * Routes several UI callbacks to one target object. The kind fixed at construction decides which
 * callback applies and what target is cast to, and a callback reaching the wrong kind fails with
 * ClassCastException. Item clicks open a joined walk or confirm leaving it. The menu confirms a
 * cancellation or sends a share text. Refresh reloads either the locally collected trails or the
 * first server page of shared trails.
 */
package app.detail;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrora.step.R;
import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.trail.TrailCollectActivity;
import com.garrora.step.trail.TrailShareActivity;

import java.io.Serializable;

import app.media.DialogClickHandler;
import app.sport.ui.ConfirmClickListener;
import app.sport.ui.ItemClickCallback;
import app.sport.ui.JoinListFragment;
import app.trail.TrailShareListTask;

/**
 * Holds one target for several callers; kind decides its role and how target is cast.
 * Kind 6: the UploadActivity whose progress an upload reports. Kind 8: item clicks of the
 * JoinListFragment list. Kind 9: the menu of a SportDetailActivity. Kinds 13 and 14: pull-to-refresh
 * of TrailCollectActivity and TrailShareActivity.
 */
public final class DetailHolder implements ItemClickCallback, PopupMenu.OnMenuItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object target;

    public DetailHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 8: opens the joined walk at position with from = 1; onActivityResult of the fragment
     * removes it when the user quit there.
     */
    @Override
    public void onItemClick(int position) {
        JoinListFragment fragment = (JoinListFragment) this.target;
        // The position is stored on the fragment before launching, so the result handling
        // afterwards knows which list entry the opened walk came from.
        fragment.position = position;
        Intent intent = new Intent(fragment.requireContext(), SportDetailActivity.class);
        intent.putExtra("from", 1);
        // The entry is read from the static joinList. A position outside the list throws
        // IndexOutOfBoundsException before anything is launched.
        intent.putExtra("info", (Serializable) JoinListFragment.joinList.get(position));
        // Starting through the fragment, not its activity, delivers the result with request code 2
        // to the fragment.
        fragment.startActivityForResult(intent, 2);
    }

    /**
     * Kind 8: asks before quitting the joined walk at position.
     */
    @Override
    public void onItemLongClick(int position) {
        JoinListFragment fragment = (JoinListFragment) this.target;
        // The reply removes the entry at fragment.position (ResultTask kind 25).
        fragment.position = position;
        // The negative button has no listener, so it only dismisses the dialog and leaves the
        // stored position unused.
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage("退出活动？")
                .setPositiveButton("确定", new ConfirmClickListener(position, 0, this))
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * Kind 9: menu_cancel_sport asks before cancelling the walk (DialogClickHandler kind 6 sends
     * it); menu_share_sport shares the walk's link, the one ShareJumpActivity opens.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SportDetailActivity activity = (SportDetailActivity) this.target;
        int id = item.getItemId();
        // Returning true marks the menu event as consumed. Ids not matched fall through to false,
        // so other handlers may still process them.
        if (id == R.id.menu_cancel_sport) {
            new AlertDialog.Builder(activity)
                    .setMessage("取消活动？")
                    .setPositiveButton("确定", new DialogClickHandler(6, this))
                    .setNegativeButton("取消", null)
                    .create().show();
            return true;
        }
        if (id == R.id.menu_share_sport) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the walk title, a space, then the detail link with the walk's
            // recordId appended after Id=.
            intent.putExtra(Intent.EXTRA_TEXT, activity.sportInfo.title
                    + " msts://sport:1080/sportDetail?type=sport&Id=" + activity.sportInfo.recordId);
            // createChooser always shows the app picker instead of reusing a default target for
            // ACTION_SEND.
            activity.startActivity(Intent.createChooser(intent, "分享活动"));
            return true;
        }
        return false;
    }

    /**
     * Kind 13 reads the collected trails again from the database; kind 14 asks the server for the
     * first page of the user's shared trails (its reply replaces the list and stops the spinner).
     */
    @Override
    public void onRefresh() {
        // Only kind 13 takes this branch; every other kind is treated as kind 14 and cast to
        // TrailShareActivity.
        if (this.kind == 13) {
            TrailCollectActivity activity = (TrailCollectActivity) this.target;
            // The database must be opened before the read and is closed right after it, so the
            // connection stays open only for this reload.
            activity.dbHelper.updateWritableDatabase();
            // Clearing and refilling keeps the same list object, so anything referring to
            // activity.trails sees the new contents.
            activity.trails.clear();
            activity.trails.addAll(activity.dbHelper.getStoredRecords());
            activity.dbHelper.closeDatabase();
            activity.adapter.notifyDataSetChanged();
            // The spinner can stop at once here, because the reload above runs on this thread.
            activity.refreshLayout.setRefreshing(false);
        } else {
            TrailShareActivity activity = (TrailShareActivity) this.target;
            // Paging restarts from page 0 with more pages assumed. A later scroll then continues
            // from the refreshed first page, not from an old position.
            activity.pageNumber = 0;
            activity.hasMore = true;
            // The server request runs on a new thread so the UI thread is not blocked while it
            // waits for the reply.
            new Thread(new TrailShareListTask(activity, 0L)).start();
        }
    }
}
