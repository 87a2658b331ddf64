// Stand-in for MapLibre's ConnectivityReceiver (the map SDK's native renderer can't run on a JVM): the shared receiver with its activation count; it records whether the device is connected.
package org.maplibre.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityReceiver extends BroadcastReceiver {
    /** The single instance (sInstance). */
    public static ConnectivityReceiver e;

    /** The application context the receiver is registered on (context). */
    public final Context b;
    /** How many map views have started it and not yet stopped it (activationCounter). */
    public int c;

    private boolean connected = true;

    private ConnectivityReceiver(Context context) {
        this.b = context;
    }

    /** instance(context), under the short name the caller uses. */
    public static synchronized ConnectivityReceiver a(Context context) {
        if (e == null) {
            e = new ConnectivityReceiver(context.getApplicationContext());
        }
        return e;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // Only stored here; the real receiver also tells the SDK and its connectivity listeners.
        this.connected = info != null && info.isConnected();
    }

    public boolean isConnected() {
        return this.connected;
    }
}
