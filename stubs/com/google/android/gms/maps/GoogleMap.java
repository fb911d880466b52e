// Stand-in for Google Play Services (2014 API) com.google.android.gms.maps.GoogleMap: no map is
// drawn; it keeps the camera, markers, settings and click listener the app sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final List<LatLng> mMarkers = new ArrayList<LatLng>();
    private final UiSettings mUiSettings = new UiSettings();
    private OnMapClickListener mOnMapClickListener;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;

    GoogleMap() {
    }

    /** The marker is placed where the options say now; later changes to them do not move it. */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options.getPosition());
    }

    public void clear() {
        mMarkers.clear();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once; Google Maps animates there over time.
        mCameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        // The listener is kept but never called, unlike Google Maps, which calls it on each map
        // tap.
        mOnMapClickListener = listener;
    }
}
