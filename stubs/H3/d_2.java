// Stand-in for Google Play services' TaskApiCall.Builder as the Fit code uses it (play-services-fitness isn't served here): collects the remote call, its features and the auto-resolve switch.
package H3;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.RemoteCall;

public final class d_2 {
    public final int methodKey;
    /** Whether missing features may be resolved instead of failing the call. */
    public boolean v;
    /** The call run against the client. */
    public RemoteCall<?, ?> w;
    /** The features the call needs. */
    public Feature[] x_3;

    public d_2(int methodKey, boolean autoResolveMissingFeatures) {
        this.methodKey = methodKey;
        this.v = autoResolveMissingFeatures;
    }

    /** Builds the call; a call without a remote call to run is refused. */
    public d_2 a() {
        if (this.w == null) {
            throw new IllegalArgumentException("execute parameter required");
        }
        d_2 built = new d_2(this.methodKey, this.v);
        built.w = this.w;
        built.x_3 = this.x_3 != null ? this.x_3.clone() : new Feature[0];
        return built;
    }
}
