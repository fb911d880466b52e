/*
 * Keeps one Google Analytics tracker, built on first use from the global_tracker XML config with
 * advertising ID collection turned on, and sends events through it.
 */
package com.valravex.app.managers;

import com.valravex.app.R;
import com.torravio.android.utils.state.ContextManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsManager {

	private static Tracker mTracker = null;
	public static synchronized Tracker getTracker() {

		if (mTracker == null){
			mTracker = GoogleAnalytics.getInstance(ContextManager.get()).newTracker(R.xml.global_tracker);
			mTracker.enableAdvertisingIdCollection(true);
		}
		return mTracker;
	}


	/**
	 * The event name becomes the hit's action and the category becomes its category.
	 */
	public static synchronized void event(String event, String category){

		Tracker t = getTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(event).build());

	}

}
