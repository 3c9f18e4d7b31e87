/*
 * Picks a provider, registers a listener for the fastest updates, and unregisters it on the first
 * fix, so the result is called at most once.
 */
package hu.mimeria.polgapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Takes one fix from the GPS provider, or from the network provider when GPS is off, and hands it
 * to the LocationResult.
 */
public class MyLocation {

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    @SuppressLint("MissingPermission")
    public void getLocation(Context context, final LocationResult result) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is used only when GPS is disabled.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // Zero time and zero distance ask for every update. Updates arrive on the calling
            // thread's looper, so call this from the main thread.
            locationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Removing the listener before reporting stops a second fix from calling the
                    // result again.
                    locationManager.removeUpdates(this);
                    result.gotLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            });
        } catch (SecurityException e) {
            // Without location permission the request throws; the exception is only logged and the
            // result is never called.
            Log.d("Location error", "" + e.getMessage());
        }
    }
}
