// Stand-in for Google Fit's LocalRecordingClient (play-services-fitness isn't served here): keeps the on-device recording subscriptions; reports an error where the device has no step counter.
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;

import java.util.ArrayList;
import java.util.Optional;

public final class LocalRecordingClient {
    /** Subscriptions of the whole process, as the recording service keeps them for the device. */
    private static final ArrayList<Subscription> subscriptions = new ArrayList<>();

    /** The API the calls go through. */
    public final V1.a_2 v;

    private final Context context;

    public LocalRecordingClient(Context context) {
        this.context = context.getApplicationContext();
        this.v = new V1.a_2(this);
    }

    /** The error every call fails with: present when the device has no step counter to record from. */
    public Optional<Exception> L() {
        if (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            return Optional.empty();
        }
        return Optional.of(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "No step counter on this device")));
    }

    public boolean supports(Feature feature) {
        return j2.b_2.a.getName().equals(feature.getName()) && feature.getVersion() <= j2.b_2.a.getVersion();
    }

    /** Records the request's data type from now on; subscribing again to the same type changes nothing. */
    public void subscribe(Subscription request) {
        // Subscriptions live only in this process's memory and are lost when it ends, whereas
        // Google Fit's local recording keeps them on the device.
        synchronized (subscriptions) {
            if (!isSubscribed(request.dataType)) {
                subscriptions.add(request);
            }
        }
    }

    public boolean isSubscribed(DataType dataType) {
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions) {
                if (subscription.dataType.getName().equals(dataType.getName())) {
                    return true;
                }
            }
            return false;
        }
    }
}
