// Stand-in for Google Fit's local-recording subscribe call (play-services-fitness isn't served here): subscribes the request on the client and completes the task.
package B2;

import com.google.android.gms.common.api.internal.RemoteCall;

import G1.b_2;
import k2.m_2;
import q4.e_2;

public final class g implements RemoteCall<b_2, e_2> {
    public final b_2 client;
    public final m_2 request;

    public g(b_2 client, m_2 request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void accept(b_2 target, e_2 task) {
        target.subscribe(this.request);
        task.setResult(null);
    }
}
