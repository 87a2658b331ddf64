/*
 * Broadcast receiver whose onReceive reads the incoming intent's action and does nothing else with
 * it.
 */
package app.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getAction();
    }
}
