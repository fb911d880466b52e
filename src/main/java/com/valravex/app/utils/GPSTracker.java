/*
 * Connects to Google Play Services location updates and passes each new location to registered
 * observers. startGPSServiceLocation creates and connects the client, onConnected then requests
 * high-accuracy updates, and onLocationChanged stores each fix and notifies observers. The
 * latitude and longitude getters prefer the client's last known location and fall back to the
 * stored fix. Otherwise they return 0, first starting a connection when no client exists.
 * stopUsingGPS removes updates and disconnects but keeps the client for reuse.
 */
package com.valravex.app.utils;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.logging.ToastD;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public class GPSTracker implements LocationListener, GPSTrackerSubjectInterface,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		com.google.android.gms.location.LocationListener {

	private final Activity activity;
	private ArrayList<GPSTrackerObserverInterface> observers;

	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	/**
	 * Latest fix delivered through onLocationChanged; the getters fall back to it when the client
	 * has no last location.
	 */
	Location location;

	/*
   * Google Play Services
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;

	private static final String TAG = "GPSTracker";

	/*
   * Constants for location update parameters
	 */
	// Update frequency in milliseconds
	private static final long UPDATE_INTERVAL = 5000L;
	// A fast frequency ceiling in milliseconds
	private static final long FASTEST_INTERVAL = 1000L;


	public GPSTracker(Activity activity) {
		this.activity = activity;
		this.observers = new ArrayList<GPSTrackerObserverInterface>();
	}

	/**
	 * Does nothing when Play Services is unavailable. A connected client is first disconnected so
	 * that connect starts a fresh session, after which onConnected requests updates again.
	 */
	public void startGPSServiceLocation () {

		int resultCode =
				GooglePlayServicesUtil.
						isGooglePlayServicesAvailable(activity);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			if (mLocationClient != null && mLocationClient.isConnected()) {
				stopUsingGPS();
			}
			// Register this tracker as the listener
			if (mLocationClient == null) {
				mLocationClient = new LocationClient(
						activity,
						this,  // GooglePlayServicesClient.ConnectionCallbacks
						this); // GooglePlayServicesClient.OnConnectionFailedListener
			}

			// Connect to the location services client
			if (mLocationClient != null) {
				mLocationClient.connect();
			}
		}
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your
	 * app
	 * */
	public void stopUsingGPS(){
		if (mLocationClient != null) {
			if (mLocationClient.isConnected()) {
				mLocationClient.removeLocationUpdates(this);
			}
			mLocationClient.disconnect();
		}
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude(){
		// Returns 0 when neither source has a fix; the first such call with no client starts
		// connecting, so later calls can return real values.
		if (mLocationClient != null && mLocationClient.isConnected()
				&& mLocationClient.getLastLocation() != null) {
			return mLocationClient.getLastLocation().getLatitude();
		} else {
			if (location != null) {
				return location.getLatitude();
			} else {
				if (mLocationClient == null) {
					startGPSServiceLocation();
				}
			}
		}

		// return latitude
		return 0;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude(){
		// Same lookup order as getLatitude, so a 0 here can also mean there is no fix yet.
		if (mLocationClient != null && mLocationClient.isConnected()
				&& mLocationClient.getLastLocation() != null) {
			return mLocationClient.getLastLocation().getLongitude();
		} else {
			if (location != null) {
				return location.getLongitude();
			} else {
				if (mLocationClient == null) {
					startGPSServiceLocation();
				}
			}
		}
		// return longitude
		return 0;
	}

	/**
	 * Handles the Play Services location callback; its signature also satisfies the platform
	 * LocationListener, whose provider callbacks below do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		notifyObservers();
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void registerObserver(GPSTrackerObserverInterface o) {
		LogD.d("GPSTracker","GPSTrackerregisterObserver");
		this.observers.add(o);
	}

	@Override
	public void removeObserver(GPSTrackerObserverInterface o) {
		LogD.d("GPSTracker","GPSTrackerremoveObserver");
		// Removes only the first matching registration, so an observer registered twice stays
		// registered once.
		try {
			int i = this.observers.indexOf(o);
			if (i >= 0) {
				this.observers.remove(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyObservers() {
		// Each observer gets coordinates from getLatitude and getLongitude, which prefer the
		// client's last location over the fix just stored by onLocationChanged.
		for(int i=0; i < this.observers.size(); i++) {
			GPSTrackerObserverInterface observer = this.observers.get(i);
			observer.update(this.getLatitude(), this.getLongitude());
		}

		LogD.i(TAG, "Latitude: " + getLatitude() + ", Longitude: " + getLongitude());
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		ToastD.showText("GeoLocation Play Services Connection Failed", Toast.LENGTH_SHORT);
		// Only errors with a resolution launch the resolution activity; a failure to send its
		// intent is ignored.
		if (connectionResult.hasResolution()) {
			try {

				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(
						activity,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */

			} catch (IntentSender.SendIntentException e) {
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		ToastD.showText("GeoLocation Play Services Connected", Toast.LENGTH_SHORT);
		// Updates are wanted every 5000 ms and accepted at most every 1000 ms; this tracker
		// receives them through onLocationChanged.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

		mLocationClient.requestLocationUpdates(
				mLocationRequest, this);
	}

	@Override
	public void onDisconnected() {
		ToastD.showText("GeoLocation Play Services Disconnected", Toast.LENGTH_SHORT);
	}
}
