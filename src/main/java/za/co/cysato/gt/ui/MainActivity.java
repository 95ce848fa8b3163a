/*
 * Builds the app's start screen. onCreate reads the firstStartup preference and fills one
 * TabPagerAdapter with either the four onboarding pages or the eight main pages. Each main page
 * also gets a clickable title view in tabBar whose child index equals its adapter position. Page
 * changes recolour the tabs, retitle the screen and rebuild the options menu, and scrolling passes
 * the offset to onboarding pages. onNextClicked ends onboarding by storing the start time and
 * rebuilding the adapter, while showButton records which page owns the single toolbar action that
 * onCreateOptionsMenu draws and onOptionsItemSelected dispatches.
 */
package za.co.cysato.gt.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.cysato.gt.ui.adapter.TabPagerAdapter;
import za.co.cysato.gt.ui.fragment.FareCalculator;
import za.co.cysato.gt.ui.fragment.MapView;
import za.co.cysato.gt.ui.fragment.RoutePlannerFragment;
import za.co.cysato.gt.ui.fragment.TripsListFrame;
import za.co.cysato.gt.ui.fragments.AboutFragment;
import za.co.cysato.gt.ui.fragments.BusTrackingFragment;
import za.co.cysato.gt.ui.fragments.FareCalculatorFragment;
import za.co.cysato.gt.ui.fragments.HomeFragment;
import za.co.cysato.gt.ui.fragments.NavigationListener;
import za.co.cysato.gt.ui.fragments.OnboardingBaseFragment;
import za.co.cysato.gt.ui.fragments.OnboardingLandingFragment;
import za.co.cysato.gt.ui.fragments.OnboardingNavigationListener;
import za.co.cysato.gt.ui.fragments.OnboardingOneFragment;
import za.co.cysato.gt.ui.fragments.OnboardingThreeFragment;
import za.co.cysato.gt.ui.fragments.OnboardingTwoFragment;
import za.co.cysato.gt.ui.gps.LocationManager;
import za.co.cysato.gt.ui.listenerinterface.FareCommunicationInterface;
import za.co.cysato.gt.ui.listenerinterface.LocationDataListener;
import za.co.cysato.gt.ui.listenerinterface.MainActivityCallback;
import za.co.cysato.gt.ui.prefs.AppPreferences;
import za.co.cysato.gt.ui.service.Alarm;
import za.co.cysato.gt.ui.util.DownloadUtil;

/**
 * The launcher: a pager of the main pages with a bar of their titles below it. On the first start
 * (no firstStartup stored) the pager shows the onboarding pages instead, without the bar.
 */
public class MainActivity extends AppCompatActivity implements NavigationListener, OnboardingNavigationListener,
        MainActivityCallback {

    private ViewPager pager;
    private LinearLayout tabBar;
    /**
     * Replaced in onNextClicked, so the page listener and the other methods read this field each
     * time rather than holding the first adapter.
     */
    private TabPagerAdapter adapter;
    // The toolbar action of the older pages (MainActivityCallback): the page that claimed it, its
    // BUTTON_ID and whether it shows; it shows only while that page is the one shown.
    private Fragment buttonFragment;
    private int buttonId;
    private boolean buttonShown;
    /**
     * Kept so the location callback can reach the Guide page; it is set only in addMainPages, just
     * before feedRoutePlannerLocation runs.
     */
    private RoutePlannerFragment routePlanner;
    /**
     * Null when coarse location permission was missing or the main pages were never built;
     * onDestroy checks for that.
     */
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.pager);
        tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        AppPreferences prefs = new AppPreferences(this);
        // An empty stored value means onboarding has not finished; onNextClicked later stores the
        // finish time under this same key.
        if (prefs.getString(prefs.getFirstStartupKey()).isEmpty()) {
            addOnboardingPages();
        } else {
            addMainPages();
        }
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Called on each scroll step; only onboarding pages react, given the fraction of
                // the way toward the next page.
                Fragment page = adapter.getItem(position);
                if (page instanceof OnboardingBaseFragment) {
                    ((OnboardingBaseFragment) page).applyPageOffset(offset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                markTab(position);
                // Rebuilds the menu so onCreateOptionsMenu can drop an action whose owning page is
                // no longer shown.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Marks the starting page, since no page change has happened yet; with onboarding pages
        // tabBar has no children, so no tab and no title change.
        markTab(0);
        // Runs on every start, before and after onboarding alike, as does the alarm below.
        new DownloadUtil(this).downloadFromUrl(DownloadUtil.baseUrl() + "version.dat", "version.dat");
        new Alarm().SetAlarm(this);
    }

    /** The main pages, in tab order. */
    private void addMainPages() {
        addPage(new HomeFragment(), "Home");
        addPage(new FareCalculatorFragment(), "Fare Calculator");
        addPage(new BusTrackingFragment(), "Bus Tracking");
        addPage(new TripsListFrame(), "Trips");
        addPage(new FareCalculator(), "Fares");
        MapView map = new MapView();
        map.setArguments(new Bundle()); // no area: the stops and routes of every area
        addPage(map, "Bus map");
        routePlanner = new RoutePlannerFragment();
        addPage(routePlanner, "Guide");
        addPage(new AboutFragment(), "About");
        // Must follow the assignment of routePlanner, which the location callback dereferences.
        feedRoutePlannerLocation();
    }

    /** The device's location (when the app may use it) fills the route planner's "from". */
    private void feedRoutePlannerLocation() {
        // Without the permission the planner simply gets no location; nothing here asks the user
        // for it.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = new LocationManager(this, new LocationDataListener() {
            @Override
            public void onLocationReceived(Location fix) {
                // A fix that comes while the Guide page has no view is dropped, not kept for
                // later.
                if (routePlanner.getView() != null) {
                    // Coordinates go on as decimal text, e.g. a latitude of -26.1 becomes "-26.1".
                    routePlanner.locationReady(String.valueOf(fix.getLatitude()), String.valueOf(fix.getLongitude()));
                }
            }

            @Override
            public void onStatusChanged(String status) {
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            // Only a manager made in feedRoutePlannerLocation exists to pause here.
            locationManager.onPause();
        }
        super.onDestroy();
    }

    private void addOnboardingPages() {
        // Onboarding pages get no tabs, so the bar is hidden and stays empty until onNextClicked
        // adds the main pages.
        tabBar.setVisibility(View.GONE);
        adapter.addFragment(new OnboardingLandingFragment(), "");
        adapter.addFragment(new OnboardingOneFragment(), "");
        adapter.addFragment(new OnboardingTwoFragment(), "");
        adapter.addFragment(new OnboardingThreeFragment(), "");
    }

    @Override
    public void onNextClicked() {
        // With the four onboarding pages, Next on positions 0 to 2 moves one page on; on position
        // 3 it finishes onboarding.
        if (pager.getCurrentItem() < adapter.getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            return;
        }
        // After the last page: remember the first start and swap the onboarding pages for the main ones.
        AppPreferences prefs = new AppPreferences(this);
        prefs.putString(prefs.getFirstStartupKey(), String.valueOf(System.currentTimeMillis()));
        // The old adapter is detached before its pages are removed and the new adapter replaces
        // it.
        pager.setAdapter(null);
        // Removed, else the new adapter would find the old pages under the same pager tags.
        FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
        for (Fragment page : adapter.getFragments()) {
            removal.remove(page);
        }
        removal.commit();
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        addMainPages();
        pager.setAdapter(adapter);
        // The bar was hidden by addOnboardingPages; addMainPages has just filled it with the eight
        // tabs.
        tabBar.setVisibility(View.VISIBLE);
        markTab(0);
    }

    /** The current page handles back first (each page's handler has its own return convention). */
    @Override
    public void onBackPressed() {
        // Only these three page types take part; any other page falls through to the default back.
        Fragment page = adapter.getItem(pager.getCurrentItem());
        // HomeFragment and FareCalculatorFragment stop the default back by returning false,
        // BusTrackingFragment by returning true.
        if (page instanceof HomeFragment && !((HomeFragment) page).handleBackPressed()) return;
        if (page instanceof FareCalculatorFragment && !((FareCalculatorFragment) page).handleBackPress()) return;
        if (page instanceof BusTrackingFragment && ((BusTrackingFragment) page).handleBackPress()) return;
        super.onBackPressed();
    }

    @Override
    public void onBackClicked() {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    private void addPage(Fragment fragment, String title) {
        // Read before adding, so it equals both the new page's adapter index and its tab's child
        // index; the third page added gets 2.
        final int position = adapter.getCount();
        adapter.addFragment(fragment, title);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        // Zero width with weight 1 gives every tab an equal share of the bar.
        tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    private void markTab(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getColor(i == position ? R.color.tab_selected : R.color.tab_unselected));
        }
        // The shown page's tab names the screen: the pages beside it, made with it, name it too.
        if (position < tabBar.getChildCount()) super.setTitle(((TextView) tabBar.getChildAt(position)).getText());
    }

    @Override
    protected void onStart() {
        super.onStart(); // the pages' views are made here
        // Runs on each return to the activity, so the shown tab's title replaces any title a page
        // set while starting.
        markTab(pager.getCurrentItem());
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void showInfo(String message) {
        // The dialog's single OK button only closes it.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onFragmentShown(Fragment fragment) {
    }

    @Override
    public void showNavigation(boolean show) {
        // Lets a page hide or show the tab bar.
        tabBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void switchButton(Fragment newFragment, int fromFragmentViewId) {
        showButton(true, newFragment, fromFragmentViewId);
    }

    @Override
    public void showButton(boolean show, Fragment newFragment, int fromFragmentViewId) {
        // Compared by identity with the page the pager shows now.
        if (newFragment != adapter.getItem(pager.getCurrentItem())) {
            return; // a page off screen (e.g. the trips page's delayed claim) leaves the action alone
        }
        // All three values are replaced together, so a new claim replaces the previous owner's
        // action.
        buttonShown = show;
        buttonFragment = newFragment;
        buttonId = fromFragmentViewId;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The bus map has no action.
        if (buttonShown && buttonId != MapView.BUTTON_ID && buttonFragment == adapter.getItem(pager.getCurrentItem())) {
            // Title by the claimed id: the trips id gives "Add", the route planner id "Plan", and
            // any other id "Calculate".
            String title = buttonId == TripsListFrame.BUTTON_ID ? "Add" : buttonId == RoutePlannerFragment.BUTTON_ID ? "Plan" : "Calculate";
            // The claimed id becomes the item id, which onOptionsItemSelected checks to recognise
            // the trips action.
            menu.add(Menu.NONE, buttonId, Menu.NONE, title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The trips action is recognised by item id; the others by the owning page's type, with
        // FareCommunicationInterface checked before RoutePlannerFragment.
        if (item.getItemId() == TripsListFrame.BUTTON_ID) {
            startActivity(new Intent(this, AddTripActivity.class));
        } else if (buttonFragment instanceof FareCommunicationInterface) {
            ((FareCommunicationInterface) buttonFragment).calculate();
        } else if (buttonFragment instanceof RoutePlannerFragment) {
            ((RoutePlannerFragment) buttonFragment).getLocation();
        } else {
            // No known owner: the item goes to the default handling and its result is returned.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
