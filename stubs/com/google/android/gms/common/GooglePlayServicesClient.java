// Stand-in for Google Play Services (2014 API) com.google.android.gms.common.GooglePlayServicesClient:
// only the callback interfaces the app implements.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
