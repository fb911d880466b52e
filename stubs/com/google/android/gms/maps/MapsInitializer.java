// Stand-in for Google Play Services (2014 API) com.google.android.gms.maps.MapsInitializer. The
// stand-in maps need no set-up (nothing is drawn), so there is nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
