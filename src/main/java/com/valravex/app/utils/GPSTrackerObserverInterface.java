/*
 * Callback through which a location subject passes latitude and longitude to each of its
 * observers.
 */
package com.valravex.app.utils;

public interface GPSTrackerObserverInterface {
	public void update(double latitude, double longitude);
}
