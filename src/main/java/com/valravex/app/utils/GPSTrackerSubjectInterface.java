/*
 * Subject side of the location observer pattern: observers register, unregister and are then
 * notified in turn.
 */
package com.valravex.app.utils;

public interface GPSTrackerSubjectInterface {
	public void registerObserver(GPSTrackerObserverInterface o);
	public void removeObserver(GPSTrackerObserverInterface o);
	public void notifyObservers();
}
