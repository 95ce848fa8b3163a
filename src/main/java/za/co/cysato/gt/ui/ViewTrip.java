/*
 * Shows the departures for one saved trip and refreshes them every 15 seconds while the activity
 * is in the foreground. setupTimer loads the trip named by the itemID extra twice and swaps origin
 * and destination on the second copy. Each timer tick starts two GetTimesTasks, which build
 * departure rows off the UI thread and push them into the forward or the reverse ListView inside a
 * ViewFlipper. The background work also sets the shared flags flip and isAirport, which stop
 * reverse-list refreshes and hide the flip menu item once the route needs a changeover. The timer
 * is cancelled in onPause and rebuilt in onResume or when history is toggled.
 */
package za.co.cysato.gt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import za.co.cysato.gt.ui.adapter.ListItemAdapter;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.entity.TrainSchedule;
import za.co.cysato.gt.ui.helper.TrainCalculator;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.util.DateUtil;
import za.co.cysato.gt.ui.util.StringUtil;
import za.co.cysato.gt.ui.util.TimeUtil;

public class ViewTrip extends ActionBarActivity {
	
	/**
	 * Refresh period in milliseconds; DELAY_INTERVAL of zero makes the first refresh run as soon
	 * as the timer is scheduled.
	 */
	private static final long UPDATE_INTERVAL = 15000;	// 15 secs
	private static final long DELAY_INTERVAL = 0;		// 0 secs
	
	private static final String TAG = ViewTrip.class.getSimpleName();
	
	private TrainCalculator trainCalculator;
	
	private ListItemAdapter adapter;
	private ListItemAdapter adapterFlipped;
	private Timer timer;
	private String itemID;
	private String notificationItemID;
	private DataManager db;
	/**
	 * Set at the end of each buildTimesList run to the timetable index of the first departure
	 * inside the coming hour, less two; e.g. a first match at index 5 gives 3, and no match gives
	 * -2.
	 */
	private int closestPos;
	private ViewFlipper flipper;
	/**
	 * Starts true, so initialize always adds the reverse list; buildTimesList sets it false when
	 * the route has a second leg, and from then on reverse-list results are dropped in
	 * onPostExecute.
	 */
	private boolean flip = true;
	/**
	 * Set true once any row has a connecting second-leg time and never reset; it hides the flip
	 * menu item and makes the row filter keep only rows with a connection.
	 */
	private boolean isAirport = false;
	private AppPreferences prefs;
	/**
	 * Persisted under "showHistory"; when true, every row with a valid time is kept, whatever its
	 * departure time.
	 */
	private boolean showHistory = false;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = new AppPreferences(this);
		// The theme preference is stored as a string, so any value other than "true" gives the
		// light layout.
		if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
			setContentView(R.layout.activity_view_trip_dark);
		} else {
			setContentView(R.layout.activity_view_trip);
		}
		
		Tracker t = ((BaseApplication) getApplication())
				.getTracker(BaseApplication.TrackerName.APP_TRACKER);
		t.setScreenName("ViewTrip");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		initialize();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Cancelling stops further ticks, so no new GetTimesTasks start while the activity is
		// paused.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the timer built by initialize is cancelled and
		// replaced here.
		setupTimer();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// invalidateOptionsMenu after each non-empty result makes this run again, so the history
		// icon and flip visibility follow the current showHistory and isAirport.
		getMenuInflater().inflate(R.menu.activity_home_flip, menu);
		final MenuItem history = menu.findItem(R.id.menu_history);
		if (showHistory) {
			history.setIcon(R.drawable.ic_history_toggle_active);
		} else {
			history.setIcon(R.drawable.ic_history_toggle_inactive);
		}
		final MenuItem flip = menu.findItem(R.id.menu_flip);
		flip.setVisible(!isAirport);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_history:
				// The toggle is saved, then the timer is rebuilt; with a zero delay the lists are
				// recomputed at once under the new filter.
				showHistory = !showHistory;
				prefs.savePreference("showHistory", String.valueOf(showHistory));
				invalidateOptionsMenu();
				setupTimer();
				break;
			case R.id.menu_flip:
				flipper.showNext();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.grow_center, R.anim.out_to_right);
	}
	
	private void initialize() {
		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.view_trip);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		db = new DataManager(this, null);
		showHistory = "true".equals(prefs.loadPreference("showHistory"));
		
		if (extras != null) {
			itemID = extras.getString("itemID");
			notificationItemID = extras.getString("notificationItemID");
			
			// Without a non-empty itemID no flipper content is added and initialize starts no
			// timer.
			if (itemID != null && !"".equals(itemID)) {
				flipper = (ViewFlipper) findViewById(R.id.flipper);
				flipper.setVisibility(View.VISIBLE);
				// Child 0 holds the forward direction and child 1 the reversed one;
				// flipper.showNext moves between them.
				flipper.addView(populateItems(false));
				
				if (flip) {
					flipper.addView(populateItems(true));
					flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.navigation_buttons_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.navigation_buttons_out));
				}
				
				setupTimer();

			}
		}
	}
	
	private void setupTimer() {
		if (timer != null) {
			timer.cancel();
		}
		
		// Two separate loads, so swapping fields on item2 leaves item unchanged; item2 becomes the
		// return trip by exchanging the from and to ID, Data1 and Data2 values.
		final Item item = db.getTripByID(itemID);
		final Item item2 = db.getTripByID(itemID);
		String fromID = item2.getFromID();
		String fromData1 = item2.getFromData1();
		String fromData2 = item2.getFromData2();
		item2.setFromID(item2.getToID());
		item2.setFromData1(item2.getToData1());
		item2.setFromData2(item2.getToData2());
		item2.setToID(fromID);
		item2.setToData1(fromData1);
		item2.setToData2(fromData2);
		
		timer = new Timer();
		// The TimerTask runs on the timer's own thread, so the work is handed to the UI thread,
		// and the AsyncTasks are created and started from there.
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@SuppressLint("NewApi") 
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshAdapter(item, false);
						refreshAdapter(item2, true);
					}
				});
			}
		}, DELAY_INTERVAL, UPDATE_INTERVAL);
	}
	
	private void refreshAdapter(Item item, boolean isFlipped) {
		// A new task is made on each call because an AsyncTask instance can execute only once.
		new GetTimesTask(this, item, isFlipped).execute(0);
	}
	
	private View populateItems(boolean isFlipped) {
		// The list starts empty and is filled only when a GetTimesTask result arrives.
		final ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.tripview, null);
		final List<Item> items = new ArrayList<Item>();
		
		if (!isFlipped) {
			adapter = new ListItemAdapter(items, this);
			listView.setAdapter(adapter);
		} else {
			adapterFlipped = new ListItemAdapter(items, this);
			listView.setAdapter(adapterFlipped);
		}
		
		listView.setOnItemClickListener(getItemClickListener());
		listView.setDivider(null);
		
		return listView;
	}

	private AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
				// The extras copied below are the fields buildTimesList set on each row, so
				// TripItemView receives the times, station names and ETA of the tapped departure.
				Item i = (Item)adapterView.getItemAtPosition(pos);
				
				Bundle sendBundle = new Bundle();
				sendBundle.putString("itemID", i.getItemID());
				sendBundle.putString("notificationItemID", i.getNotificationItemID());
				sendBundle.putString("fromID", i.getFromID());
				sendBundle.putString("toID", i.getToID());
				sendBundle.putString("fromData1", i.getFromData1());
				sendBundle.putString("fromData1_1", i.getFromData1_1());
				sendBundle.putString("toData1", i.getToData1());
				sendBundle.putString("toData1_1", i.getToData1_1());
				sendBundle.putString("fromData2", i.getFromData2());
				sendBundle.putString("fromData2_2", i.getFromData2_2());
				sendBundle.putString("toData2", i.getToData2());
				sendBundle.putString("toData2_2", i.getToData2_2());
				sendBundle.putString("eta", i.getEta());
				sendBundle.putString("etaUnits", i.getEtaUnits());
				
				Intent intent = new Intent(ViewTrip.this, TripItemView.class);
				intent.putExtras(sendBundle);
				startActivity(intent);
			}
		};
	}
	
	/**
	 * doInBackground builds the rows on a worker thread; onPostExecute hands them to the matching
	 * adapter on the UI thread.
	 */
	private class GetTimesTask extends AsyncTask<Integer, List<Item>, List<Item>> {
		
		private Item item;
		private Context context;
		private boolean isFlipped;
		
		/** Constructor **/
		public GetTimesTask(Context context, Item item, boolean isFlipped) {
			this.context = context;
			this.item = item;
			this.isFlipped = isFlipped;
		}
		
		@Override
		protected List<Item> doInBackground(Integer... params) {
			return getItems(item);
		}

		@Override
		protected void onPostExecute(List<Item> result) {

			// A null or empty result leaves both lists and the progress indicator as they are, so
			// the indicator stays until the first non-empty list arrives.
			if (result != null && result.size() > 0) {
				if (!isFlipped) {
					adapter.refreshAdapter(result);
				} else {
					// Skipped once a changeover route has set flip to false.
					if (flip)
						adapterFlipped.refreshAdapter(result);
				}
				
				findViewById(R.id.progress).setVisibility(View.GONE);
				invalidateOptionsMenu();
			}
		}
		
		public List<Item> getItems(Item item) {
			List<Item> results = new ArrayList<Item>();
			
			// Items that are not trains give an empty list, which onPostExecute ignores.
			if (item.getItemType() == Item.ItemType.TRAIN) {
				Station from = Station.NOSELECTION;
				Station to = Station.NOSELECTION;
				
				for (Station s : Station.values()) {
					// The else-if means a station that matches the origin is never also taken as
					// the destination; an unmatched end stays NOSELECTION.
					if (s.getId().equals(item.getFromID())) {
						from = s;
					} else if (s.getId().equals(item.getToID())) {
						to = s;
					}
				}
				
				results = buildTimesList(item, from, to);
			}
	        
	        return results;
		}
		
		@SuppressLint({ "SimpleDateFormat", "NewApi" })
		private synchronized List<Item> buildTimesList(Item item, Station from, Station to) {
			// getSwitchStationStop is read from this same instance after calculateTimes, so it
			// reflects the route just calculated.
			trainCalculator = new TrainCalculator(context);
			List<List<TrainSchedule>> lTS = trainCalculator.calculateTimes(from, to);
			
			final List<Item> items = new ArrayList<Item>();
			int cPos = 0;
			
			try {
				// Fewer than two lists when a timetable failed to load; the catch then ends the list
				List<TrainSchedule> l1 = lTS.get(0);
				List<TrainSchedule> l2 = lTS.get(1);
				boolean cPosSet = false;
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				String nowTime = formatter.format(new Date());
				Calendar fromDate = Calendar.getInstance();
				Station stopStation = trainCalculator.getSwitchStationStop();
				// Formatting now as HH:mm and parsing it back leaves only the hour and minute on
				// the formatter's base date, the same basis as the timetable times parsed later.
				fromDate.setTime(formatter.parse(nowTime));
				
				TrainSchedule t1 = null;
				TrainSchedule t1a = null;
				
				TrainSchedule t2 = null; 
				TrainSchedule t2a = null;
			
				// First run to find correct stations
				for (int i=0; i < l1.size(); i++) {
					TrainSchedule t = l1.get(i);
					if (stopStation != Station.NOSELECTION) {
						if (t.getName().toLowerCase().equals(from.getName().toLowerCase())) {
							t1 = t;
						}
						
						if (t.getName().toLowerCase().equals(stopStation.getName().toLowerCase())) {
							t1a = t;
						}
					} else {
						if (t.getName().toLowerCase().equals(from.getName().toLowerCase())) {
							t1 = t;
						}
						
						if (t.getName().toLowerCase().equals(to.getName().toLowerCase())) {
							t1a = t;
						}
					}
				}
				
				// A non-empty second timetable marks a changeover route, and the eight-car
				// indicator is turned off for the forward list.
				if (l2 != null && l2.size() > 0) {
					flip = false;
					
					if (adapter != null) {
						adapter.setShowCars(false);
					}
					
					// t2 is the changeover station's row in the second timetable and t2a the
					// destination's row.
					for (int i=0; i < l2.size(); i++) {
						TrainSchedule t = l2.get(i);
						if (t.getName().toLowerCase().equals(stopStation.getName().toLowerCase())) {
							t2 = t;
						}
						
						if (t.getName().toLowerCase().equals(to.getName().toLowerCase())) {
							t2a = t;
						}
					}
				} else {
					if (adapter != null) {
						adapter.setShowCars(true);
					}
					if (adapterFlipped != null) {
						adapterFlipped.setShowCars(true);
					}
				}
				
				// If no row matched a station, t1 or t1a is null here and the exception is logged
				// by the outer catch, so the rows built so far are returned (none at this point).
				List<String> fromTime1s = t1.getTimes();
				List<String> toTime1s = t1a.getTimes();
				LinkedList<String> times = t1.getEightCarTimes();
				LinkedList<Integer> timesInt;
				
				List<String> fromTime2s = null;
				List<String> toTime2s = null;
				
				if (t2 != null && t2a != null) {
					fromTime2s = t2.getTimes();
					toTime2s = t2a.getTimes();
				}
				
				Calendar tempTo1 = Calendar.getInstance();
				Calendar tempFrom2 = Calendar.getInstance();
				
				timesInt = new LinkedList<Integer>();
				// Eight-car entries are numbers compared with x + 1, so they are 1-based departure
				// positions; e.g. "3" marks the departure at index 2, and entries that don't parse
				// are skipped.
				if (times != null && times.size()  > 0) {
					for (String s : times) {
						try {
							timesInt.add(Integer.parseInt(s));
						} catch (NumberFormatException nfe) { }
					}
				}
				
				if(fromTime1s != null) {
					for (int x=0; x < fromTime1s.size(); x++) {
						String fromTime1 = "";
						String fromTime2 = "";
						String toTime1 = "";
						String toTime2 = "";
						
						String fromName2 = "";
						String toName2 = "";
						
						// On a changeover, pair each first-leg time with the first connecting second-leg train
						if (l2.size() > 0) {
							fromName2 = t2.getName();
							toName2 = t2a.getName();
							
							fromTime1 = fromTime1s.get(x);
							toTime1 = toTime1s.get(x);
							
							for (int y=0; y < fromTime2s.size(); y++) {
								if (DateUtil.isValidDate("HH:mm", toTime1)) {
									if (DateUtil.isValidDate("HH:mm", fromTime2s.get(y))) {
										tempTo1.setTime(formatter.parse(toTime1));
										tempFrom2.setTime(formatter.parse(fromTime2s.get(y)));
										
										// Six minutes are allowed for the change; e.g. a first leg
										// arriving at 10:00 takes the first second-leg departure
										// at or after 10:06, and if none exists fromTime2 stays
										// empty.
										tempTo1.add(Calendar.MINUTE, 6);
										
										if (tempTo1.before(tempFrom2) || tempTo1.equals(tempFrom2)) {
											fromTime2 = fromTime2s.get(y);
											toTime2 = toTime2s.get(y);
											break;
										}
									}
								}
							}
						} else {
							fromName2 = "";
							toName2 = "";
							
							fromTime1 = fromTime1s.get(x);	
							toTime1 = toTime1s.get(x);
						}
						
						// Any row with a connecting time marks the route as a changeover route for
						// the rest of the activity's life.
						if (!StringUtil.isNull(fromTime2)) {
							if (!isAirport) {
								isAirport = true;
							}
						}
						
						// Rows whose departure time is not a valid HH:mm string are skipped
						// entirely.
						if (DateUtil.isValidDate("HH:mm", fromTime1) && fromTime1 != null && toTime1 != null) {
							Calendar toDate = Calendar.getInstance();
							toDate.setTime(formatter.parse(fromTime1));
							
							long hours = TimeUtil.getTimeDiffHours(fromDate.getTime(), toDate.getTime());
							long minutes = TimeUtil.getTimeDiffMinutesModded(fromDate.getTime(), toDate.getTime());
							
							// Takes one minute off the modded minute difference, which is shown as
							// the ETA; on the hour it borrows from the hours, so 1 h 0 min gives 59 min.
							minutes = minutes - 1;
							if (hours > 0 && minutes < 0) { hours--; minutes += 60; }
							long historyMins = TimeUtil.getTimeDiffMinutes(fromDate.getTime(), toDate.getTime());
							// Total minutes to departure; e.g. 1 hour and 20 minutes gives 80.
							int time = (int) ((hours * 60) + minutes);

							Item temp = new Item();
							
							if (timesInt.contains(x + 1)) {
								temp.setHasEightCar(true);
							} else {
								temp.setHasEightCar(false);
							}
							
							temp.setItemID(item.getItemID());
							// The index suffix gives each departure column its own notification
							// ID, e.g. trip ID plus "_0" for the first one.
							temp.setNotificationItemID(item.getItemID() + "_" + x);
							temp.setFromID(item.getFromID());
							temp.setToID(item.getToID());
							// Data2 fields carry station names (the trip's stored names, then the
							// second-leg names with the first letter of the from name
							// capitalised), Data1 fields carry times, and the _1 fields hold the
							// second leg.
							temp.setFromData2(item.getFromData1());
							temp.setFromData2_2(fromName2 != null && fromName2.length() > 0 ? (Character.toUpperCase(fromName2.charAt(0)) + fromName2.substring(1, fromName2.length())) : "");
							temp.setFromData1(fromTime1);
							temp.setFromData1_1(fromTime2);
							temp.setToData2(item.getToData1());
							temp.setToData2_2(toName2);
							temp.setToData1(toTime1);
							temp.setToData1_1(toTime2);
							temp.setItemType(Item.ItemType.TRAIN);
							temp.setEta(String.valueOf(((hours * 60) + minutes)));
							
							// The unit follows hours first, then minutes; e.g. 0 h and -5 min
							// gives "mins ago", and 0 h and 0 min gives "now", while the ETA value
							// stays in total minutes.
							temp.setEtaUnits(
									hours != 0 ? (hours > 0 ? "hrs" : "hrs ago") : 
										(minutes != 0 ? (minutes > 0 ? "mins" : "mins ago") : "now")
									);
							
							// e.g. 1 h and 20 min gives "Departure 1 hrs 20 mins"; when neither
							// part is positive the text is "Train departed".
							temp.setMoreInfo( (hours > 0 || minutes > 0) ? 
											"Departure " +
											(hours > 0 ? String.valueOf(hours) + " hrs " : "") +
											(minutes > 0 ? String.valueOf(minutes) + " mins" : "") : 
											"Train departed");
							
							// With history on, every valid row is kept, except that on a
							// changeover route only rows with a connecting train are kept.
							if (showHistory) {
								if (isAirport) {
									if (!StringUtil.isNull(fromTime2)) {
										items.add(temp);
									}
								} else {
									items.add(temp);
								}
							} else if (time > -historyMins || (time <= 0 && time > -historyMins)) {
								if (isAirport) {
									if (!StringUtil.isNull(fromTime2)) {
										items.add(temp);
									}
								} else {
									items.add(temp);
								}
							}
							
							// Records the first timetable index whose departure lies within the
							// coming hour.
							if (hours == 0 && minutes > 0 && !cPosSet) {
								cPos = x;
								cPosSet = true;
							}
						}
					}			
				}
			}catch(Exception e) {
				Log.e(TAG, "ERROR", e);
			}
			
			closestPos = cPos - 2;
			
			return items;
		}
    }
}
