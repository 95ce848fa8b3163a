/*
 * Shows the stored trips in a list that is redrawn from the database once a second while the page
 * is resumed, and opens a trip view or a map when a row is tapped. onResume starts the timer and
 * onPause cancels it, so the two must stay paired. The database helper is given this page.
 * onDataUpdated rebuilds the list and the empty message, and hasResponse writes a non-empty
 * response into the ticker text view. A host activity that implements the callback is told that
 * this page owns footer button 1.
 */
package za.co.cysato.gt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import za.co.cysato.gt.ui.BaseApplication;
import za.co.cysato.gt.ui.MapActivity;
import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.ViewTrip;
import za.co.cysato.gt.ui.adapter.StartListItemAdapter;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.gps.Locations;
import za.co.cysato.gt.ui.listenerinterface.DataListener;
import za.co.cysato.gt.ui.listenerinterface.MainActivityCallback;
import za.co.cysato.gt.ui.listenerinterface.RequestResponseListener;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.util.StringUtil;

public class TripsListFrame extends Fragment implements DataListener, RequestResponseListener {

	private static final String TAG = TripsListFrame.class.getSimpleName();
	/**
	 * Refresh period in milliseconds; with DELAY_INTERVAL at 0, the first refresh runs at once.
	 */
	private static final long UPDATE_INTERVAL = 1000;
	private static final long DELAY_INTERVAL = 0;
	public static final int BUTTON_ID = 1;
	private View _baseView;
	private StartListItemAdapter adapter;
	private ListView listView;
	private DataManager db;
	private Context ctx;
	private MainActivityCallback callback;
	/**
	 * A new Timer is created on each resume, because a cancelled java.util.Timer cannot accept new
	 * tasks.
	 */
	private Timer timer;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ctx = getActivity();
		initialize();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onResume() {
		timer = new Timer();
		// The activity is captured once, and each tick is posted to the UI thread because
		// refreshList changes the adapter.
		final Activity act = getActivity();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Needs the adapter, which populateItems creates during
							// onActivityCreated before the first resume.
							refreshList();
						}
					});
				}
			}
		}, DELAY_INTERVAL, UPDATE_INTERVAL);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppPreferences appPref = new AppPreferences(getActivity());
		if ("true".equals(appPref.loadPreference("isBlackTheme"))) {
			_baseView = inflater.inflate(R.layout.page_dark, null);
		} else {
			_baseView = inflater.inflate(R.layout.page, null);
		}
		return _baseView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (MainActivityCallback) activity;
			// Runs one second after attach on this thread's handler, switching the footer button
			// to this page without waiting for a visibility hint.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.switchButton(TripsListFrame.this, TripsListFrame.BUTTON_ID);
				}
			}, 1000);
		} catch (ClassCastException cce) {
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Acts only when the page becomes visible and a host callback exists; hiding the page does
		// nothing here.
		if (isVisibleToUser && callback != null) {
			callback.switchButton(this, BUTTON_ID);

			// Google Analytics tracking
			Tracker tracker = ((BaseApplication) getActivity().getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
			tracker.setScreenName("TripsHome");
			tracker.send(new HitBuilders.AppViewBuilder().build());

		}
	}

	private void initialize() {
		// Passes this page to the helper; onDataUpdated rebuilds the list when it is called.
		db = new DataManager(ctx, this);
		checkData();
		populateItems();
	}

	private void refreshList() {
		// Get the data from the database
		List<Item> items = db.getAllTrips();
		// Replaces the contents of the existing adapter, keeping the adapter and click listener
		// that populateItems set up.
		adapter.refresh(items);
	}

	/**
	 * Load the items in the correct order an position on the page
	 */
	private void populateItems() {
		// Builds a new adapter and click listener on each call; onDataUpdated calls this rather
		// than refreshList.
		listView = (ListView) _baseView.findViewById(R.id.tripList);
		listView.setDivider(null);
		// Get the data from the database
		List<Item> items = db.getAllTrips();
		adapter = new StartListItemAdapter(items, getActivity(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {       
				Item i = (Item)adapterView.getItemAtPosition(pos);
				// Train rows open the trip view with the item and notification ids, bus rows open
				// the map with the bus tracking area, and other item types do nothing.
				if (i.getItemType()==Item.ItemType.TRAIN) {
					Intent intent = new Intent(TripsListFrame.this.getActivity(), ViewTrip.class);
					Bundle extras = new Bundle();
					extras.putString("itemID", i.getItemID());
					extras.putString("notificationItemID", i.getNotificationItemID());
					intent.putExtras(extras);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.shrink_center);
		    	} else if (i.getItemType() == Item.ItemType.BUS) {
					Intent intent = new Intent(TripsListFrame.this.getActivity(), MapActivity.class);
					Bundle extras = new Bundle();
					extras.putString("itemID", i.getItemID());
					extras.putString("locs", Locations.BUS_TRACKING.getAreaName());
					extras.putString("area", i.getFromData2());
					intent.putExtras(extras);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.shrink_center);
		    	}
            }
        });
	}	
	
	public void checkData() {
		LinearLayout messageLayout = (LinearLayout) _baseView.findViewById(R.id.messageLayout);
		// The message shows only while there are no trips. The timer refresh never updates it;
		// only initialize and onDataUpdated do.
		if (db.getAllTrips().size()==0) {
			messageLayout.setVisibility(View.VISIBLE); 
		} else {
			messageLayout.setVisibility(View.GONE);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see za.co.cysato.gt.ui.listenerinterface.RequestResponseListener#
	 * hasResponse(java.lang.String)
	 */
	@Override
	public void hasResponse(String response) {
		// A null or empty response leaves the ticker unchanged.
		if (!StringUtil.isNull(response)) {
			TextView tv = (TextView) _baseView.findViewById(R.id.ticker);
			tv.setText(response);
			tv.setSelected(true);
		}
	}

	@Override
	public void onDataUpdated() {
		populateItems();
		checkData();
	}
}
