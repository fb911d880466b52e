// Stand-in for Google Play Services (2014 API) com.google.android.gms.maps.UiSettings:
// keeps the setting the app makes; no controls are drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
