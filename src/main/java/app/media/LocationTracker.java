/*
 * Listens for location fixes and keeps only the precise ones that have an altitude. Each kept fix
 * becomes a TrailPoint and is published on the event bus. The provider and the other status
 * callbacks are ignored.
 */
package app.media;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import event.BusMessage;
import app.trail.TrailPoint;

/**
 * Turns accepted location fixes into TrailPoint messages posted on the default EventBus as
 * MSG_LOCATION_REFRESH.
 */
public final class LocationTracker implements LocationListener {

    @Override
    public final void onLocationChanged(Location location) {
        // Only fixes with altitude and an accuracy of at most 20 m are published
        if (location.hasAltitude()) {
            float accuracyCheck = location.getAccuracy();
            // Written as a negated comparison, so an accuracy of exactly 20.0 still passes.
            if (!(accuracyCheck > 20.0)) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double altitude = location.getAltitude();
                // Speed is widened here and narrowed back to float below, which loses nothing.
                double speed = (double) location.getSpeed();
                float accuracy = location.getAccuracy();
                long time = location.getTime();
                // The log line records only the position and altitude, not the speed or the
                // accuracy.
                Log.d("ContentValues", "locationListener lat:" + latitude + " lon:" + longitude + "  altitude:" + altitude);
                TrailPoint point = new TrailPoint();
                point.latitude = latitude;
                point.longitude = longitude;
                point.altitude = altitude;
                point.speed = (float) speed;
                point.accuracy = accuracy;
                point.timestamp = time;
                // The id field receives the provider name, for example "gps". It is not a unique
                // identifier.
                point.id = location.getProvider();
                point.heading = location.getBearing();
                EventBus bus = EventBus.getDefault();
                BusMessage message = new BusMessage("MSG_LOCATION_REFRESH", point);
                // EventBus delivers synchronously to subscribers in the default POSTING mode, on
                // the thread that called onLocationChanged.
                bus.post(message);
            }
        }
    }

    /**
     * Enabling or disabling a provider posts nothing, so subscribers only see a gap in the points.
     */
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
