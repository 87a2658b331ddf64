/*
 * Only logs each fix's provider and coordinates under the tag ContentValues; nothing else is done
 * with the location.
 */
package util;

import android.location.Location;
import android.location.LocationListener;
import android.util.Log;

/**
 * The location listener of TiandiTuActivity (kind 1): logs each fix.
 */
public final class LocationListenerImpl implements LocationListener {
    public final int kind;

    public LocationListenerImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("ContentValues", "onLocationChanged " + location.getProvider() + " lat:" + location.getLatitude()
                + " lon:" + location.getLongitude());
    }
}
