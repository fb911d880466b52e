// Stand-in for Google Play Services (2014 API) com.google.android.gms.gcm.GoogleCloudMessaging:
// register hands back a new registration id made on the device.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /** A fresh id on each call, as after the app's own registration was dropped. */
    public String register(String senderId) throws IOException {
        // senderId is ignored; GCM's servers issue the id for that sender.
        return UUID.randomUUID().toString();
    }
}
