/*
 * Confirms a dialog action for the row at position, with kind deciding what owner is and what
 * happens. Kind 0 starts an ActionRunnable for a JoinListFragment record. Kind 1 removes a
 * collected trail from the local database, from external storage and from the list. Any other kind
 * turns on a TrailShareActivity's spinner and hands the delete to a TrailDeleteTask thread.
 */
package app.sport.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.callback.ActionRunnable;
import app.callback.SwitchHolder;
import app.media.AppPreferences;
import app.trail.Trail;
import app.trail.TrailDeleteTask;

import com.garrora.step.trail.TrailCollectActivity;
import com.garrora.step.trail.TrailShareActivity;

import java.io.File;

import app.detail.DetailHolder;

import app.listener.TrailAdapterListener;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    public final int position;
    public final Object owner;
    public final int kind;
    
    public ConfirmClickListener(final int position, final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final int position = this.position;
        final Object owner = this.owner;
        switch (this.kind) {
            default: {
                // The trail's score and its position are what TrailDeleteTask receives. The
                // spinner is switched on before the thread starts.
                final TrailAdapterListener listener = (TrailAdapterListener)owner;
                final Trail sent = (Trail) ((TrailShareActivity)listener.owner).trails.get(position);
                final TrailShareActivity activity = (TrailShareActivity)listener.owner;
                final int score = sent.score;
                activity.refreshLayout.setRefreshing(true);
                new Thread(new TrailDeleteTask(activity, score, position)).start();
                break;
            }
            case 1: {
                final TrailAdapterListener listener2 = (TrailAdapterListener)owner;
                ((TrailCollectActivity)listener2.owner).dbHelper.updateWritableDatabase();
                final TrailCollectActivity activity2 = (TrailCollectActivity)listener2.owner;
                final SwitchHolder dbHelper = activity2.dbHelper;
                final int score2 = ((Trail) activity2.trails.get(position)).score;
                ((SQLiteDatabase)dbHelper.secondary).delete("record", "id=" + score2, null);
                activity2.dbHelper.closeDatabase();
                final Context activity3 = activity2.activity;
                // The file is named by the trail's author under the app's "sportTrail" external
                // files directory. It is resolved while the trail is still at position; removing
                // the row first would make position point at a different trail.
                final String str = activity3.getExternalFilesDir("sportTrail").getAbsolutePath() + "/" + ((Trail) activity2.trails.get(position)).author;
                final File trocePath = new File(str);
                if (trocePath.exists()) {
                    trocePath.delete();
                }
                activity2.trails.remove(position);
                activity2.adapter.notifyDataSetChanged();
                break;
            }
            case 0: {
                // Here owner is a DetailHolder whose target is the JoinListFragment, and the
                // record comes from the static joinList.
                final DetailHolder holder = (DetailHolder) owner;
                final JoinListFragment fragDn = (JoinListFragment)holder.target;
                final SportRecord record = (SportRecord) JoinListFragment.joinList.get(position);
                final int recordId = record.recordId;
                // userInfo is filled on the UI thread before the worker starts, for the case where
                // the fragment has not filled it yet.
                if (fragDn.userInfo == null) {
                    fragDn.userInfo = AppPreferences.getInstance(fragDn.getContext());
                }
                new Thread(new ActionRunnable(recordId, 7, fragDn)).start();
                break;
            }
        }
    }
}
