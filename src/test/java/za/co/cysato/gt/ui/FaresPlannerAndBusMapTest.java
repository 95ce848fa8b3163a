/*
 * Drives MainActivity's Fares, Guide and Bus map pages, and the PlannerActivity and MapActivity
 * they start, under Robolectric with the StandInServer rule serving timetables, transit data,
 * directions and geocoding. Most tests call start first, which opens the main pages. When asked,
 * start also takes the timetable download offered at start and waits for its success message; the
 * bus map and bus leg tests use those downloaded files. waitFor runs the main looper in turns with
 * short sleeps so other threads can finish, while idle only advances the looper. Toolbar actions
 * are read from a fresh menu built by onCreateOptionsMenu.
 */
package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import za.co.cysato.gt.ui.adapter.TabPagerAdapter;
import za.co.cysato.gt.ui.helper.FareCalculationHelper;
import za.co.cysato.gt.ui.helper.PublicHoliday;
import za.co.cysato.gt.ui.prefs.AppPreferences;

/**
 * The older version's fare calculator, route planner and bus map, from MainActivity (the pages
 * Fares, Bus map and Guide after About and Trips) with the timetable, transit and directions
 * stand-ins running and the device's Geocoder bound to the geocoding stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FaresPlannerAndBusMapTest {

    @Rule
    public final StandInServer server = new StandInServer();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void aFareForTwoStationsWithParkingMatchesTheFareTable() throws Exception {
        // No download here; the expected fares are read from the app's own fares.txt asset below.
        start(false);
        showPage("Fares");
        ((Spinner) main.findViewById(R.id.stationToSpinner)).setSelection(7); // Park
        ((Spinner) main.findViewById(R.id.parkingTypeSpinner)).setSelection(2); // 15min-24hr: R100 a trip without a pass
        ((CheckBox) main.findViewById(R.id.stationFromUseParking)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.stationToUseParking)).setChecked(true);
        idle(1);
        // While the fare form shows, item id 2 is the Calculate action.
        assertEquals("Calculate", toolbarActions().findItem(2).getTitle().toString());
        shadowOf(main).clickMenuItem(2);
        idle(1);

        JsonObject fares;
        // fares.txt holds one object per line colour, keyed by station, so the expected amounts
        // follow the table instead of fixed numbers.
        try (InputStreamReader in = new InputStreamReader(main.getAssets().open("fares.txt"))) {
            fares = JsonParser.parseReader(in).getAsJsonObject();
        }
        int red = fares.getAsJsonObject("hatfieldRed").get("Park").getAsInt();
        int green = fares.getAsJsonObject("hatfieldGreen").get("Park").getAsInt();
        assertEquals("R" + red, text(R.id.redFare));
        assertEquals("R" + fares.getAsJsonObject("hatfieldOrange").get("Park").getAsInt() + " (less +/- 10%)", text(R.id.yellowFare));
        assertEquals("R" + green + " (less +/- 30%)", text(R.id.greenFare));
        assertEquals("Parking cost : R200", text(R.id.parkingCost));
        // Red and green are the two ends of the range, and R100 of parking at each end adds R200
        // to both.
        assertEquals("The total amount will be between R" + (200 + green) + " and R" + (200 + red), text(R.id.fareTotal));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fareTotalLayout).getVisibility());
        assertEquals(0, toolbarActions().size()); // no second calculation while the result shows

        // Tapping the result hides it and brings the Calculate action back.
        main.findViewById(R.id.fareTotalLayout).performClick();
        idle(1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fareTotalLayout).getVisibility());
        assertEquals(1, toolbarActions().size());
        assertEquals(60, new FareCalculationHelper(main).calculateBusFare(false, 2)); // five days of R12 trips
    }

    @Test
    public void thePlannerFillsFromWithTheDevicesLocationAndPlansToAPickedAddress() {
        showGuideWithAFixBesideHatfield(true);
        AutoCompleteTextView from = main.findViewById(R.id.inputFrom);
        // The network fix beside Hatfield is turned into the From address through the device's
        // Geocoder.
        waitFor(() -> "12 Burnett St, Hatfield".equals(from.getText().toString()));

        // Picking the one suggestion fills To with its full name and adds that place to the
        // history list.
        pick(R.id.inputTo, "hotel");
        AutoCompleteTextView to = main.findViewById(R.id.inputTo);
        assertEquals("InterContinental Hotel, O.R. Tambo International Airport, Kempton Park", to.getText().toString());
        ListView history = main.findViewById(R.id.listView);
        assertEquals(1, history.getAdapter().getCount()); // the pick
        // A long press on the history entry asks whether to delete it; the positive button
        // confirms and empties the list.
        history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Delete
        idle(1);
        assertEquals(0, history.getAdapter().getCount());

        // Item id 4 is Plan, present only while both fields hold picked places, as
        // typingOverAPickedPlaceWithdrawsThePlan checks.
        assertEquals("Plan", toolbarActions().findItem(4).getTitle().toString());
        shadowOf(main).clickMenuItem(4);
        // Plan starts PlannerActivity. Its intent is replayed into a real PlannerActivity so the
        // plan screen can be read.
        Intent plan = shadowOf(main).getNextStartedActivity();
        PlannerActivity planner = Robolectric.buildActivity(PlannerActivity.class, plan).setup().get();
        TextView walkFrom = planner.findViewById(R.id.walkingFromCardInfo);
        TextView walkTo = planner.findViewById(R.id.walkingToCardInfo);
        // The walking directions arrive from another thread, so both cards are awaited before
        // being read.
        waitFor(() -> walkFrom.getText().length() > 0 && walkTo.getText().length() > 0);
        // The directions stand-in's walks, their ends named by the nearest place of the list
        assertEquals("Distance 170 m\nDuration 2 mins\n\nWalking Destination Hatfield Station, Cnr Grosvenor and Arcadia St, Hatfield",
                walkFrom.getText().toString());
        assertEquals("Distance 225 m\nDuration 3 mins\n\nWalking Destination InterContinental Hotel, O.R. Tambo International Airport,"
                + " Kempton Park", walkTo.getText().toString());
        assertEquals("Directions to Station", text(planner, R.id.fromBusTitle));
        // With the start a 170 m walk from Hatfield Station, the From bus card stays hidden.
        assertEquals(View.GONE, planner.findViewById(R.id.busFromLayoutCard).getVisibility());
        assertEquals("Get on to the next train at Hatfield station then switch trains at Marlboro, to the airport line,"
                + " and get off at ORTambo station", text(planner, R.id.trainFromCard));
        assertEquals("Train cost R130", text(planner, R.id.trainFare)); // fares.txt: hatfieldGreen ORTambo
        assertEquals("Estimated Cost R130", text(planner, R.id.totalCost));

        planner.findViewById(R.id.goToFromBusMap).performClick();
        Intent map = shadowOf(planner).getNextStartedActivity();
        // The bus map button asks MapActivity for Hatfield, the From station's area, through the
        // area extra.
        assertEquals(MapActivity.class.getName() + " Hatfield", map.getComponent().getClassName() + " " + map.getStringExtra("area"));
        planner.findViewById(R.id.mapImageTo).performClick();
        // The To map image opens a Google Maps link with the planner's two points as saddr and
        // daddr.
        assertEquals("http://maps.google.com/maps?saddr=-26.132933,28.231567&daddr=-26.1345,28.233",
                shadowOf(planner).getNextStartedActivity().getDataString());
    }

    @Test
    public void busLegsOnWeekdaysWalksAtWeekendsAndNoPlanFarFromTheTrains() {
        start(true);
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is restored in finally, so the moved day does not reach the Cape
        // Town plan or later tests.
        try {
            // From beside Hatfield's stop H1 3 to beside Park's stop PK1 3, both over a kilometre from the station.
            setDay(Calendar.WEDNESDAY);
            PlannerActivity weekday = plan(-25.7560, 28.2490, -26.2040, 28.0520);
            assertEquals("Get onto bus route H1 - Church St at stop number 3", text(weekday, R.id.busFromCard));
            assertEquals("Get on bus route PK1 and get off at stop number 3 at - Church St", text(weekday, R.id.busToCard));
            assertEquals("Estimated Cost between R74 and R94", text(weekday, R.id.totalCost)); // 62 and 82, and R6 for each bus
            TextView walkTo = weekday.findViewById(R.id.walkingToCardInfo);
            waitFor(() -> walkTo.getText().length() > 0); // the directions come as UTF-8
            assertTrue(walkTo.getText().toString().endsWith("Walking Destination Café Sophia, Jeppe St, Marshalltown"));

            setDay(Calendar.SATURDAY);
            PlannerActivity saturday = plan(-25.7560, 28.2490, -26.2040, 28.0520);
            assertEquals(View.GONE, saturday.findViewById(R.id.busFromLayoutCard).getVisibility());
            assertEquals(View.GONE, saturday.findViewById(R.id.busToLayoutCard).getVisibility());
            // On a Saturday neither bus card shows, and the cost falls back to the train range
            // without the two R6 buses.
            assertEquals("Estimated Cost between R62 and R82", text(saturday, R.id.totalCost));
        } finally {
            TimeZone.setDefault(zone);
        }
        PlannerActivity capeTown = plan(-33.92, 18.42, -25.7560, 28.2490);
        // A start in Cape Town gets no Gautrain route: the planner shows a toast and finishes at
        // once.
        assertTrue(capeTown.isFinishing());
        assertEquals("A Gautrain route cannot be calculated for this trip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBusMapOfAnAreaShowsItsStopsRoutesAndLiveBusesAndThePageEveryArea() {
        start(true);
        // locs BusTracking with an area shows only that area's stops, route and buses.
        Intent intent = new Intent(main, MapActivity.class).putExtra("locs", "BusTracking").putExtra("area", "Hatfield");
        ActivityController<MapActivity> activity = Robolectric.buildActivity(MapActivity.class, intent).setup();
        GoogleMap map = ((SupportMapFragment) activity.get().getSupportFragmentManager().findFragmentByTag("map")).getMap();
        waitFor(() -> map.getMarkers().size() > 3);
        activity.pause(); // stops the 10 s polling
        List<String> titles = map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
        // stops_Hatfield.json, then the stand-in's buses of Hatfield's routes H1 and H2, two each
        assertEquals(Arrays.asList("H1 1 - Station Rd", "H1 2 - Main Rd", "H1 3 - Church St"), titles.subList(0, 3));
        // The order of the buses is not checked, so only their sorted two-letter route prefixes
        // are compared.
        assertEquals(Arrays.asList("H1", "H1", "H2", "H2"), titles.subList(3, titles.size()).stream().map(t -> t.substring(0, 2)).sorted().collect(Collectors.toList()));
        // coords_Hatfield.json: one route of five points, back to the station
        assertEquals(1, map.getPolylines().size());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(5, route.size());
        assertEquals(-25.74765, route.get(4).latitude, 1e-9);

        // The Bus map page: the stops of every area that has any, every route of the file "all"
        // and, after its poll, the stand-in's buses of every area's routes, two each
        showPage("Bus map");
        ViewPager pager = main.findViewById(R.id.pager);
        // The page's map fragment is taken from the adapter at the pager's current position.
        GoogleMap all = ((SupportMapFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getMap();
        waitFor(() -> all.getMarkers().size() > 24);
        // 24 stop markers, then 22 buses: two for each of the 11 routes listed next.
        assertEquals(24 + 22, all.getMarkers().size());
        assertEquals(Arrays.asList("C1", "H1", "H2", "J1", "LPS1", "M1", "P1", "RB1", "RF1", "S1", "S2"), all.getMarkers().subList(24, 46)
                .stream().map(m -> m.getTitle().split(" ")[0]).distinct().sorted().collect(Collectors.toList()));
        assertEquals(8, all.getPolylines().size());
    }

    private void start(boolean download) {
        // Mounted external storage gives the download a place to save its files.
        if (download) ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Marking the first start as done skips onboarding.
        prefs.putString(prefs.getFirstStartupKey(), "1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(2); // the trips page claims the toolbar action a second after it is made
        if (download) {
            // Takes the download offered at start and waits until the success alert replaces the
            // offer.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> "Your update was successful!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        }
    }

    private void showPage(String title) {
        MainActivityTest.showTab(main, title);
        idle(1);
    }

    private String text(int id) {
        return text(main, id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PlannerActivity plan(double fromLat, double fromLng, double toLat, double toLng) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlannerActivity.class).putExtra("fromLocationLat", fromLat)
                .putExtra("fromLocationLng", fromLng).putExtra("toLocationLat", toLat).putExtra("toLocationLng", toLng);
        // Starts PlannerActivity directly from the two points given as extras and returns it after
        // setup.
        return Robolectric.buildActivity(PlannerActivity.class, intent).setup().get();
    }

    /** Moves the device's clock, through its time zone, to the coming given day of the week that is no public holiday. */
    private static void setDay(int dayOfWeek) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = day.getTimeInMillis();
        day.set(Calendar.HOUR_OF_DAY, 12);
        // Starts at noon UTC today and steps one day at a time until the weekday matches and
        // PublicHoliday.isHoliday is false. Today itself counts if it fits.
        while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek || PublicHoliday.isHoliday(day)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The offset is target noon minus now, so the default-zone clock then reads noon of that
        // day. For example, a run on a Monday at 15:00 UTC asked for Wednesday gets 2 days less 3
        // hours.
        TimeZone.setDefault(new SimpleTimeZone((int) (day.getTimeInMillis() - now), "planner"));
    }

    private Menu toolbarActions() {
        Menu menu = new RoboMenu(main);
        // A fresh RoboMenu filled by onCreateOptionsMenu shows which toolbar actions the activity
        // offers at this moment.
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void idle(int seconds) {
        // Advances only the main looper's clock, running what falls due in that time; other
        // threads get no extra wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds (downloads and lookups run on other threads). */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds of 100 ms of looper time and a 50 ms sleep, about 10 s of wall time.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void parkingDaysPastAnIntAreRefusedWithAnAlert() {
        start(false);
        showPage("Fares");
        ((Spinner) main.findViewById(R.id.parkingTypeSpinner)).setSelection(12); // More than 10 days
        ((CheckBox) main.findViewById(R.id.stationFromUseParking)).setChecked(true);
        idle(1);
        ((EditText) main.findViewById(R.id.daysParking)).setText("99999999999");
        shadowOf(main).clickMenuItem(2);
        idle(1);
        assertEquals("Please enter a valid number of days", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void typingOverAPickedPlaceWithdrawsThePlan() {
        start(false);
        showPage("Guide");
        pick(R.id.inputFrom, "hotel");
        pick(R.id.inputTo, "Sophia");
        assertEquals("Plan", toolbarActions().findItem(4).getTitle().toString());
        ((AutoCompleteTextView) main.findViewById(R.id.inputFrom)).setText("Hatfield");
        assertNull(toolbarActions().findItem(4));
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void theGuideOutlivesAGeocoderThatAnswersNull() {
        // There is no download here, and NoGeocoder makes both the address and the name lookups
        // answer null.
        showGuideWithAFixBesideHatfield(false);
        idle(1);
        AutoCompleteTextView to = main.findViewById(R.id.inputTo);
        to.requestFocus();
        to.setText("hotel");
        waitFor(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE); // both lookups answered
        // From stays empty because the reverse lookup of the fix found nothing, and the activity
        // is still there to be read.
        assertEquals("", ((TextView) main.findViewById(R.id.inputFrom)).getText().toString());
    }

    /** A device without a geocoding service: Geocoder answers null. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        /**
         * Both lookups return null instead of a list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            return null;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return null;
        }
    }

    @Test
    public void theBusMapOfEveryAreaSkipsAMissingFileAndPollsAgainAfterAPause() {
        start(true);
        // Centurion's stop file is removed after the download, so the every-area map must skip it
        // and still draw the rest.
        new File(Environment.getExternalStorageDirectory(), "Gautrain/downloads/times/stops_Centurion.json").delete();
        // locs ALL shows the stops of every area, while the area extra still picks whose buses are
        // polled, here Hatfield's.
        Intent intent = new Intent(main, MapActivity.class).putExtra("locs", "ALL").putExtra("area", "Hatfield");
        ActivityController<MapActivity> activity = Robolectric.buildActivity(MapActivity.class, intent).setup();
        GoogleMap map = ((SupportMapFragment) activity.get().getSupportFragmentManager().findFragmentByTag("map")).getMap();
        waitFor(() -> map.getMarkers().size() == 21 + 4); // the stops of every area but Centurion, then Hatfield's buses
        activity.pause();
        // A copy of the markers while paused. After resume the poll runs again, and at least one
        // marker must differ from this copy.
        List<Marker> paused = new ArrayList<>(map.getMarkers());
        activity.resume();
        waitFor(() -> !paused.containsAll(map.getMarkers())); // the next poll's buses
        activity.pause();
    }

    /** The Guide page, with the device's network fix beside 12 Burnett St, Hatfield. */
    private void showGuideWithAFixBesideHatfield(boolean download) {
        // Coarse location is granted before the activity starts, so the Guide can ask for network
        // fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        start(download);
        showPage("Guide");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-25.7491);
        fix.setLongitude(28.2371);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed to the network provider, the one the Guide listens to.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private void pick(int field, String search) {
        AutoCompleteTextView view = main.findViewById(field);
        view.requestFocus();
        view.setText(search);
        // Waits for exactly one suggestion, then selects and completes it as a tap on the dropdown
        // would. The idle afterwards lets the pick settle.
        waitFor(() -> view.getAdapter().getCount() == 1);
        view.setListSelection(0);
        view.performCompletion();
        idle(1);
    }
}
