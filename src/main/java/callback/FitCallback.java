package callback;

import android.util.Log;

import tools.StepHistoryReader;

/**
 * Hears how the Google Fit step-recording subscription went (kind 4: MainActivity's subscribe
 * call) and keeps the outcome.
 */
public class FitCallback {
    public final int kind;
    public final StepHistoryReader reader;
    /* True once the subscription succeeded; error holds the last failure. */
    public boolean subscribed;
    public Exception error;

    public FitCallback(int kind, StepHistoryReader reader) {
        this.kind = kind;
        this.reader = reader;
    }

    public final void onSuccess() {
        this.subscribed = true;
        this.error = null;
        Log.i("FitCallback", "Successfully subscribed to step count recording");
    }

    public final void onFailure(Exception e) {
        this.subscribed = false;
        this.error = e;
        Log.w("FitCallback", "There was a problem subscribing to step count recording", e);
    }
}
