// Stand-in for Crashlytics com.crashlytics.android.Crashlytics: does nothing; no crash reporting
// is started.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
