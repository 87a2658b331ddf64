// Stand-in for MapLibre's ConnectivityReceiver (the map SDK's native renderer can't run on a JVM): the shared receiver with its activation count; it records whether the device is connected.
package org.maplibre.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class b_2 extends BroadcastReceiver {
    /** The single instance. */
    public static b_2 e;

    /** The application context the receiver is registered on. */
    public final Context b;
    /** How many map views have started it and not yet stopped it. */
    public int c;

    private boolean connected = true;

    private b_2(Context context) {
        this.b = context;
    }

    public static synchronized b_2 a(Context context) {
        if (e == null) {
            e = new b_2(context.getApplicationContext());
        }
        return e;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        this.connected = info != null && info.isConnected();
    }

    public boolean isConnected() {
        return this.connected;
    }
}
