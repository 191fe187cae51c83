/*
 * Requests one location fix and hands it to a LocationCallback. It prefers the network provider
 * when it is enabled and falls back to GPS otherwise; in both cases it asks LocationManager for a
 * single update chosen by coarse-accuracy Criteria. The return value is true when an update or a
 * permission request was started, and false when GPS lacks permission or neither provider is
 * enabled. The callback runs only from onLocationChanged; the other listener methods just log.
 */
package com.pelmeren.marketplace.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * A class that will provide one-shot location.
 */
public class SingleShotLocationProvider {

    /**
     * Receives the single fix; onLocationChanged calls it on whichever thread delivers that
     * update.
     */
    public static interface LocationCallback {
        public void onNewLocationAvailable(Location location);
    }

    public static boolean requestSingleUpdate(final Activity activity, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked only when the network provider is disabled.
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isNetworkEnabled) {
            Criteria criteria = new Criteria();
            // The update is requested by Criteria, not by the provider name checked above, so
            // LocationManager picks a provider that matches coarse accuracy.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            // When neither permission is held, it asks for coarse location with request code 200;
            // the answer reaches the activity's permission callback, and no update is requested in
            // this call.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,  new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                return true;
            }
            // With a null Looper, the listener runs on the calling thread's Looper, so this thread
            // must have one, as the main thread does.
            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d("location", "location changed " + location.toString());
                    callback.onNewLocationAvailable(location);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                    Log.d("location", "status changed");
                }

                @Override
                public void onProviderEnabled(String s) {
                    Log.d("location", "provider enabled");
                }

                @Override
                public void onProviderDisabled(String s) {
                    Log.d("location", "provider disabled");
                }
            }, null);
        }
        else {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGPSEnabled) {
                // Unlike the network branch, missing permissions here return false without asking
                // for them.
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                locationManager.requestSingleUpdate(criteria, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.d("location", "location changed " + location.toString());
                        callback.onNewLocationAvailable(location);
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                        Log.d("location", "status changed");
                    }

                    @Override
                    public void onProviderEnabled(String s) {
                        Log.d("location", "provider enabled");
                    }

                    @Override
                    public void onProviderDisabled(String s) {
                        Log.d("location", "provider disabled");
                    }
                }, null);
            }
            else {
                return false;
            }
        }
        // Reached only after an update was requested in one of the two branches.
        return true;
    }
}
