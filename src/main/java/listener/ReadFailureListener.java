/*
 * Forwards the exception of the task it is attached to, unchanged, to callback.onFailure; nothing
 * is logged or retried here.
 */
package listener;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import callback.FitCallback;

/**
 * Passes a task's failure on to a FitCallback.
 */
public class ReadFailureListener implements OnFailureListener {
    public final FitCallback callback;

    public ReadFailureListener(FitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        this.callback.onFailure(e);
    }
}
