/*
 * Hands the end of a successful task to callback.onSuccess, which takes no argument. The task's
 * result is dropped, so the callback learns only that the task finished.
 */
package listener;

import com.google.android.gms.tasks.OnSuccessListener;

import callback.FitCallback;

/**
 * Passes a task's success on to a FitCallback (kind 13: the recording subscription).
 */
public class ReadSuccessListener implements OnSuccessListener<Object> {
    public final int kind;
    public final FitCallback callback;

    public ReadSuccessListener(int kind, FitCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        this.callback.onSuccess();
    }
}
