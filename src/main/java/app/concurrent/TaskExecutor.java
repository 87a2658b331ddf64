/*
 * Routes Runnables to one of three targets chosen by mode: a fixed pool of two threads, the
 * handler of a PhotoDownloadCallback, or a CallbackHandler on the main looper. The target is
 * chosen once in the constructor and cast back to its type in execute, so mode and target must
 * stay paired.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import app.telemetry.CallbackHandler;
import app.trail.PhotoDownloadCallback;
import app.workers.PoolThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link Executor} that runs tasks on a two-thread pool (mode 0), through a presenter's handler (mode 1) or on the
 * main looper (mode 2).
 */
public final class TaskExecutor implements Executor {

    public final int mode;
    public final Object target;

    public TaskExecutor(int mode) {
        this.mode = mode;
        // Only mode 2 gets the main-looper handler; every other int mode gets a new two-thread
        // pool.
        switch (mode) {
            case 2: {
                CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), 2, false);
                Looper.getMainLooper();
                target = handler;
                return;
            }
            default: {
                target = Executors.newFixedThreadPool(2, new PoolThreadFactory(2));
                return;
            }
        }
    }
    
    /**
     * Tasks later go to the presenter's handler field, read at each execute call.
     */
    public TaskExecutor(PhotoDownloadCallback presenter) {
        this.mode = 1;
        this.target = presenter;
    }

    @Override
    public void execute(Runnable command) {
        switch (mode) {
            case 0: {
                ((ExecutorService) target).execute(command);
                return;
            }
            case 1: {
                // The handler is read anew on each call, so a changed presenter handler takes
                // effect.
                final Handler handler = (Handler) ((PhotoDownloadCallback) target).handler;

                handler.post(command);
                return;
            }
            default: {
                ((CallbackHandler) target).post(command);
            }
        }
    }
    
    public static volatile TaskExecutor sharedInstance;}
