/*
 * Shows a Google map of stops, route lines and live bus positions for one selected area or for all
 * areas. onActivityCreated reads the "area" and "locs" arguments when the network is up, and
 * initMap then configures the map, places stop markers from JSON files on external storage and
 * draws route polylines. Once the stop files parse, a Timer polls CommunicationHandler every ten
 * seconds on the UI thread, passing this fragment, whose hasResponse swaps the bus markers.
 * onPause and onResume stop and restart that polling through _timer and timerCancelled, and
 * location updates feed the start point of directions opened from a marker's info window.
 */
package za.co.cysato.gt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.cysato.gt.ui.BaseApplication;
import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.LocationEntity;
import za.co.cysato.gt.ui.entity.MovingBusEntity;
import za.co.cysato.gt.ui.entity.RouteEntity;
import za.co.cysato.gt.ui.gps.LocationManager;
import za.co.cysato.gt.ui.gps.Locations;
import za.co.cysato.gt.ui.listenerinterface.LocationDataListener;
import za.co.cysato.gt.ui.listenerinterface.MainActivityCallback;
import za.co.cysato.gt.ui.listenerinterface.RequestResponseListener;
import za.co.cysato.gt.ui.manager.CommunicationHandler;
import za.co.cysato.gt.ui.util.ContextUtilsKt;
import za.co.cysato.gt.ui.util.FileUtil;
import za.co.cysato.gt.ui.util.MessageUtil;
import za.co.cysato.gt.ui.util.StringUtil;

@SuppressLint("ValidFragment")
public class MapView extends SupportMapFragment implements LocationDataListener, RequestResponseListener {
	private static final String TAG = MapView.class.getSimpleName();
	/**
	 * Identifier handed to callback.switchButton each time the fragment becomes visible.
	 */
	public static final int BUTTON_ID = 3;
	
	/**
	 * Camera centre used at zoom 9 before any bus position arrives.
	 */
	private static final LatLng GAUTENG = new LatLng(-25.986424, 28.123479);
	
	/**
	 * Milliseconds between bus polls; DELAY_INTERVAL of 0 makes the first poll run as soon as the
	 * timer is scheduled.
	 */
	private static final long UPDATE_INTERVAL = 10000;
	private static final long DELAY_INTERVAL = 0;
	
	/**
	 * Cached in onActivityCreated; drawRoute and hasResponse draw through it, while the other
	 * methods call getMap() again.
	 */
	private GoogleMap map;
	/**
	 * Null until the first fix, so info-window clicks do nothing before then.
	 */
	private LatLng myLocation;
	private LocationManager location;
	private Locations defaultLocations;
	/**
	 * Set to "" when the argument is blank; it picks the stops file, decides which station gets a
	 * green pin and is sent with every poll.
	 */
	private String area;
	private Context ctx;
	/**
	 * Holds only the bus markers from the latest non-empty response; stop markers are never added
	 * here, so clearMarkers leaves them on the map.
	 */
	private List<Marker> markers;
	private MainActivityCallback callback;
	private Timer _timer;
	private boolean timerCancelled;
	
	/**
	 * Instance flag that is never reset, so the camera jumps to a bus at most once per fragment
	 * instance.
	 */
	private boolean zoomedToBus = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity serves as context for the location manager, file reads and bus polls.
		ctx = getActivity();
		map = getMap();
		location = new LocationManager(ctx, this, true);
		// Without a network nothing is initialized: no markers, no routes, and no timer, because
		// polling is only scheduled after the stop files parse.
		if (!ContextUtilsKt.isNetworkAvailable(ctx)) {
			MessageUtil.alert("Could not make a network connection.",
					"No network connection", ctx);
		} else {
			initialize();
		}
	}
	
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement MainActivityCallback leaves callback null, and
        // setUserVisibleHint then does nothing.
        try{
            callback = (MainActivityCallback) activity;
        }catch(ClassCastException cce){}
    }
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser && callback != null) {
			callback.switchButton(this, BUTTON_ID);
			Tracker tracker = ((BaseApplication)getActivity().getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName("MapView");
            tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	private void initialize() {
		// With no arguments, area and defaultLocations stay null; initMap then matches no area
		// name and falls back to Locations.ALL.
		Bundle args = getArguments();
		if (args != null) {
			area = args.getString("area");
			if(StringUtil.isNull(area))
				area = "";
			// "locs" must equal an area name exactly, including case; no match leaves
			// defaultLocations null.
			String locs = args.getString("locs");
			if(!StringUtil.isNull(locs)) {
				for(Locations l: Locations.values()) {
					if(locs.equals(l.getAreaName())) {
						defaultLocations = l;
						break;
					}
				}
			}
			if (!ContextUtilsKt.isNetworkAvailable(ctx))
				MessageUtil
						.alert("Please check your internet connection and try again.",
								"No network connection", ctx);
		}
		initMap();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onPause() {
		// Cancelling the timer stops bus polling while the fragment is not in the foreground;
		// onResume starts it again.
		if (_timer != null) {
			_timer.cancel();
			timerCancelled = true;
		}
		if (location != null)
			location.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only polling that onPause cancelled starts again; a timer scheduled since is left running.
		if (timerCancelled)
			scheduleActiveBusTimer();
	}
	
	private void initMap() {
		try {
			// Any exception in this setup is logged and stops the remaining steps, so markers or
			// routes may be missing.
			getMap().getUiSettings().setAllGesturesEnabled(true);
			getMap().getUiSettings().setMyLocationButtonEnabled(true);
			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(GAUTENG, 9));
			getMap().setMyLocationEnabled(true);
			getMap().setTrafficEnabled(false);
			getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);

			getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker m) {
					if (m != null && myLocation != null) {
						// The start point is the user's last position; the marker's own position
						// is only a fallback.
						double mLat = StringUtil.isNull(String.valueOf(myLocation.latitude)) ? m.getPosition().latitude
								: myLocation.latitude;
						double mLng = StringUtil.isNull(String.valueOf(myLocation.longitude)) ? m.getPosition().longitude
								: myLocation.longitude;
						LatLng ll = m.getPosition();
						// The directions URL runs from saddr, the user, to daddr, the tapped
						// marker, and opens through an ACTION_VIEW intent.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?saddr="
										+ mLat + "," + mLng + "&daddr="
										+ ll.latitude
										+ "," + ll.longitude));
						startActivity(intent);
					}
				}
			});
			
			// S_ALL and ALL are kept as given; otherwise area is matched case-insensitively
			// against area names. Example: defaultLocations null and area "" match nothing, so loc
			// stays ALL.
			Locations loc = Locations.ALL;
			if (defaultLocations == Locations.S_ALL) {
				loc = Locations.S_ALL;
			} else if (defaultLocations != Locations.ALL) {
				for (Locations l : Locations.values()) {
					if (l.getAreaName().equalsIgnoreCase(area)) {
						loc = l;
						break;
					}
				}
			} else {
				loc = Locations.ALL;
			}
			placeMarkers(loc);
			// Routes are drawn for every choice except S_ALL.
			if (loc != Locations.S_ALL) {
				drawRoute(loc);
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not initialize map", e);
		}
	}
	
	public void scheduleActiveBusTimer() {
		final Activity act = getActivity();
		// Each call makes a new Timer; the activity is captured once, so ticks do nothing if it
		// was already gone when scheduled.
		_timer = new Timer();
		timerCancelled = false;
		_timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if(act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reads area on each tick, so the poll always sends the current value.
							CommunicationHandler.getMovingBusCoordinates(ctx, MapView.this, area);
						}
					});
				}
			}
		}, DELAY_INTERVAL, UPDATE_INTERVAL);
	}
	
	private void drawRoute(Locations loc) {
		// Consecutive points of the same colour join one polyline of width 8. Example: colours A,
		// A, B give one A line through the first two points and a separate B line holding only the
		// third.
		List<RouteEntity> lls = MovingBusEntity.getBusRouteLatLngs(ctx, area, loc.getRoutesFileName());
		PolylineOptions lineOptions = new PolylineOptions();
		if (lls != null && !lls.isEmpty()) {
			int currentColor = -1;
			for(int i = 0; i < lls.size(); i++) {
				RouteEntity route = lls.get(i);
				if(currentColor == -1)
					currentColor = route.color;
				// a new polyline starts whenever the route colour changes
				if(currentColor != route.color) {
					map.addPolyline(lineOptions.width(8).color(currentColor));
					currentColor = route.color;
					lineOptions = new PolylineOptions();
				}
				lineOptions.add(new LatLng(route.latitude, route.longitude));
				// The last point flushes the open polyline; an empty or null list draws nothing.
				if(i == lls.size() - 1)
					map.addPolyline(lineOptions.width(8).color(currentColor));
			}
		}
	}
	
	/**
	 * Each stop becomes a marker whose title is the stop name; its pin colour comes from
	 * getLatsAndLongsForLocation.
	 */
	private void placeMarkers(Locations loc) {
		List<LocationEntity> locations = getLatsAndLongsForLocation(loc, area);
		for (LocationEntity l : locations) {
			MarkerOptions markerOpts = new MarkerOptions().position(l.getLatLng()).icon(
					BitmapDescriptorFactory.fromResource(l.getMarkerResource()));
			markerOpts.title(l.getName());
			markerOpts.snippet("Click to navigate");
			getMap().addMarker(markerOpts);
		}
	}
	
	private String getLocationFromFile(Locations loc) {
		// Null and BUS_TRACKING have no stops file, so no read happens and null is returned.
		String filename = loc!=null && loc != Locations.BUS_TRACKING ? loc.getFileName() : null;
		return filename != null ? FileUtil.readFile(ctx, Environment.getExternalStorageDirectory().toString() +"/Gautrain/downloads/times/"+filename, filename) : null;
	}
	
	private List<LocationEntity> getLatsAndLongsForLocation(Locations loc, String area) {
		List<LocationEntity> lls = new ArrayList<LocationEntity>();
		try {
			// A single area gets red pins only; green highlighting happens only in the all-areas
			// branch.
			if (loc != Locations.ALL) {
				String json_str = getLocationFromFile(loc);
				JSONArray stops = new JSONArray(json_str);

				for (int i = 0; i < stops.length(); i++) {
					LocationEntity l = new LocationEntity();
					// A missing key throws JSONException into the outer catch, which ends all
					// parsing and returns the stops gathered so far, while a bad number only skips
					// its own stop.
					JSONObject stop = (JSONObject) stops.get(i);
					String name = stop.getString("Name");
					String latitude = stop.getString("Latitude");
					String longitude = stop.getString("Longitude");
					try {
						if(!StringUtil.isNull(name) && !StringUtil.isNull(longitude) && !StringUtil.isNull(latitude)) {
							l.setName(name);
							l.setLatLng(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
							l.setMarkerResource(R.drawable.pin_red);
							lls.add(l);
						}
					} catch (NumberFormatException nfe) {
						Log.e(TAG, "ERROR PARSING VALUE", nfe);
					}
				}
			} else {
				for(Locations locations: Locations.values()) {
					// Areas without a stops file (Marlboro) are skipped too.
					if(locations != Locations.ALL && locations != Locations.BUS_TRACKING && locations != Locations.S_ALL && !StringUtil.isNull(locations.getFileName())) {
						String json_str = getLocationFromFile(locations);
						// An area whose file is missing or unreadable is skipped; the others still show.
						if (json_str == null)
							continue;
						JSONArray stops = new JSONArray(json_str);

						for (int i = 0; i < stops.length(); i++) {
							LocationEntity l = new LocationEntity();
							JSONObject stop = (JSONObject) stops.get(i);
							String name = stop.getString("Name");
							String latitude = stop.getString("Latitude");
							String longitude = stop.getString("Longitude");
							try {
								if(!StringUtil.isNull(name) && !StringUtil.isNull(longitude) && !StringUtil.isNull(latitude)) {
									l.setName(name);
									l.setLatLng(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
									l.setMarkerResource(R.drawable.pin_red);
									// highlight the station whose first word matches the selected area
									if(!StringUtil.isNull(area)) {
										// A name or area without a space is its own first word.
										String nameFinal = name.split(" ")[0];
										String areaFinal = area.split(" ")[0];
										// Example: stop "Sandton Station" with area "sandton"
										// compares "Sandton" with "sandton" and gets a green pin.
										if(nameFinal.trim().equalsIgnoreCase(areaFinal.trim())) {
											l.setMarkerResource(R.drawable.pin_green);
										} else {
											l.setMarkerResource(R.drawable.pin_red);
										}
									}
									lls.add(l);
								}
							} catch (NumberFormatException nfe) {
								Log.e(TAG, "ERROR PARSING VALUE", nfe);
							}
						}
					}
				}
			}
			// The bus timer is started only after the location files have parsed. Any exception
			// above jumps past this call, so moving buses are not polled in that case.
			scheduleActiveBusTimer();
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		}
		return lls;
	}
	
	/**
	 * Removes the previous bus markers from the map; the list itself is replaced in hasResponse.
	 */
	public void clearMarkers() {
		if(markers != null && markers.size() > 0)
			for(int i = 0; i < markers.size(); i++) {
				Marker m = markers.get(i);
				m.remove();
			}
	}

	@Override
	public void onLocationReceived(Location loc) {
		// Only the latest fix is kept; it is read when an info window is tapped.
		myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
	}

	@Override
	public void onStatusChanged(String status) {
		
	}

	@Override
	public void hasResponse(String response) {
		try {
			// A reply of "empty" leaves the previous bus markers in place.
			if (!"empty".equals(response)) {
				MovingBusEntity mbe = new MovingBusEntity();
				List<MovingBusEntity.BusPositions> busPositionsList = mbe
						.parseJSON(response);
				// A null or empty list also keeps the old markers; only a non-empty one replaces
				// them.
				if (busPositionsList != null && busPositionsList.size() > 0) {
					clearMarkers();
					markers = new ArrayList<Marker>();
					for (MovingBusEntity.BusPositions entity : busPositionsList) {
						// A coordinate that fails to parse lands in the outer catch, so buses
						// added before it stay and the rest of this response is dropped.
						MarkerOptions markerOpts = new MarkerOptions()
								.position(
										new LatLng(Double.parseDouble(entity
												.getLatitude()), Double
												.parseDouble(entity
														.getLongitude())))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.moving_bus_icon));
						// The bus's formatted last-modified time serves as its title.
						markerOpts.title(entity.getFormattedLastModified());
						markerOpts.snippet("Click to Navigate");
						markers.add(map.addMarker(markerOpts));
						
						// zoom to the first bus only once
						if(!zoomedToBus) {
							zoomedToBus = true;
							// Zooms to 14 on the first bus of the first non-empty response.
							getMap().moveCamera(
									CameraUpdateFactory.newLatLngZoom(new LatLng(
											Double.parseDouble(entity.getLatitude()),
											Double.parseDouble(entity.getLongitude())),
											14));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		}
	}
}
