/*
 * Returns the last cached location from the network provider and falls back to the GPS provider
 * only when asked and the network has none. It returns null when neither has a fix.
 */
package com.torravio.android.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torravio.android.utils.state.ContextManager;

public class LocationUtils {

    public static Location getLastKnownLocation() {
        // Defaults to the network provider only.
        return getLastKnownLocation(false);
    }

    public static Location getLastKnownLocation(boolean useGPSProvider) {
        LocationManager locationManager = (LocationManager) ContextManager.get().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null && useGPSProvider) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return location;
    }

}
