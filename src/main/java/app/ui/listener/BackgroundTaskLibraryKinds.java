/*
 * Acts on target according to kind, casting target to the type that kind needs. Kind 2 reads
 * invalidated ids from a table-change tracker under the database read lock, kind 4 cancels a
 * presenter's pending scheduled task, kind 5 drains a serial executor's queue on the calling
 * thread, and kind 7 clears a result holder. getInvalidatedIds serves kind 2 and drainQueue serves
 * kind 5. In this class, the executor's state field is read and written only while its queue is
 * locked.
 */
package app.ui.listener;

/*
 * Out of the build. These kinds of BackgroundTask copied library internals (Room's
 * InvalidationTracker refresh, CameraX's SequentialExecutor worker, a CameraX preview-stream
 * cleanup, a futures-transform cleanup) through private fields that the real libraries do not
 * expose; no app code creates them. Their lines stand here unchanged, for the record.
 */

import app.collection.ObserverIterator;
import app.concurrent.ScheduledTask;
import app.concurrent.SerialExecutor;
import app.database.TableChangeTracker;
import app.database.TableObserverEntry;
import app.presenter.TrailShowPresenter;
import app.query.SimpleQuery;
import app.sqlite.WriteTransaction;
import app.task2.ResultHolder;
import app.util.ViewUtils;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

final class BackgroundTaskLibraryKinds {

    /**
     * kind selects the branch of run. target must have the type that branch casts it to, or a
     * ClassCastException follows.
     */
    public int kind;
    public Object target;

    /**
     * Collects the first column of the log rows with invalidated = 1. Sync runs only when at least
     * one was found. With no rows it returns an empty set, never null.
     */
    public HashSet getInvalidatedIds() {
        HashSet<Integer> invalidatedIds = new HashSet<>();
        Cursor cursor =
                ((TableChangeTracker) target)
                        .database.query(new SimpleQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        // The cursor is closed in finally, so it is released even if reading a row throws.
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
        // workerRunning makes the state check and the claim happen only on the first pass; later
        // passes only poll. A second thread that enters while state is 4 returns at once and
        // leaves the queue to the running worker.
        boolean workerRunning = false;
        boolean interruptedDuringResume = false;
        try {
            while (true) {
                Runnable task;
                synchronized (((SerialExecutor) target).queue) {
                    // state 4 marks a running worker, state 1 an idle one
                    if (!workerRunning) {
                        final SerialExecutor executor = (SerialExecutor) target;
                        // State 4 here is the executor's running state, unrelated to the kind
                        // values of run.
                        if (executor.state == 4) {
                            return;
                        }
                        // Counts how many times a worker has started.
                        executor.runCount++;
                        executor.state = 4;
                        workerRunning = true;
                    }
                    // An empty queue ends the worker and resets state to 1 inside the same lock as
                    // the poll.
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

    public final void run() {
        switch (kind) {
            case 2:
                // Under the database read lock it gives up if no refresh is needed, if another run
                // already claimed pendingRefresh (compareAndSet lets only one win), or if a
                // transaction is open. Database errors are logged and leave invalidatedIds null.
                final TableChangeTracker tracker = (TableChangeTracker) target;
                final Lock lock = tracker.database.lock.readLock();
                // invalidatedIds stays null on every early return and on a caught database error,
                // which skips the observer step below.
                Set invalidatedIds = null;
                try {
                    // Each return inside this try still passes through finally, so the read lock
                    // is released on early returns too.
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
                    // Without tracking, the log is read directly. With tracking, it is read inside
                    // a write transaction that commits only if getInvalidatedIds returns normally,
                    // because setTransactionSuccessful is skipped when it throws.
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
            case 7:
                ((ResultHolder) target).value = null;
                ((ResultHolder) target).callback = null;
                return;
        }
    }
}
