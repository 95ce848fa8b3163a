/*
 * Shows a list of bus areas and saves a bus trip as soon as one is tapped. onCreateView picks a
 * dark or light layout from the stored isBlackTheme preference. onActivityCreated then wires that
 * view: it builds the area list without the NOSELECTION entry and fills the ListView with it. A
 * tap builds an Item for the area, hands it to DataManager.insertTrip, sends an analytics screen
 * view and closes the host activity. The host must implement AddActivityCallback to get title and
 * button updates; otherwise callback stays null and setUserVisibleHint skips its updates.
 */
package za.co.cysato.gt.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import za.co.cysato.gt.ui.BaseApplication;
import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.adapter.BusListAdapter;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.helper.BusCalculator.Area;
import za.co.cysato.gt.ui.listenerinterface.AddActivityActions;
import za.co.cysato.gt.ui.listenerinterface.AddActivityCallback;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.manager.DataManager;

public class AddBusTripFragment extends Fragment implements AddActivityActions {
  public static final int TO = 1;
  private static final String TAG = AddBusTripFragment.class.getSimpleName();
  private DataManager dm;
  private LinearLayout messageLayout;
  private ListView listView;
  private View rootView;
  private AddActivityCallback callback;
  /**
   * Area last tapped. It is NOSELECTION until a row is clicked, and populateItemsBus attaches the
   * adapter only while it holds that value.
   */
  private Area selectedArea;
  private List<Area> areas;
  private List<Station> stations;
  /**
   * Holds the last setUserVisibleHint value, so the back handler acts only for the page that is on
   * screen.
   */
  private boolean visible = false;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only the exact string "true" selects the dark layout; a missing or other value falls back to
    // the light one, and calling equals on the literal cannot throw on null.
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
    // If the host is not an AddActivityCallback, the cast failure is swallowed, callback stays
    // null and no title is set.
    try {
      callback = (AddActivityCallback) activity;
      callback.setTitle("Select a Station");
    } catch (ClassCastException e) {

    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while this page is hidden, so a page that is not shown never closes the
    // activity.
    if (visible) {
      getActivity().finish();
      getActivity().overridePendingTransition(R.anim.fadein, R.anim.shrink_to_middle_right);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    visible = isVisibleToUser;
    // setUserVisibleHint can arrive before onAttach, hence the null check. A visible bus page
    // hides the host's button because the trip is saved on tap rather than through onSubmit.
    if (isVisibleToUser && callback != null) {
      callback.showButton(false);
      callback.setFragment(this);
    }
  }

  @Override
  public void onSubmit() {

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initialize looks views up in rootView, so it must run after onCreateView has inflated it.
    initialize();
  }

  private void initialize() {
    dm = new DataManager(getActivity(), null);
    messageLayout = (LinearLayout) rootView.findViewById(R.id.messageLayout);
    listView = (ListView) rootView.findViewById(R.id.tripList);
    listView.setDivider(null);
    // The enum values are copied into a mutable list so the NOSELECTION placeholder can be removed
    // before display.
    areas = new LinkedList<Area>(Arrays.asList(Area.values()));
    areas.remove(Area.NOSELECTION);
    stations = new LinkedList<Station>(Arrays.asList(Station.values()));
    stations.remove(stations.indexOf(Station.NOSELECTION));
    initializeBus();
  }

  private void initializeBus() {
    selectedArea = Area.NOSELECTION;
    messageLayout.setVisibility(View.INVISIBLE);
    populateItemsBus();
  }

  private void populateItemsBus() {
    messageLayout.setVisibility(View.GONE);
    // Bottom padding equals the tab_menu_height dimension, truncated to whole pixels.
    listView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.tab_menu_height));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> adapterView, final View v, final int pos, long id) {
        selectedArea = (Area) adapterView.getItemAtPosition(pos);
        Item item = new Item();
        // The ID joins the area name and the current time in milliseconds. Picking the same area
        // twice therefore yields two different IDs unless both taps fall in the same millisecond.
        item.setItemID(selectedArea.getAreaName() + "." + System.currentTimeMillis());
        item.setFromID(selectedArea.getAreaName());
        item.setFromData2(selectedArea.getAreaName());
        item.setFromData1(selectedArea.getAreaName());
        item.setItemType(Item.ItemType.BUS);
        dm.insertTrip(item);
        Tracker tracker = ((BaseApplication) getActivity().getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("AddBusTrip");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        getActivity().finish();
      }
    });

    // On the only path shown, initializeBus has just reset selectedArea, so the area adapter is
    // always attached here.
    if (selectedArea == Area.NOSELECTION) {
      ListAdapter adapter = new BusListAdapter(areas, getActivity());
      listView.setAdapter(adapter);
    }
    listView.setVisibility(View.VISIBLE);
  }
}
