// Stand-in for Google Fit's local-recording subscribe call (play-services-fitness isn't served here): subscribes the request on the client and completes the task.
package B2;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.fitness.LocalRecordingClient;
import com.google.android.gms.fitness.data.Subscription;

import q4.e_2;

public final class g implements RemoteCall<LocalRecordingClient, e_2> {
    public final LocalRecordingClient client;
    public final Subscription request;

    public g(LocalRecordingClient client, Subscription request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void accept(LocalRecordingClient target, e_2 task) {
        target.subscribe(this.request);
        task.setResult(null);
    }
}
