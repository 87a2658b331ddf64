/*
 * Wraps a Callable as a one-shot scheduled task with a fixed wall-clock trigger time. Ordering and
 * delay come from triggerTime, while cancellation and result queries go to a CompleterFuture built
 * from a PhotoDownloadCallback holding this task, the handler and the callable. run only calls the
 * callable when a ResultCompleter is waiting in pending, and passes it the value or the exception.
 */
package app.concurrent;

import app.completion.CompleterFuture;
import app.completion.ResultCompleter;
import app.futures.FutureAdapters;
import app.trail.PhotoDownloadCallback;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class ScheduledTask implements RunnableScheduledFuture {

    public final long triggerTime;
    public final Callable callable;
    public final AtomicReference<ResultCompleter> pending = new AtomicReference<>(null);
    public final CompleterFuture future;

    public ScheduledTask(Handler handler, long triggerTime, Callable callable) {
        this.triggerTime = triggerTime;
        this.callable = callable;
        // The callback receives this task, so the future and the task refer to each other.
        this.future = FutureAdapters.create(new PhotoDownloadCallback(this, handler, callable, 25));
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // A past trigger time gives a negative delay; converting truncates, so 1500 ms to seconds
        // gives 1.
        long delayMillis = triggerTime - System.currentTimeMillis();
        return unit.convert(delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    @Override
    public void run() {
        // getAndSet(null) empties pending, so the callable runs once per stored completer even if
        // run is called again or concurrently.
        ResultCompleter completer = pending.getAndSet(null);
        if (completer != null) {
            try {
                completer.set(callable.call());
            } catch (Exception e) {
                completer.setException(e);
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException unless the other object is Delayed; a smaller remaining delay
        // sorts first.
        Delayed that = (Delayed) o;
        long thisDelay = this.getDelay(TimeUnit.MILLISECONDS);
        long thatDelay = that.getDelay(TimeUnit.MILLISECONDS);
        return Long.compare(thisDelay, thatDelay);
    }
    
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Result and done state are read from the delegate, while cancel and isCancelled go through
     * the wrapper.
     */
    @Override
    public Object get() {
        return future.delegate.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        return future.delegate.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.delegate.isDone();
    }
}
