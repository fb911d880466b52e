// Stand-in for Google Play Services (2014 API) com.google.android.gms.location.LocationClient:
// hands on to Android's LocationManager for the last known location and for updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnected;

    /**
     * The failure listener is never kept or called, unlike Google Play Services, which reports
     * failed connects through it.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    /** The LocationManager is always at hand, so connecting never fails. */
    public void connect() {
        // onConnected runs before connect returns; in Google Play Services connect is asynchronous
        // and onConnected comes later.
        mConnected = true;
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        for (android.location.LocationListener l : mListeners.values()) {
            mLocationManager.removeUpdates(l);
        }
        mListeners.clear();
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The newest of the enabled providers' last known locations, or null. */
    public Location getLastLocation() {
        Location best = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    /**
     * Updates come from the best enabled provider for the request's accuracy, every interval, and
     * no closer together than its fastest interval. Nothing is delivered when no provider is on.
     */
    public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return;
        }
        android.location.LocationListener forward = new android.location.LocationListener() {
            private Location mLast;

            @Override
            public void onLocationChanged(Location location) {
                if (mLast == null || location.getTime() - mLast.getTime() >= request.fastestInterval) {
                    mLast = location;
                    listener.onLocationChanged(location);
                }
            }

            // The app's listener takes locations only.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, forward);
        mLocationManager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = mListeners.remove(listener);
        if (forward != null) {
            mLocationManager.removeUpdates(forward);
        }
    }
}
