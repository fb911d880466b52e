// Stand-in for Google Play Services (2014 API) com.google.android.gms.maps.MapView: a plain view
// (no map is drawn) that holds the GoogleMap the app sets up, from onCreate to onDestroy.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is ignored, so the map starts over; MapView restores its state from
        // it.
        mMap = new GoogleMap();
    }

    // Nothing is drawn, so there is nothing to start or stop.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap = null;
    }

    /** Null before onCreate and after onDestroy. */
    public GoogleMap getMap() {
        return mMap;
    }
}
