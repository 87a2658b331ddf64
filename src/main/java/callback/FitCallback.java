/*
 * Logs the outcome of the step-recording subscription under the tag "FitCallback": info on
 * success, a warning on failure. kind and reader are stored, but neither method reads them.
 */
package callback;

import android.util.Log;

import tools.StepHistoryReader;

/**
 * Hears how the Google Fit step-recording subscription went (kind 4: MainActivity's subscribe
 * call) and logs the outcome.
 */
public class FitCallback {
    public final int kind;
    public final StepHistoryReader reader;

    public FitCallback(int kind, StepHistoryReader reader) {
        this.kind = kind;
        this.reader = reader;
    }

    public final void onSuccess() {
        Log.i("FitCallback", "Successfully subscribed to step count recording");
    }

    public final void onFailure(Exception e) {
        // Passing e as the third argument logs its stack trace along with the message.
        Log.w("FitCallback", "There was a problem subscribing to step count recording", e);
    }
}
