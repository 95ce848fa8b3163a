/*
 * Lets the user choose a start and an end place for a route, then opens the planner screen with
 * both names and their coordinates. Typing in either input field starts a background geocoder
 * search, and its results fill that field's suggestion adapter. Picking a suggestion or a saved
 * history row stores the name and coordinates and adds the entry to the history database. The
 * focus listeners decide which field a list pick fills, and the footer button reported to the host
 * callback is enabled only while both names are set. When the host reports a location fix, the
 * start field is filled by reverse geocoding unless the user has already focused or typed in a
 * field.
 */
package za.co.cysato.gt.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import za.co.cysato.gt.ui.BaseApplication;
import za.co.cysato.gt.ui.PlannerActivity;
import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.adapter.LocationAdapter;
import za.co.cysato.gt.ui.adapter.LocationHistoryAdapter;
import za.co.cysato.gt.ui.entity.GuideEntity;
import za.co.cysato.gt.ui.helper.PlannerCalculator;
import za.co.cysato.gt.ui.listenerinterface.MainActivityCallback;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.util.StringUtil;
import za.co.cysato.gt.ui.widget.ScrollDetectingListView;

/**
 * Our Guide Planner Fragment.
 * 
 */
public class RoutePlannerFragment extends Fragment {
	/**
	 * Identifier passed with this fragment to the host callback, so the host knows which page's
	 * footer button to switch or show.
	 */
	public static final int BUTTON_ID = 4;
	private static final String TAG = RoutePlannerFragment.class.getSimpleName();
	private DataManager db;
	private LocationHistoryAdapter history;
	private LocationAdapter adapterFrom;
	private LocationAdapter adapterTo;
	/**
	 * Holds the last value given to setUserVisibleHint; toggleButton changes the footer button
	 * only while this is true.
	 */
	private boolean visible;
	/**
	 * Selects the field a list pick fills. The start field's focus listener sets it to its focus
	 * state and the end field's sets it to the opposite, so the last focus change decides.
	 */
	private boolean isFromLocation = true;
	/**
	 * Starts true so the first location fix can fill the start field. Focus changes and
	 * start-field typing clear it, and nothing in this class sets it back, so later fixes are then
	 * ignored.
	 */
	private boolean useCurrentLocation = true;
	private View rootView;
	private MainActivityCallback callback;
	private AppPreferences prefs;
	/**
	 * Chosen start name; empty or null means no start is chosen. Its coordinates are kept as text
	 * in lat and lng and are parsed only when the planner opens; toLocation, toLat and toLng play
	 * the same role for the end.
	 */
	private String fromLocation;
	private String toLocation;
	private String lat;
	private String lng;
	private String toLat;
	private String toLng;
	/**
	 * These record whether each field's selected indicator is shown, so a repeated focus gain does
	 * not set it again.
	 */
	private boolean focusFrom = false;
	private boolean focusTo = false;
	/**
	 * Set at the end of initialize. setUserVisibleHint can run before the views and adapters
	 * exist, so its work waits for this flag.
	 */
	private boolean initialized = false;
	/**
	 * Shared by the history list and both suggestion drop-downs. The field that is filled comes
	 * from isFromLocation, not from which list was tapped.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GuideEntity address = (GuideEntity) parent.getItemAtPosition(position);
			String addressString = address.getName();
			if (isFromLocation) {
				AutoCompleteTextView from = (AutoCompleteTextView) rootView.findViewById(R.id.inputFrom);
				// Must come before setText. The text watcher then sees text equal to the stored
				// name and keeps the choice instead of clearing it.
				fromLocation = addressString;
				lat = address.getLat();
				lng = address.getLng();
				from.setText(fromLocation);
				from.requestFocus();
				// Empties the suggestions once a choice is made, so the drop-down shows nothing
				// stale.
				adapterFrom.refresh(new ArrayList<GuideEntity>());
			} else {
				AutoCompleteTextView to = (AutoCompleteTextView) rootView.findViewById(R.id.inputTo);
				toLocation = addressString;
				toLat = address.getLat();
				toLng = address.getLng();
				to.setText(toLocation);
				to.requestFocus();
				adapterTo.refresh(new ArrayList<GuideEntity>());
			}
			// Re-evaluates the footer button, since this pick may complete the second side.
			toggleButton();
			// History is keyed by the entity id. Only an id not yet stored is inserted, and the
			// history list is then reloaded from the database.
			if (!db.histroyExists(address.getId())) {
				db.insertGuideHistory(address);
				history.refresh(db.getGuideHistory());
			}
		}
	};
	/**
	 * Installed only on the history list. It offers deletion only for rows whose id is stored.
	 * Returning true consumes the press whether or not a dialog was shown.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final GuideEntity address = (GuideEntity) parent.getItemAtPosition(position);
			if (db.histroyExists(address.getId())) {
				// Show confirmation dialog
				new AlertDialog.Builder(getActivity()).setTitle("Delete?").setMessage("Are you sure you want to delete this history item?")
						.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Delete the history item
								db.deleteGuideHistory(address.getId());
								// Reload the history list
								history.refresh(db.getGuideHistory());
							}

						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
			return true;
		}
	};
	/**
	 * Watches the start field; the three callbacks run for every edit, including setText calls
	 * made by this class.
	 */
	private TextWatcher textWatcherFrom = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = s.toString();
			// Setting the text to fromLocation from a selection matches here and starts no new
			// search; only text that differs does, and it drops the chosen place until a new pick.
			if (!StringUtil.isNull(value) && !value.equals(fromLocation)) {
				fromLocation = "";
				toggleButton();
				// Typing a start place overrides the current location, so a late location fix will
				// not replace what the user typed.
				useCurrentLocation = false;
				// The spinner shown here is hidden again by GetLocationTask.onPostExecute.
				rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
				new GetLocationTask((AutoCompleteTextView) rootView.findViewById(R.id.inputFrom), adapterFrom).execute(s.toString());
			}
		}
	};

	private TextWatcher textWatcherTo = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = s.toString();
			// Same rule as the start watcher, but this side leaves useCurrentLocation unchanged.
			if (!StringUtil.isNull(value) && !value.equals(toLocation)) {
				toLocation = "";
				toggleButton();
				rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
				new GetLocationTask((AutoCompleteTextView) rootView.findViewById(R.id.inputTo), adapterTo).execute(s.toString());
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so rootView already holds the inflated layout that initialize
		// searches.
		initialize();
	}

	/**
	 * Inflate the fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The stored theme preference selects the layout. Both layouts must provide every view id
		// used in initialize and the listeners.
		prefs = new AppPreferences(getActivity());
		if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
			rootView = inflater.inflate(R.layout.fragment_locations_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.fragment_locations, null);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts that do not implement the callback leave it null; toggleButton and
		// setUserVisibleHint check for null before using it.
		try {
			callback = (MainActivityCallback) activity;
		} catch (ClassCastException cce) {
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		visible = isVisibleToUser;
		// Visibility can be reported before initialize has run; in that case only the flag above
		// is recorded.
		if (isVisibleToUser && initialized) {
			// Google Analytics tracking
			Tracker tracker = ((BaseApplication) getActivity().getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
			tracker.setScreenName("GuideFragment");
			tracker.send(new HitBuilders.AppViewBuilder().build());
			AppPreferences prefs = new AppPreferences(getActivity());
			if (StringUtil.isNull(prefs.loadPreference("guideInfo"))) {
				// Saved before the dialog is shown, so the flag holds however the dialog is
				// closed.
				prefs.savePreference("guideInfo", "true");
				// Show the info dialog only once
				new AlertDialog.Builder(getActivity()).setTitle("Your personal guide").setMessage(getResources().getString(R.string.guide_info))
						.setPositiveButton("Got It", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						}).show();
			}
			if (callback != null) {
				// Tells the host that this page owns the footer button, then enables or disables
				// it from the current choices.
				callback.switchButton(this, BUTTON_ID);
				toggleButton();
			}
		}
	}

	/**
	 * Initialize the page. Run during onActivityCreated.
	 */
	private void initialize() {
		db = new DataManager(getActivity(), null);
		adapterFrom = new LocationAdapter(getActivity(), new ArrayList<GuideEntity>());
		adapterTo = new LocationAdapter(getActivity(), new ArrayList<GuideEntity>());
		// History is loaded once here; the pick and delete handlers reload it from the database
		// after each change.
		history = new LocationHistoryAdapter(getActivity(), db.getGuideHistory());
		ScrollDetectingListView listView = (ScrollDetectingListView) rootView.findViewById(R.id.listView);
		listView.setHeaderDividersEnabled(false);
		listView.setAdapter(history);
		listView.setDivider(null);
		listView.setListener(callback);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		AutoCompleteTextView fromView = (AutoCompleteTextView) rootView.findViewById(R.id.inputFrom);
		AutoCompleteTextView toView = (AutoCompleteTextView) rootView.findViewById(R.id.inputTo);
		// Both drop-downs use the same click listener as the history list; the focus listeners
		// below keep isFromLocation pointing at the right field.
		fromView.setOnItemClickListener(onItemClickListener);
		fromView.addTextChangedListener(textWatcherFrom);
		fromView.setAdapter(adapterFrom);
		toView.setOnItemClickListener(onItemClickListener);
		toView.addTextChangedListener(textWatcherTo);
		toView.setAdapter(adapterTo);
		fromView.setOnFocusChangeListener(new View.OnFocusChangeListener() { // When the view gets focused
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Losing focus sets this false. If the start field blurs without the end
						// field gaining focus, history taps then fill the end field.
						isFromLocation = hasFocus;
						// Any focus change stops the automatic fill from the current location.
						useCurrentLocation = false;
						ImageView indicatorFrom = (ImageView) rootView.findViewById(R.id.indicatorFromSelected);
						if (hasFocus) {
							if (!focusFrom) {
								focusFrom = true;
								indicatorFrom.setVisibility(View.VISIBLE);
							}
						} else {
							focusFrom = false;
							indicatorFrom.setVisibility(View.GONE);
						}
					}
				});
		toView.setOnFocusChangeListener(new View.OnFocusChangeListener() { // When the view gets focused
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						isFromLocation = !hasFocus;
						useCurrentLocation = false;
						ImageView indicatorTo = (ImageView) rootView.findViewById(R.id.indicatorToSelected);
						if (hasFocus) {
							if (!focusTo) {
								focusTo = true;
								indicatorTo.setVisibility(View.VISIBLE);
							}
						} else {
							focusTo = false;
							indicatorTo.setVisibility(View.GONE);
						}
					}
				});
		// Clear buttons
		rootView.findViewById(R.id.clearFrom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) rootView.findViewById(R.id.inputFrom)).setText("");
				// Clearing the name and both coordinates leaves the start side unset, which
				// toggleButton turns into a disabled footer button.
				fromLocation = "";
				lat = "";
				lng = "";
				toggleButton();
			}
		});
		rootView.findViewById(R.id.clearTo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) rootView.findViewById(R.id.inputTo)).setText("");
				toLocation = "";
				toLat = "";
				toLng = "";
				toggleButton();
			}
		});
		initialized = true;
	}

	/**
	 * Open the planner for the selected route if both locations are set.
	 */
	public void getLocation() {
		// Needs each chosen name to have numeric coordinate text stored with it, as the pick
		// handler and the current-location task do; for example lat "-26.1" becomes -26.1.
		if (!StringUtil.isNull(fromLocation) && !StringUtil.isNull(toLocation)) {
			Intent intent = new Intent(getActivity(), PlannerActivity.class);
			Bundle extras = new Bundle();
			// Names are sent as strings and coordinates as doubles, under separate keys for the
			// start and the end.
			extras.putString("fromLocationAddress", fromLocation);
			extras.putDouble("fromLocationLat", Double.parseDouble(lat));
			extras.putDouble("fromLocationLng", Double.parseDouble(lng));
			extras.putString("toLocationAddress", toLocation);
			extras.putDouble("toLocationLat", Double.parseDouble(toLat));
			extras.putDouble("toLocationLng", Double.parseDouble(toLng));
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	/**
	 * When the location services has started, this runs.
	 * 
	 * @param lat
	 *            Latitude
	 * @param lng
	 *            Longitude
	 */
	public void locationReady(String lat, String lng) {
		// Does nothing once the user has focused or typed in a field.
		if (useCurrentLocation) {
			new GetCurrentLocationTask().execute(lat, lng);
		}
	}

	/**
	 * Enable or disable the main foot-button depending on whether both
	 * locations are set.
	 */
	private void toggleButton() {
		// While the page is hidden or has no host callback, the button is left as it is.
		if (visible && callback != null) {
			if (!StringUtil.isNull(fromLocation) && !StringUtil.isNull(toLocation)) {
				callback.showButton(true, this, BUTTON_ID);
			} else {
				callback.showButton(false, this, BUTTON_ID);
			}
		}
	}

	/**
	 * Async process used to retrieve the location in the background.
	 * 
	 */
	private class GetCurrentLocationTask extends AsyncTask<String, List<Address>, List<Address>> {

		/**
		 * Reverse geocodes the given lat and lng text to at most one address. Empty input or a
		 * geocoder exception leaves the empty list created below as the result.
		 */
		@Override
		public List<Address> doInBackground(String... args) {
			List<Address> addresses = new ArrayList<Address>();
			String lat = args[0];
			String lng = args[1];
			if (!StringUtil.isNull(lat) && !StringUtil.isNull(lng)) {
				try {
					Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
					addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return addresses;
		}

		@Override
		public void onPostExecute(List<Address> response) {
			// useCurrentLocation is checked again because the user may have focused or typed in a
			// field while the lookup ran.
			if (response != null && response.size() > 0 && useCurrentLocation) {
				Address address = response.get(0);
				// The stored coordinates come from the geocoded address, not from the fix passed
				// to locationReady.
				lat = String.valueOf(address.getLatitude());
				lng = String.valueOf(address.getLongitude());
				String addressString = PlannerCalculator.getAddressString(address);
				EditText from = (EditText) rootView.findViewById(R.id.inputFrom);
				from.setText(addressString);
				fromLocation = addressString;
			}
		}
	}

	/**
	 * Async task used to search for relevant locations without thread locking
	 * up the GUI.
	 * 
	 */
	private class GetLocationTask extends AsyncTask<String, List<Address>, List<Address>> {
		/**
		 * Each watcher passes its own field and adapter, so one task class serves both inputs.
		 */
		private AutoCompleteTextView textView;
		private LocationAdapter adapter;

		public GetLocationTask(AutoCompleteTextView textView, LocationAdapter adapter) {
			this.textView = textView;
			this.adapter = adapter;
		}

		@Override
		public List<Address> doInBackground(String... args) {
			List<Address> addresses = new ArrayList<Address>();
			String addressString = args[0];
			if (!StringUtil.isNull(addressString)) {
				// Restrict the search to a bounding box around the region
				LatLng lowerLeft = new LatLng(-26.888431, 27.010894);
				LatLng upperRight = new LatLng(-25.280131, 28.906035);
				try {
					Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
					// Asks for up to 50 name matches inside the box, given as lower-left latitude
					// and longitude, then upper-right latitude and longitude.
					addresses = geocoder.getFromLocationName(addressString, 50, lowerLeft.latitude, lowerLeft.longitude, upperRight.latitude, upperRight.longitude);
				} catch (IOException e) {
					// Ignore
					e.printStackTrace();
				}
			}
			return addresses;
		}

		@Override
		public void onPostExecute(List<Address> response) {
			List<GuideEntity> guideEntities = new ArrayList<GuideEntity>();
			// Build the entities; the Geocoder answers null when it has no match or no service
			for (Address address : response != null ? response : new ArrayList<Address>()) {
				GuideEntity guideEntity = new GuideEntity();
				// The entities of one result set share the millisecond and differ by their index.
				guideEntity.setId(System.currentTimeMillis() + "_" + guideEntities.size());
				guideEntity.setName(PlannerCalculator.getAddressString(address));
				guideEntity.setLat(String.valueOf(address.getLatitude()));
				guideEntity.setLng(String.valueOf(address.getLongitude()));
				guideEntities.add(guideEntity);
			}
			// Results replace the adapter's contents, and the drop-down is opened explicitly for
			// the field that started the search.
			adapter.refresh(guideEntities);
			textView.showDropDown();
			textView.requestFocus();
			// Hides the spinner shown by the watcher; when two searches overlap, the first one to
			// finish hides it.
			rootView.findViewById(R.id.progress).setVisibility(View.GONE);
		}
	}
}
