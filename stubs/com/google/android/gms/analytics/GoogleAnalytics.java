// Stand-in for Google Play Services (2014 API) com.google.android.gms.analytics.GoogleAnalytics:
// hands out trackers that keep and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Unlike Google Analytics, the config resource is ignored.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
