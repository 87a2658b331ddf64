// Stand-in for Google Tasks' Task implementation as the Fit code uses it (play-services-fitness isn't served here): completes once, with a result or an error, and tells its listeners on the main thread.
package q4;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

public final class e_2 {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnSuccessListener<Object>> successListeners = new ArrayList<>();
    private final ArrayList<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public e_2() {
    }

    /** Completes the task with this error. */
    public synchronized void i(Exception error) {
        // Unlike Google's task, a null error isn't refused here; the task then counts as
        // successful for listeners added later, with a null result.
        if (this.complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.complete = true;
        this.exception = error;
        for (OnFailureListener listener : this.failureListeners) {
            postFailure(listener);
        }
    }

    /** Completes the task with this result. */
    public synchronized void setResult(Object value) {
        if (this.complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.complete = true;
        this.result = value;
        for (OnSuccessListener<Object> listener : this.successListeners) {
            postSuccess(listener);
        }
    }

    /** Adds a success listener; a task already successful tells it at once (on the main thread). */
    @SuppressWarnings("unchecked")
    public synchronized e_2 b(OnSuccessListener<?> listener) {
        OnSuccessListener<Object> typed = (OnSuccessListener<Object>) listener;
        if (!this.complete) {
            this.successListeners.add(typed);
        } else if (this.exception == null) {
            postSuccess(typed);
        }
        return this;
    }

    /** Adds a failure listener; a task already failed tells it at once (on the main thread). */
    public synchronized e_2 a(OnFailureListener listener) {
        if (!this.complete) {
            this.failureListeners.add(listener);
        } else if (this.exception != null) {
            postFailure(listener);
        }
        return this;
    }

    private void postSuccess(final OnSuccessListener<Object> listener) {
        final Object value = this.result;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(value);
            }
        });
    }

    private void postFailure(final OnFailureListener listener) {
        final Exception error = this.exception;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }
}
