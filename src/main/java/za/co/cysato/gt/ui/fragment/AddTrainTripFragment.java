/*
 * Guides the user through picking a From station and then a To station from one ListView, and
 * saves the pair as a train trip when the host calls onSubmit. The shared state is stationFrom,
 * stationTo and the mutable stations list. A first tap fills stationFrom and removes it from the
 * list; a second tap fills stationTo and replaces the list with just the two chosen stations. The
 * back key or the home button undoes the most recent choice. onSubmit checks that both stations
 * are set before building an Item and handing it to DataManager.insertTrip.
 */
package za.co.cysato.gt.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import za.co.cysato.gt.ui.BaseApplication;
import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.adapter.SpinnerListAdapter;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.helper.BusCalculator.Area;
import za.co.cysato.gt.ui.listenerinterface.AddActivityActions;
import za.co.cysato.gt.ui.listenerinterface.AddActivityCallback;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.util.MessageUtil;

public class AddTrainTripFragment extends Fragment implements AddActivityActions {

  public static final int TO = 1;
  private static final String TAG = AddTrainTripFragment.class.getSimpleName();
  private boolean initialized = false;
  private DataManager dm;
  private ListView listView;
  private View rootView;
  /**
   * NOSELECTION means the station is not chosen yet; initializeTrain starts both stations that
   * way.
   */
  private Station stationFrom;
  private Station stationTo;
  private AddActivityCallback callback;
  private List<Area> areas;
  /**
   * Stations offered for tapping. The clear methods rebuild this list in full, and it shrinks when
   * stationFrom is removed from it.
   */
  private List<Station> stations;
  /**
   * When true, undoing a choice in onBackPressed refills the list; initializeTrain sets it to
   * true.
   */
  private boolean listOpen;
  private boolean visible = false;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if ("true".equals(new AppPreferences(getActivity()).loadPreference("isBlackTheme"))) {
      rootView = inflater.inflate(R.layout.fragment_add_dark, container, false);
    } else {
      rootView = inflater.inflate(R.layout.fragment_add, container, false);
    }
    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Registers this fragment with the host at attach time. If the host is not an
      // AddActivityCallback, callback stays null.
      callback = (AddActivityCallback) activity;
      callback.setTitle("From");
      callback.setFragment(this);
    } catch (ClassCastException e) {

    }
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initialize();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    // The toolbar home button runs the same staged undo as the back key.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    visible = isVisibleToUser;
    // Before initialize has run, listView and the lists are null, so a visibility change then must
    // not touch them. Each later change resets both stations and rebuilds the full list, and the
    // page being shown gets the From title back.
    if (initialized) {
      clearStationTo();
      clearStationFrom();
      populateItemsTrain();
      if (callback != null) {
        callback.setFragment(this);
        if (visible) callback.setTitle(getResources().getString(R.string.from_title));
      }
    }
  }

  public void onBackPressed() {
    if (visible) {
      // Undo runs in reverse order of selection. A chosen To is cleared first, then From, and only
      // when nothing is chosen does back close the activity.
      if (stationTo != Station.NOSELECTION) {
        clearStationTo();
        callback.showButton(false);
        // clearStationTo rebuilt the full list, so the still-selected From station is removed
        // again to keep it out of the To choices.
        stations.remove(stationFrom);
        callback.setTitle(getResources().getString(R.string.to_title));
        if (listOpen) populateItemsTrain();
        else listView.setVisibility(View.GONE);
      } else if (stationFrom != Station.NOSELECTION) {
        clearStationFrom();
        callback.setTitle(getResources().getString(R.string.from_title));
        if (listOpen) populateItemsTrain();
      } else {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.shrink_to_middle_right);
      }
    }
  }

  @Override
  public void onSubmit() {
    // Both stations must be chosen; otherwise an alert is shown and nothing is saved.
    if (stationFrom == Station.NOSELECTION || stationTo == Station.NOSELECTION) {
      MessageUtil.alert("Please select a From and To station before saving", "Unable to save", getActivity());
    } else {
      Item item = new Item();
      // The ID joins the two station IDs with a dot, e.g. From id 12 and To id 40 give "12.40", so
      // the same ordered pair always yields the same ID.
      item.setItemID(stationFrom.getId() + "." + stationTo.getId());
      item.setFromID(stationFrom.getId());
      item.setFromData1(stationFrom.getName());
      item.setFromData2("From");
      item.setToID(stationTo.getId());
      item.setToData1(stationTo.getName());
      item.setToData2("To");
      item.setItemType(Item.ItemType.TRAIN);
      item.setMoreInfo("");
      dm.insertTrip(item);
      Tracker tracker = ((BaseApplication) getActivity().getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
      tracker.setScreenName("AddTrainTrip");
      tracker.send(new HitBuilders.AppViewBuilder().build());
      getActivity().finish();

    }
  }

  private void initialize() {
    // Lets onOptionsItemSelected receive the home button.
    setHasOptionsMenu(true);

    dm = new DataManager(getActivity(), null);
    listView = (ListView) rootView.findViewById(R.id.tripList);
    listView.setDivider(null);
    areas = new LinkedList<Area>(Arrays.asList(Area.values()));
    areas.remove(Area.NOSELECTION);
    stations = new LinkedList<Station>(Arrays.asList(Station.values()));
    stations.remove(Station.NOSELECTION);
    initializeTrain();
    initialized = true;
  }

  private void initializeTrain() {
    stationFrom = Station.NOSELECTION;
    stationTo = Station.NOSELECTION;
    listOpen = true;
    // Calls callback without a null check, so it depends on onAttach having stored an
    // AddActivityCallback.
    callback.setTitle(getResources().getString(R.string.from_title));
    rootView.findViewById(R.id.messageLayout).setVisibility(View.INVISIBLE);
    populateItemsTrain();
  }

  private void populateItemsTrain() {
    rootView.findViewById(R.id.messageLayout).setVisibility(View.GONE);
    // Bottom padding equals the tab_menu_height dimension, truncated to whole pixels.
    listView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.tab_menu_height));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> adapterView, final View v, final int pos, long id) {
        // Each tap fills the first empty slot, From first and then To. Once both are set, taps on
        // the trip summary match neither branch and do nothing.
        if (stationFrom == Station.NOSELECTION) {
          stationFrom = (Station) adapterView.getItemAtPosition(pos);
          // Removing the From station and rebuilding the adapter keeps it from being offered as
          // the To choice.
          stations.remove(stationFrom);
          callback.setTitle(getResources().getString(R.string.to_title));
          populateItemsTrain();
        } else if (stationTo == Station.NOSELECTION) {

          stationTo = (Station) adapterView.getItemAtPosition(pos);
          // A second guard against choosing the same station twice. On a match, stationTo is reset
          // so the user can tap again.
          if (stationFrom != stationTo) {
            callback.setTitle(getResources().getString(R.string.trip_title));
            displaySelectionTrain();
            // The host's button is shown only once a valid pair exists.
            callback.showButton(true);
          } else {
            stationTo = Station.NOSELECTION;
            MessageUtil.alert("You cannot select the same station", "Invalid selection", getActivity());
          }
        }
      }
    });
    ListAdapter adapter = new SpinnerListAdapter(stations, getActivity());
    listView.setAdapter(adapter);
    listView.setVisibility(View.VISIBLE);
  }

  private void displaySelectionTrain() {
    // The list now holds just the two chosen stations, From then To, under a "Trip Stations"
    // heading in messageLayout.
    ListView listView = (ListView) rootView.findViewById(R.id.tripList);
    TextView content = (TextView) rootView.findViewById(R.id.messageLayout).findViewById(R.id.message_content);
    List<Station> stationsInTrip = new LinkedList<Station>();
    listView.setVisibility(View.VISIBLE);
    rootView.findViewById(R.id.messageLayout).setVisibility(View.VISIBLE);
    stationsInTrip.add(stationFrom);
    stationsInTrip.add(stationTo);
    content.setText("Trip Stations");
    ListAdapter adapter = new SpinnerListAdapter(stationsInTrip, getActivity());
    listView.setAdapter(adapter);
    // Asks the activity to rebuild its options menu once the selection is complete.
    getActivity().supportInvalidateOptionsMenu();
  }

  /**
   * Resets To and rebuilds the full station list without NOSELECTION, which also restores any
   * station removed for From. Callers that keep From selected must remove it again.
   */
  private void clearStationTo() {
    stationTo = Station.NOSELECTION;
    stations = new LinkedList<Station>(Arrays.asList(Station.values()));
    stations.remove(stations.indexOf(Station.NOSELECTION));
  }

  /**
   * Resets From and restores the full list but leaves stationTo as it is, so callers pair it with
   * clearStationTo when both must be cleared.
   */
  private void clearStationFrom() {
    stationFrom = Station.NOSELECTION;
    stations = new LinkedList<Station>(Arrays.asList(Station.values()));
    stations.remove(stations.indexOf(Station.NOSELECTION));
  }
}
