package app.ui.listener;

import app.callback.PlaybackTimerTask;
import app.callback.ResultTask;
import app.collection.ObserverIterator;
import app.concurrent.ScheduledTask;
import app.concurrent.SerialExecutor;
import app.database.TableChangeTracker;
import app.database.TableObserverEntry;
import app.future.PendingTask;
import app.media.MediaUtils;
import app.presenter.TrailShowPresenter;
import app.query.SimpleQuery;
import app.sqlite.WriteTransaction;
import app.sync.StepRecordWorker;
import app.task2.ResultHolder;
import app.trail.TrailDeleteTask;
import app.trail.TrailSearchTask;
import app.trail.TrailShareListTask;
import app.util.ViewUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrora.step.setting.ChangePasswordActivity;
import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.trail.TrailSearchActivity;
import com.garrora.step.trail.TrailShareActivity;
import com.garrora.step.trail.TrailTShowActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

/**
 * One Runnable for many jobs. The kind picks the branch, and the target must be the type that
 * branch casts to, or a ClassCastException follows.
 */
public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Collects the first column of the log rows with invalidated = 1. Sync runs only when at least
     * one was found. With no rows it returns an empty set, never null.
     */
    public HashSet getInvalidatedIds() {
        HashSet<Integer> invalidatedIds = new HashSet<>();
        Cursor cursor =
                ((TableChangeTracker) target)
                        .database.query(new SimpleQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (cursor.moveToNext()) {
                invalidatedIds.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        if (!invalidatedIds.isEmpty()) {
            ((TableChangeTracker) target).syncer.sync();
        }
        return invalidatedIds;
    }

    /**
     * Runs queued tasks one after another on a single worker and returns at once if another worker
     * already holds state 4. Each task is taken under the queue lock but run outside it, so other
     * threads can enqueue meanwhile.
     */
    public void drainQueue() {
        boolean workerRunning = false;
        boolean interruptedDuringResume = false;
        try {
            while (true) {
                Runnable task;
                synchronized (((SerialExecutor) target).queue) {
                    // state 4 marks a running worker, state 1 an idle one
                    if (!workerRunning) {
                        final SerialExecutor executor = (SerialExecutor) target;
                        if (executor.state == 4) {
                            return;
                        }
                        // Counts how many times a worker has started.
                        executor.runCount++;
                        executor.state = 4;
                        workerRunning = true;
                    }
                    task = (Runnable) ((SerialExecutor) target).queue.poll();
                    if (task == null) {
                        ((SerialExecutor) target).state = 1;
                        return;
                    }
                }
                // Clears the interrupt flag before each task so one task's interrupt does not
                // reach the next. It is remembered and restored in the finally block.
                interruptedDuringResume |= Thread.interrupted();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // A RuntimeException is logged so one failing task does not stop the rest. An
                    // Error still propagates.
                    ViewUtils.logError("SequentialExecutor", "Exception while executing runnable " + task, e);
                }
            }
        } finally {
            if (interruptedDuringResume) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toast.makeText(((ChangePasswordActivity) (((ResultTask) target).target)).activity, "修改密码失败,网络错误", Toast.LENGTH_LONG).show();
                return;
            case 1:
                Toast.makeText(((DeviceCache) target).owner.activity,
                        "修改图标失败,网络错误!", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                // Under the database read lock it gives up if no refresh is needed, if another run
                // already claimed pendingRefresh (compareAndSet lets only one win), or if a
                // transaction is open. Database errors are logged and leave invalidatedIds null.
                final TableChangeTracker tracker = (TableChangeTracker) target;
                final Lock lock = tracker.database.lock.readLock();
                Set invalidatedIds = null;
                try {
                    lock.lock();
                    if (!tracker.shouldRefresh()) {
                        return;
                    }
                    if (!tracker.pendingRefresh.compareAndSet(true, false)) {
                        return;
                    }
                    if (((SQLiteDatabase) tracker.database.helper.writable().database).inTransaction()) {
                        return;
                    }
                    if (!tracker.database.tracking) {
                        invalidatedIds = getInvalidatedIds();
                    } else {
                        final WriteTransaction writeTransaction = tracker.database.helper
                                .writable();
                        writeTransaction.beginTransaction();
                        try {
                            invalidatedIds = getInvalidatedIds();
                            writeTransaction.setTransactionSuccessful();
                        } finally {
                            writeTransaction.endTransaction();
                        }
                    }
                } catch (IllegalStateException | SQLiteException e2) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e2);
                } finally {
                    lock.unlock();
                }
                // Observers are reached only after the read lock is released.
                if (invalidatedIds != null && !invalidatedIds.isEmpty()) {
                    synchronized (tracker.observers) {
                        final ObserverIterator it = (ObserverIterator) tracker.observers.iterator();
                        if (it.hasNext()) {
                            ((TableObserverEntry) ((Map.Entry) it.next()).getValue()).getClass();
                            // any registered observer entry ends in a NullPointerException
                            throw null;
                        }
                    }
                    return;

                }
                return;
            case 3:
                final StepRecordWorker worker = (StepRecordWorker) target;
                final SportDetailActivity activity = (SportDetailActivity) worker.source;

                // The image is scaled to 95% of screen width, for example 1080 to 1026. The
                // progress bar is hidden only after the image has been added.
                final File src = new File((String) worker.target);
                int defaultFlag = SportDetailActivity.DEFAULT_FLAG;
                final ImageView view = new ImageView(activity);
                final String photoPath = src.getAbsolutePath();
                view.setImageBitmap(MediaUtils.scaleBitmapFromPath((int) (activity.screenWidth * 0.95), photoPath));
                activity.imageContainer.addView(view);
                ((SportDetailActivity) worker.source).progressBar.setVisibility(View.GONE);
                return;

            case 4:
                TrailShowPresenter presenter = (TrailShowPresenter) target;
                // getAndSet(null) lets only one caller take the pending task, and callbacks are
                // removed only when a task was actually pending.
                if (((ScheduledTask) presenter.task).pending.getAndSet(null) != null) {
                    ((Handler) presenter.handler).removeCallbacks((ScheduledTask) presenter.task);
                }
                return;
            case 5:
                try {
                    drainQueue();
                } catch (Error e) {
                    synchronized (((SerialExecutor) target).queue) {
                        ((SerialExecutor) target).state = 1;
                    }
                    throw e;
                }
                return;
            case 6:
                ((PendingTask) target).cancel(true);
                return;
            case 7:
                ((ResultHolder) target).value = null;
                ((ResultHolder) target).callback = null;
                return;
            case 8:
                // Kinds 8 to 10 stop the refresh spinner and show a network-error toast. They
                // touch views, so they must run on the main thread.
                final TrailSearchActivity searchActivity = ((TrailSearchTask) target).activity;
                searchActivity.refreshLayout.setRefreshing(false);
                Toast.makeText(searchActivity.activity, "加载失败,网络错误!", Toast.LENGTH_SHORT).show();
                return;

            case 9:
                TrailShareActivity share = ((TrailDeleteTask) target).activity;
                share.refreshLayout.setRefreshing(false);
                Toast.makeText(share.activity, "加载失败,网络错误!", Toast.LENGTH_SHORT).show();
                return;

            case 10:
                final TrailShareActivity shareActivity = ((TrailShareListTask) target).activity;
                shareActivity.refreshLayout.setRefreshing(false);
                Toast.makeText(shareActivity.activity, "加载失败,网络错误!", Toast.LENGTH_SHORT).show();
                return;

            // Any other kind unchecks the playback toggle.
            default:
                ((TrailTShowActivity) ((PlaybackTimerTask) target).target)
                        .trailToggle.setChecked(false);
                return;
        }
    }
}
