/*
 * Adapts a single object to list clicks, Google Fit read results, refresh and popup-menu
 * callbacks; each callback casts owner for itself. On the apply and judge lists, a click opens a
 * delete confirmation that hands the row's record to an ActionClickListener, and a long click
 * launches a detail or edit activity with request code 2. onSuccess either totals step counts for
 * a StepTotalCallback or completes a Completer, and onError fails that Completer. The menu handler
 * builds a plain-text share intent from a TrailTShowActivity's trail score.
 */
package app.sport.ui;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.parcel.DataSetHolder;

import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.sport.SportEditActivity;
import com.garrora.step.trail.TrailSearchActivity;
import com.garrora.step.trail.TrailTShowActivity;

import app.steps.StepTotalCallback;


import app.records.ActionClickListener;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Handles callbacks for several owners; kind decides how owner is cast. For item clicks kind 0
 * means ApplyListFragment and any other kind means JudgeListFragment. For onSuccess kind 3 sums
 * steps and every other kind feeds a future's Completer.
 */
public final class ListCallback implements ItemClickCallback, OnSuccessListener<Object>, SwipeRefreshLayout.OnRefreshListener, PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final Object owner;

    public ListCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(final int position) {
        switch (this.kind) {
            case 0:
                final Fragment fragment = (ApplyListFragment)this.owner;
                // The row is read from the static applyList at the clicked position, so position
                // must be a valid index into it.
                final SportRecord apply = (SportRecord) ApplyListFragment.applyList.get(position);
                // Only records with state == 1 can be deleted. Any other value leaves the click
                // with no effect.
                if (apply.state == 1) {
                    // Deletion is offered only once the current time is past startDate. With
                    // startDate "1000", a current time of 2000 opens the dialog, while 500 shows
                    // the toast.
                    final long nCurTime = Calendar.getInstance().getTimeInMillis();
                    // startDate holds a time in epoch milliseconds. A non-numeric startDate makes
                    // parseLong throw NumberFormatException.
                    final long lEpdTime = Long.parseLong(apply.startDate);
                    if (nCurTime > lEpdTime) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getContext());
                        dialog.setMessage("删除？");
                        // The ActionClickListener receives kind 1 and the record itself, not its
                        // position.
                        dialog.setPositiveButton("确定", new ActionClickListener(this, 1, apply));
                        dialog.create().show();
                    }
                    else {
                        Toast.makeText(fragment.getContext(), "已取消未过期不能删除！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                break;
            default:
                // Any kind other than 0 reads judgeList, so owner must be a JudgeListFragment.
                // Every row here gets the dialog, with no state or time check, and its
                // ActionClickListener uses kind 2.
                final SportRecord record = (SportRecord) JudgeListFragment.judgeList.get(position);
                final Fragment fragmentJ = (JudgeListFragment)this.owner;
                final AlertDialog.Builder dialogJ = new AlertDialog.Builder(fragmentJ.getContext());
                dialogJ.setMessage("删除？");
                dialogJ.setPositiveButton("确定", new ActionClickListener(this, 2, record));
                dialogJ.create().show();
                break;
        }
    }

    @Override
    public void onItemLongClick(final int position) {
        switch (this.kind) {
            case 0: {
                final Fragment fragment = (ApplyListFragment) this.owner;
                final Intent intent = new Intent(fragment.getContext(), SportDetailActivity.class);
                // The detail screen gets "from" set to 2 and the record as a Serializable extra.
                // Its result returns to the fragment under request code 2.
                intent.putExtra("from", 2);
                intent.putExtra("info", (Serializable)ApplyListFragment.applyList.get(position));
                fragment.startActivityForResult(intent, 2);
                break;
            }
            default: {
                final Fragment fragment = (JudgeListFragment) this.owner;
                // Only records with status 2 open the edit screen, and
                // JudgeListFragment.onActivityResult then merges the returned "sport" record by
                // sortOrder. Any other status only shows a toast.
                if (((SportRecord) JudgeListFragment.judgeList.get(position)).status == 2) {
                    final Intent intent = new Intent(fragment.getContext(), SportEditActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("info", (Serializable)JudgeListFragment.judgeList.get(position));
                    fragment.startActivityForResult(intent, 2);
                    break;
                }
                Toast.makeText(fragment.getContext(), "审核中请勿操作!", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    @Override
    public void onSuccess(final Object result) {
        switch (this.kind) {
            case 3: {
                final DataReadResponse readDataResponse = (DataReadResponse)result;
                // FIELD_STEPS is added up over every point of every data set. Two sets holding 100
                // and 250 steps give 350, and a response with no points gives 0.
                final Iterator iterator = readDataResponse.getDataSets().iterator();
                int total = 0;
                while (iterator.hasNext()) {
                    for (final DataPoint dp : (ArrayList<DataPoint>) ((DataSetHolder) iterator.next()).getPoints()) {
                        total += dp.getValue(Field.FIELD_STEPS).asInt();
                    }
                }
                final StepTotalCallback back = (StepTotalCallback)this.owner;
                back.setTotalSteps(total);
                break;
            }
            default: {
                final Completer future = (Completer)this.owner;
                try {
                    // If set throws, the same future is failed with that Throwable, so the
                    // exception does not escape the listener.
                    future.set(result);
                }
                catch (Throwable e) {
                    future.setException(e);
                }
                break;
            }
        }
    }

    /**
     * Fails the future unconditionally, so owner must be a Completer whatever kind is.
     */
    public void onError(final Throwable tr) {
        ((Completer)this.owner).setException(tr);
    }

    @Override
    public void onRefresh() {
        ((TrailSearchActivity)this.owner).refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        // Any other menu item returns false, so this handler does not consume it.
        if (menuItem.getItemId() == 2131296813) {
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("text/plain");
            final TrailTShowActivity activity = (TrailTShowActivity)this.owner;
            // The shared text ends with the trail's score as the id query value.
            intent.putExtra("android.intent.extra.TEXT", "https://www.trail-share.example/step/jumptrail.html?id=" + activity.trailRecord.score);
            activity.startActivity(Intent.createChooser(intent, "\u5206\u4eab\u9875\u9762"));
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2: {
                // Only kind 2 appends the owner to the default object text.
                return super.toString() + "{fragment=" + this.owner + "}";
            }
            default: {
                return super.toString();
            }
        }
    }
}
