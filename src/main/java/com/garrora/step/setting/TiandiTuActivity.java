package com.garrora.step.setting;

import androidx.core.content.PermissionChecker;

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
        LocationManager locationManager2 = this.locationManager;
        // The manager is set only after permission was granted; this one call stops updates from
        // both the GPS and network providers.
        if (locationManager2 != null) {
            locationManager2.removeUpdates(this.locationListener);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == this.requestCode) {
            // An empty results array, as on a cancelled request, counts as denied; 0 means
            // granted.
            if (iArr.length > 0 && iArr[0] == 0) {
                this.locationManager = (LocationManager) getSystemService("location");
                // Checked again because requesting updates without fine location permission throws
                // a SecurityException.
                if (PermissionChecker.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    Log.d("ContentValues", "startListeningToGPS");
                    // Listen to both GPS and network providers
                    this.locationManager.requestLocationUpdates("gps", 3000L, 10.0f, this.locationListener);
                    // Each provider reports to the same listener at most every 3000 ms and after
                    // 10 m of movement.
                    this.locationManager.requestLocationUpdates("network", 3000L, 10.0f, this.locationListener);
                }
            } else {
                Toast.makeText(this, "Permission denied", 0).show();
            }
        }
    }
}
