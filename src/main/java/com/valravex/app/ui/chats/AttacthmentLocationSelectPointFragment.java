/*
 * Map screen for choosing a location to share in chat. It forwards its lifecycle to the MapView,
 * follows GPS fixes and the last known location, and keeps a single marker that moves to a tapped
 * point or a chosen list entry. Most marker moves start a background search for places within 100
 * m, and the results fill a list below the map. The list frame expands and contracts with a resize
 * animation. The share button returns the marker position, or the camera center if there is no
 * marker, to the host activity as RESULT_OK.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.utils.GPSTracker;
import com.valravex.app.utils.GPSTrackerObserverInterface;
import com.valravex.app.utils.HttpClient;
import com.torravio.android.utils.location.LocationUtils;
import com.torravio.android.utils.logging.LogD;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttacthmentLocationSelectPointFragment extends Fragment implements GPSTrackerObserverInterface, OnClickListener {

    private MapView mMapView;
    private GoogleMap map;
    private GPSTracker gpsTracker;
    private Activity activity;
    private LatLng myLocation;
    /**
     * Options reused for the single marker. It stays null until the first showNearBy, and the
     * share button falls back to the camera target while it is null.
     */
    private MarkerOptions marker = null;
    private View share_friends_cuzz_button;
    
    private ListView listView;
    private MyAdapter adapter;
    
    private View new_content_frame;
    
	private View progress;
    
    /**
     * Tapping a result recenters the map on that place at zoom 15 and moves the marker there
     * without a new search, so the list stays as it is. Any exception, such as a null item while
     * no list is set, is ignored.
     */
    private OnItemClickListener onItemClick = new OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view,
    			int position, long id) {
    		try {
    			NearLocation nl = adapter.getItem(position);
    			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(nl.pos, 15);
                map.animateCamera(cameraUpdate);
                showNearBy(nl.pos, false);
			} catch (Exception e) {
			}
		}
	};

	private OnMapClickListener onMapClick  = new OnMapClickListener() {
		
		@Override
		public void onMapClick(LatLng latLng) {
			// Shows the tapped coordinates as a toast, then moves the marker there and searches
			// around them.
			Toast.makeText(activity, latLng.latitude + "\n" + latLng.longitude, 1).show();
			showNearBy(latLng);
		}
	};
	
	public static Fragment newInstance() {
        return new AttacthmentLocationSelectPointFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
        this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Created here, started and observed in onResume, and stopped in onPause.
		gpsTracker = new GPSTracker(activity);
		
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        
        if(status!=ConnectionResult.SUCCESS){ // Google Play Services are not available

            // When Play Services are unusable, the platform error dialog is shown with request
            // code 0 and cannot be cancelled.
            Dialog d = GooglePlayServicesUtil.getErrorDialog(status, activity, 0);
            d.setCancelable(false);
            d.show();
        }		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

        // inflate and return the layout
        View v;
        // If the layout cannot be inflated, the host activity is finished and no view is returned.
        try {
			v = inflater.inflate(R.layout.chats_attatchment_select_point, container, false);
		} catch (Exception e) {
			getActivity().finish();
			return null;
		}
        
        mMapView = (MapView) v.findViewById(R.id.map);
        // MapView needs its host's lifecycle forwarded: onCreate here, then onResume, onPause and
        // onDestroy below.
        mMapView.onCreate(savedInstanceState);
        share_friends_cuzz_button = v.findViewById(R.id.share_friends_cuzz_button);
        share_friends_cuzz_button.setOnClickListener(this);
        new_content_frame = v.findViewById(R.id.new_content_frame);
        progress = v.findViewById(R.id.progressBar2);
        listView = (ListView) v.findViewById(R.id.listView);
        // The adapter starts with no data, so the list is empty until the first search completes.
        adapter = new MyAdapter(v.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClick);
        
        return v;
	}
	
	private void showNearBy(LatLng p){
		showNearBy(p, true);
	}
	
	/**
	 * Moves the single marker to p and, when search is true, starts a nearby-places lookup for it.
	 * The first call adds the marker; later calls clear the whole map before re-adding it, which
	 * removes the old marker. A running search is interrupted and the results frame is contracted
	 * back to its loading state before the new thread starts.
	 */
	private void showNearBy(LatLng p, boolean search){
		
		if(marker == null){
			marker = new MarkerOptions();
			marker.position(p);
			map.addMarker(marker);
		}else{
			marker.position(p);
			map.clear();
			map.addMarker(marker);
		}
		if (search) {
		
			if (thread != null)
				thread.interrupt();
			contractResults();
			// The latest search point. It is written on the main thread and read by the worker to
			// detect a stale response.
			threadNearBy = p;
			thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					String query = "https://maps.googleapis.com/maps/api/place/search/json?location="
							+ p.latitude
							+ ","
							+ p.longitude
							+ "&radius=100&sensor=true";
					String url = query + "&key=YOUR_API_KEY";
					LogD.d("MAP", query);
					HttpClient httpClient = new HttpClient(url);
					try {
						httpClient.connectForGet();
						String foo = httpClient.getResponse();
						LogD.d("MAP", foo);
						
						// The response is applied only if p is still the latest search point. For
						// example, if the user taps A and then B before A answers, threadNearBy
						// becomes B, so A's worker sees a mismatch and drops its results, leaving
						// B's to fill the list.
						if (threadNearBy != null && p!=null && p.latitude == threadNearBy.latitude && p.longitude == threadNearBy.longitude) {
							final JSONObject json = new JSONObject(foo);
							// A new list is built per response and reaches the adapter only
							// through the runnable posted below.
							locations = new ArrayList<AttacthmentLocationSelectPointFragment.NearLocation>();
							JSONArray array = json.getJSONArray("results");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								// Entries missing geometry.location, lat, lng or name are skipped
								// one by one instead of failing the whole response.
								try {
									NearLocation nl = new NearLocation();
									JSONObject jo2 = jo.getJSONObject("geometry").getJSONObject("location");
									nl.pos = new LatLng(jo2.getDouble("lat"), jo2.getDouble("lng"));
									nl.name = jo.getString("name");
									locations.add(nl);
								} catch (Exception e) {
								}
							}
							// The adapter and views are changed only on the main thread, by
							// posting to the list view's queue.
							listView.post(new Runnable() {
								
								@Override
								public void run() {
									adapter.setData(locations);
									expandResults();
								}
							});
						}
					} catch (Exception e) {
						// Network or JSON errors hide the results frame entirely rather than
						// leaving the progress bar showing.
						LogD.d("MAP", "Error: " + e.getMessage());
						listView.post(new Runnable() {
							@Override
							public void run() {
								hideResults();						
							}
						});
					}
				}
			});
			thread.start();
		}
		
	}
	private Thread thread = null;
	private LatLng threadNearBy = null;
	private List<NearLocation> locations = null;
	/**
	 * One search result: the name shown in the list and the coordinates to fly to.
	 */
	private static class NearLocation {
		public String name;
		public LatLng pos;
	}
	/**
	 * Adapter over the current results; a null list counts as zero rows.
	 */
	private static class MyAdapter extends BaseAdapter {

		private LayoutInflater li;
		private List<NearLocation> locations = null;
		
		public MyAdapter(Context context) {
			li = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return locations == null ? 0 : locations.size();
		}

		@Override
		public NearLocation getItem(int position) {
			return locations == null ? null : locations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = li.inflate(android.R.layout.simple_list_item_1, parent, false);
			NearLocation location = getItem(position);
			TextView textView = (TextView)view;
			textView.setText(location.name);
			// Opaque white text.
			textView.setTextColor(0xFFFFFFFF);
			return view;
		}
		
		/**
		 * Keeps the list by reference and redraws, so callers hand over a list they no longer
		 * change.
		 */
		public void setData(List<NearLocation> locations) {
			this.locations = locations;
			notifyDataSetChanged();
		}
		
	}

	/**
	 * Animates a view's layout height linearly from one value to another over 300 ms.
	 */
	public class ResizeAnimation extends Animation {

		private View mView;

		private float mToHeight;

		private float mFromHeight;

		public ResizeAnimation(View v, float fromHeight, float toHeight) {
			mToHeight = toHeight;
			mFromHeight = fromHeight;
			mView = v;
			setDuration(300);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Interpolates linearly. For example, going from 150 to 300, interpolatedTime 0.5
			// gives (300-150)*0.5+150 = 225.
			float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
			ViewGroup.LayoutParams p = mView.getLayoutParams();
			p.height = (int) height;
			mView.requestLayout();
		}
	}

	/**
	 * A null tag marks the contracted state. Expanding sets the tag to true, hides the progress
	 * bar and doubles the frame height, for example from 150 px to 300 px. A repeat call while
	 * expanded does nothing.
	 */
	private void expandResults() {
		if (new_content_frame.getTag() == null) {
			new_content_frame.setTag(true);
			progress.setVisibility(View.GONE);
			new_content_frame.setVisibility(View.VISIBLE);

			Animation expand = new ResizeAnimation(new_content_frame, new_content_frame.getHeight(), new_content_frame.getHeight() * 2);

			new_content_frame.startAnimation(expand);

		}

	}
	/**
	 * Acts only when expanded: it clears the tag, shows the progress bar, empties the list and
	 * halves the height, for example from 300 px back to 150 px. This keeps expand and contract
	 * paired.
	 */
	private void contractResults() {
		if (Boolean.TRUE.equals(new_content_frame.getTag())) {
			new_content_frame.setTag(null);
			progress.setVisibility(View.VISIBLE);
			new_content_frame.setVisibility(View.VISIBLE);
			adapter.setData(new ArrayList<AttacthmentLocationSelectPointFragment.NearLocation>());

			Animation contract = new ResizeAnimation(new_content_frame, new_content_frame.getHeight(), new_content_frame.getHeight() / 2);

			new_content_frame.startAnimation(contract);

		}

	}

	/**
	 * Hides the frame without changing the tag, so a later contractResults still sees the expanded
	 * state if it was set.
	 */
	private void hideResults() {
		new_content_frame.setVisibility(View.GONE);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Once registered, fixes arrive through update; onPause removes the observer and stops GPS
		// again.
		gpsTracker.startGPSServiceLocation();
		gpsTracker.registerObserver(this);
	    mMapView.onResume();
	    // getMap may return null, in which case the click listener, map setup and the jump to the
	    // last location are all skipped.
	    map = mMapView.getMap();
	    
	    MapsInitializer.initialize(activity);
	    
	    if (map != null){
	        map.setOnMapClickListener(onMapClick);
	        setUpMap();
			getLastKnownLocation();
	    }
	}

	/**
	 * If a last known location exists, centers on it at zoom 15 and searches there; otherwise the
	 * map waits for a GPS fix.
	 */
	private void getLastKnownLocation() {

		Location location = LocationUtils.getLastKnownLocation();
		
		if (location != null) {
			myLocation = new LatLng(location.getLatitude(), location.getLongitude());
			if (myLocation != null) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 15);
				map.animateCamera(cameraUpdate);
				showNearBy(myLocation);
			}
		}
	}

	private void setUpMap() {
	    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    MapsInitializer.initialize(getActivity());
	    map.setMyLocationEnabled(true);
	    map.getUiSettings().setZoomControlsEnabled(false);
	}
	
	private void setMyLocation(double latitude, double longitude) {
		
		// Searches only on the first fix or after a move of more than 0.01 degrees in latitude or
		// longitude. For example, moving from 45.000 to 45.006 moves the camera and marker but
		// keeps the list.
		boolean changed = myLocation == null || Math.abs(myLocation.latitude - latitude) > 0.01 || Math.abs(myLocation.longitude - longitude) > 0.01;
		myLocation = new LatLng(latitude, longitude);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 15);
		map.animateCamera(cameraUpdate);
		showNearBy(myLocation, changed);
	}
	
	@Override
	public void update(double latitude, double longitude) {
		setMyLocation(latitude, longitude);
		// Every handled fix is followed by stopUsingGPS; onResume starts the service again.
		gpsTracker.stopUsingGPS();
	}

	@Override
	public void onClick(View v) {
        switch(v.getId()) { 
        
        case R.id.share_friends_cuzz_button:
        	
        	LatLng centerMap;
        	if(marker == null){
        		centerMap = map.getCameraPosition().target;
        	}else{
        		centerMap = marker.getPosition();
        	}
        	
        	//lat long
         	Intent intent = new Intent();
         	// LatLng is Parcelable, so the chosen point travels whole as the "item_gallery_extra"
         	// extra.
         	intent.putExtra("item_gallery_extra", centerMap);
         	// The result is set on the host activity, which then finishes so its caller receives
         	// the point.
         	activity.setResult(Activity.RESULT_OK, intent);
        	activity.finish();
        	break;
        
        default: 
        	break; 
        } 
		
	}
	
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
		// The observer is removed before GPS stops, so no fix is delivered while the map is
		// paused.
		gpsTracker.removeObserver(this);
		gpsTracker.stopUsingGPS();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

    }
}
