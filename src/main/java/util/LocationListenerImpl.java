package util;

import android.location.Location;
import android.location.LocationListener;
import android.util.Log;

/**
 * The location listener of TiandiTuActivity (kind 1): keeps the latest fix and logs it.
 */
public final class LocationListenerImpl implements LocationListener {
    public final int kind;
    public Location lastLocation;

    public LocationListenerImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        Log.d("ContentValues", "onLocationChanged " + location.getProvider() + " lat:" + location.getLatitude()
                + " lon:" + location.getLongitude());
    }
}
