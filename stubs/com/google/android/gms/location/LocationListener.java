// Stand-in for Google Play Services (2014 API) com.google.android.gms.location.LocationListener.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
