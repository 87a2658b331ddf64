/*
 * Runs as a foreground service that sends location fixes from the system LocationManager into one
 * LocationTracker while a trail is recorded. onCreate sets up a high-importance notification
 * channel. Each onStartCommand does the following: it replaces the close receiver, posts the
 * ongoing notification on that channel, clears a time-limited flag in the "l" preferences on
 * matching devices, and swaps any earlier location request for new ones. onDestroy unregisters the
 * receiver, leaves the foreground state and removes updates. onBind creates one binder the first
 * time and returns that same instance on every later bind.
 */
package com.garrora.step;

import static android.content.ContentValues.TAG;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.garrora.step.setting.UserInfoActivity;

import app.callback.TrackReceiver;

import app.media.LocationServiceStub;
import app.media.LocationTracker;

import java.util.regex.Pattern;

/**
 * Foreground service that feeds location fixes into locationListener. It can be closed through the
 * "com.garrora.step.CloseService" broadcast that closeReceiver listens for.
 */
public class LocationService extends Service {
    public final Object lock = new Object();
    public TrackReceiver closeReceiver;
    /**
     * Created on the first bind and kept, so every bind returns the same stub object.
     */
    public LocationServiceStub binder;
    public LocationManager locationManager;
    /**
     * Every request and removal passes this one listener instance, so
     * removeUpdates(locationListener) can cancel what an earlier start requested.
     */
    public final LocationTracker locationListener = new LocationTracker();



    @Override
    public final IBinder onBind(Intent intent) {
        if (binder == null){
            binder = new LocationServiceStub();
            // attachInterface records the stub as the local implementation for this descriptor. A
            // query for the same descriptor inside this process then gets the object itself.
            binder.attachInterface(binder, "com.garrora.step.ILocationServiceAIDL");
        }
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The id "TestID" must match the channel id given to the builder in onStartCommand, or the
        // notification has no channel. Creating a channel whose id already exists does not add a
        // second one.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel("TestID", "TEstName", importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.setShowBadge(true);
        mChannel.setDescription("test");
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);

    }

    @Override
    public final void onDestroy() {
        // The receiver is only registered in onStartCommand, so it is null if the service is
        // destroyed before any start. unregisterReceiver would throw for a receiver that is not
        // registered.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        // Passing true also removes the notification posted with id 1.
        this.stopForeground(true);
        // Null when onStartCommand never ran.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {


        super.onStartCommand(intent, flags, startId);
        // onStartCommand runs again on every start of the same instance. Removing the previous
        // receiver first keeps only one registered.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        closeReceiver = new TrackReceiver();
        closeReceiver.target = this;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, closeReceiver, new IntentFilter("com.garrora.step.CloseService"), ContextCompat.RECEIVER_NOT_EXPORTED);
        Intent i = new Intent(this, UserInfoActivity.class);
        // 设置Activity的启动模式
        // Intent.FLAG_ACTIVITY_NEW_TASK : 如果设置，这个activity将启动在一个新的task上，
        // 一个task是一些activity的集合;一个task可以移动到后台，拥有不同的activity在当前的界面
        // Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED : 如果设置，在一个task中，这个activity会变成这个task的开始。
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes its
        // intent. It does not create a new one on each start.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this)
                .setChannelId("TestID")
                .setContentText("徒步轨迹记录中")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_step)
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Using the same id 1 on every start replaces the previous notification instead of adding
        // another.
        startForeground(1,notification);
        //====自启动部分====
        Context context = this.getApplicationContext();
        lock.getClass();
        // On a device whose manufacturer string contains the pattern, in any case, the flag in "l"
        // is reset once its stored time is more than 30 minutes old (30*60*1000 = 1,800,000 ms).
        // With the default of -1, the difference is the current time plus one, so the reset also
        // runs whenever no time was stored.
        if (Pattern.compile("xiaomi", Pattern.CASE_INSENSITIVE).matcher(Build.MANUFACTURER).find()) {
            SharedPreferences prefs = context.getSharedPreferences("l", Context.MODE_PRIVATE);
            prefs.getBoolean("is_locable_key", false);
            long time = prefs.getLong("localble_key_expire_time_key", -1);
            if (System.currentTimeMillis() - time > 30 * 60 * 1000) {
                 // 过期半小时
                SharedPreferences.Editor editor = context.getSharedPreferences("l", Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_locable_key", false);
                editor.putLong("localble_key_expire_time_key", -1);
                editor.apply();
            }
        }
        // Removing the old requests first means a GPS request from a previous start does not keep
        // running if GPS is now disabled.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without fine location permission, no update is requested, but the service still stays in
        // the foreground and returns START_STICKY.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "startListeningToGPS");
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                // Updates come at most every 3000 ms, and only after at least 5 m of movement. GPS
                // and network both feed the same listener, so it can get fixes from either
                // provider mixed together.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        3000, 5, locationListener);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    3000, 5, locationListener);
        }

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which this method only passes on to super.
        return START_STICKY;
    }
}
