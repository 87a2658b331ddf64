// Stand-in for Google Play services' GoogleApi behind the Fit client (play-services-fitness isn't served here): runs a built call against the client and returns its task.
package V1;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.UnsupportedApiCallException;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.fitness.LocalRecordingClient;

import H3.d_2;
import q4.e_2;

public final class a_2 {
    private final LocalRecordingClient client;

    public a_2(LocalRecordingClient client) {
        this.client = client;
    }

    /**
     * Runs the call (the method number only tells reads from writes); a feature the client lacks
     * fails the task unless the call may resolve it.
     */
    @SuppressWarnings("unchecked")
    public e_2 b(int method, d_2 call) {
        e_2 task = new e_2();
        for (Feature feature : call.x_3) {
            if (!this.client.supports(feature) && !call.v) {
                task.i(new UnsupportedApiCallException(feature));
                return task;
            }
        }
        // Runs the call at once on the calling thread, whereas GoogleApi hands it to its
        // background manager and completes the task later.
        try {
            ((RemoteCall<LocalRecordingClient, e_2>) call.w).accept(this.client, task);
        } catch (RemoteException e) {
            task.i(e);
        }
        return task;
    }
}
