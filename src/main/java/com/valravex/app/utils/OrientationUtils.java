/*
 * Pins an activity to its present physical orientation and later restores the orientation it had
 * requested before. lockOrientation saves that request in this instance before pinning, and
 * unlockOrientation puts it back, so lock and unlock calls must be paired on the same instance.
 */
package com.valravex.app.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * Keeps an activity in the orientation it has now (e.g. while a voice note is recorded) and gives
 * it back the one it asked for before
 */
public class OrientationUtils {

    private int mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public void lockOrientation(Activity activity) {
        // Lock must not be called again before unlock, because a second call would save the pinned
        // value in place of the earlier request.
        mPreviousOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(getCurrentOrientation(activity));
    }

    public void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(mPreviousOrientation);
    }

    private static int getCurrentOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // Rotation is measured from the device's natural orientation. In landscape, 0 or 90
            // count as normal landscape and 180 or 270 as reverse landscape.
            return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        // In portrait, 0 or 270 count as normal portrait and 90 or 180 as reverse portrait.
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }
}
