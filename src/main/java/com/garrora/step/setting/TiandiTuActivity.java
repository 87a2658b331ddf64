/*
 * Screen that shows a back button and, once a location permission result arrives with the matching
 * request code and a grant, registers one listener for both GPS and network location updates.
 * Updates are removed when the activity is destroyed, so the listener only receives fixes while
 * the screen exists.
 */
package com.garrora.step.setting;

import androidx.core.content.PermissionChecker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;


import androidx.appcompat.app.AppCompatActivity;

import com.garrora.step.R;

import util.LocationListenerImpl;
import util.WindowHelper;

public class TiandiTuActivity extends AppCompatActivity {
    public LocationManager locationManager;
    /**
     * One shared instance is registered with both providers, so the single removeUpdates call in
     * onDestroy detaches both registrations.
     */
    public final LocationListenerImpl locationListener = new LocationListenerImpl(1);
    public final int requestCode;

    public TiandiTuActivity() {
        requestCode = 1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiandi_tu);
        WindowHelper.apply(this);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The manager stays null until a permission grant, so this guard covers closing the screen
        // first.
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this.locationListener);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            // Only the first result is checked; an empty array counts as a denial and shows the
            // toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                    Log.d("ContentValues", "startListeningToGPS");
                    // Listen to both GPS and network providers
                    this.locationManager.requestLocationUpdates("gps", 3000L, 10.0f, this.locationListener);
                    // Each provider is limited to updates at least 3000 ms and 10 metres apart.
                    this.locationManager.requestLocationUpdates("network", 3000L, 10.0f, this.locationListener);
                }
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
