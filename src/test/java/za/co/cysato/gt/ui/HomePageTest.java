/*
 * Drives MainActivity's Home page under Robolectric: each test builds the activity past onboarding
 * with location permissions granted. Most tests then feed a simulated GPS fix near Sandton and run
 * the main looper in waitFor until the bottom sheet's cards appear, reading each card back as one
 * "|"-joined string through cardTexts and collectTexts. The departure tests first pin the local
 * clock to a coming Wednesday by replacing the default time zone, which restoreClock puts back
 * after each test. Other tests cover the location-off dialog, saving state while Home's view is
 * dropped, and the offline sheet along with the lifetime of its location listener.
 */
package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import za.co.cysato.gt.ui.adapter.TabPagerAdapter;
import za.co.cysato.gt.ui.location.LocationTracker;
import za.co.cysato.gt.ui.prefs.AppPreferences;

/** The Home page (MainActivity's first page) and the station timetable its cards open. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Read when JUnit builds the test instance, which it does once per test and before any test
     * changes the default zone, so restoreClock has the real zone to put back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreClock() {
        // startHomeNearSandtonOnAWednesdayAt replaces the JVM-wide default zone; without this the
        // shifted clock would carry into later tests run in the same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeShowsTheNextTrainOfEachRouteAtTheNearestStationAndTheNearestBusStop() {
        // Local time reads 08:00 on a Wednesday, a weekday, so the expected departure times below
        // do not depend on when the test runs.
        MainActivity activity = startHomeNearSandtonOnAWednesdayAt(8, 0);

        List<String> cards = cardTexts(activity);
        // Sandton is on all four routes; the data's trains pass it 35, 7, 14 and 0 minutes after
        // leaving the first station of their route.
        assertCard(cards, "Sandton Station\\|To Park\\|Next departure - 08:05\\|[45] mins");
        // Classes such as [45] and 1[12] accept either count because the clock has moved past
        // 08:00:00 by the time the countdown is worked out, so it may read one minute less: 09:12
        // is 1 h 12 mins after 08:00, or 1 h 11 a moment later.
        assertCard(cards, "Sandton Station\\|To Hatfield\\|Next departure - 09:12\\|1 h 1[12] mins");
        assertCard(cards, "Sandton Station\\|To Sandton\\|Next departure - 08:54\\|5[34] mins");
        assertCard(cards, "Sandton Station\\|To O.R. Tambo\\|Next departure - 08:15\\|1[45] mins");
        // The bus-stop card has more text after this prefix, which the trailing .* allows; the Ad
        // card must consist of that one text alone.
        assertCard(cards, "S1 Sandton City\\|Closest bus stop from your location.*");
        assertCard(cards, "Ad");

        // The map: centred on the device, with the station and stop markers, a line to the
        // station and one to the stop; the nearest-station button moves to the station.
        GoogleMap map = ((SupportMapFragment) ((TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager))
                .getAdapter()).getItem(0).getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
        // Before the button is used, the camera targets the fed fix at latitude -26.1050 and not
        // the station.
        assertEquals(-26.1050, map.getCameraPosition().target.latitude, 1e-9);
        List<String> markers = new ArrayList<>();
        map.getMarkers().forEach(m -> markers.add(m.getTitle()));
        assertTrue(markers.toString(), markers.contains("Park Station") && markers.contains("S2"));
        List<Double> lineEnds = new ArrayList<>();
        // Only the last point of each polyline is kept, and only its longitude, which is enough to
        // tell the station line's end from the stop line's.
        map.getPolylines().forEach(l -> lineEnds.add(l.getPoints().get(l.getPoints().size() - 1).longitude));
        assertTrue(lineEnds.toString(), lineEnds.contains(28.0575) && lineEnds.contains(28.0520));
        activity.findViewById(R.id.show_nearest_station).performClick();
        // -26.1078 differs from the fix's -26.1050, so this shows the camera actually moved to the
        // station.
        assertEquals(-26.1078, map.getCameraPosition().target.latitude, 1e-9);

        activity.findViewById(R.id.station_button).performClick();
        // Robolectric records the started intent instead of launching it, so only its target class
        // can be checked here.
        assertEquals(ScheduleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.suggestion_info_button).performClick();
        assertEquals(activity.getString(R.string.bottomsheet_info),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        LocationTracker tracker = ((GtBuddyApplication) activity.getApplication()).getLocationTracker();
        tracker.stop(); // its last fix stays its answer
        assertEquals(-26.1050, tracker.getLocation().getLatitude(), 1e-9);
    }

    /**
     * String.matches must match the whole card text, so callers escape the literal | separators as
     * \\|; on failure the message lists every card.
     */
    private static void assertCard(List<String> cards, String regex) {
        assertTrue(regex + " not in " + cards, cards.stream().anyMatch(c -> c.matches(regex)));
    }

    @Test
    public void aDepartureCardOpensThatStationsTimetableOnItsRoute() {
        MainActivity activity = startHomeNearSandtonOnAWednesdayAt(8, 0);
        // card matches a prefix of the joined text, so this takes the first Sandton Station card
        // whose route is To Park.
        card(activity, "Sandton Station|To Park").performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is replayed into SingleScheduleActivity by hand, because Robolectric
        // does not start the next activity itself.
        SingleScheduleActivity schedule = Robolectric.buildActivity(SingleScheduleActivity.class, intent).setup().get();
        // The recycler's first child is taken as the row list; returning null while it has no
        // children keeps waitFor running the looper until the timetable has loaded.
        ViewGroup rows = waitFor(() -> {
            ViewGroup list = (ViewGroup) ((ViewGroup) schedule.findViewById(R.id.single_schedule_recycler)).getChildAt(0);
            return list.getChildCount() > 0 ? list : null;
        });
        assertEquals("Sandton Station - To Park", schedule.getTitle().toString());
        assertEquals(10, rows.getChildCount()); // the ten weekday trains of route 1
        // With the clock at 08:00, the 06:05 train is two hours back, hence "hrs ago"; row 2 at
        // 08:05 is five minutes ahead, hence "mins to go".
        assertEquals("06:05", text(rows.getChildAt(0), R.id.from_time));
        assertEquals("8", text(rows.getChildAt(0), R.id.from_cars));
        assertEquals("hrs ago", text(rows.getChildAt(0), R.id.time_to_departure_description));
        assertEquals("08:05", text(rows.getChildAt(2), R.id.from_time));
        assertEquals("mins to go", text(rows.getChildAt(2), R.id.time_to_departure_description));
    }

    @Test
    public void withLocationOffTheDialogLeadsToTheSettingsAndItsCancelToAnEnableCard() {
        Context app = RuntimeEnvironment.getApplication();
        // Location mode is switched off before the activity starts, which is what brings up the
        // "Location services disabled" dialog looked for below.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        MainActivity activity = startMain();

        // The dialog is picked by its title from all dialogs shown so far rather than taken as the
        // latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> "Location services disabled".equals(shadowOf(d).getTitle().toString())).findFirst().get();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that any work the click posted has run before the recorded
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Cancelling the dialog, rather than pressing its positive button, is what leads to the
        // enable card; waitFor polls until the sheet holds an enable_button.
        dialog.cancel();
        View enable = waitFor(() -> activity.findViewById(R.id.enable_button));
        assertTrue(enable.isShown());
        enable.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The card came in an expanded sheet: back collapses it first, then leaves.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheHomePageOffScreenTheActivityStillSavesItsState() {
        // setup takes the activity from creation through to visible, so the pager and its pages
        // exist before the page is switched.
        ActivityController<MainActivity> controller = mainPages().setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2); // Home's view is dropped
        shadowOf(Looper.getMainLooper()).idle();
        // The test has no assertion: it passes when saving instance state with Home's view gone
        // throws nothing.
        controller.pause().stop().saveInstanceState(new Bundle());
    }

    @Test
    public void withoutStationsTheSheetSaysSoAndTheLocationListenerGoesWithTheView() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the device looks offline to ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = mainPages().setup(); // offline: no stations or routes
        MainActivity activity = controller.get();
        // Read once here and checked after Home's view has been rebuilt and again after the
        // activity is destroyed.
        List<?> listeners = ((GtBuddyApplication) activity.getApplication()).getListeners();
        feedAFixNearSandton(activity);
        String noData = activity.getString(R.string.home_no_data);
        // waitFor needs a non-null result, so false becomes null and polling goes on until some
        // card's whole text is the home_no_data string.
        waitFor(() -> cardTexts(activity).contains(noData) ? true : null);

        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2); // Home's view is dropped, then made again
        pager.setCurrentItem(0);
        // After Home's view is dropped and made again, one listener remains rather than one for
        // each view created.
        assertEquals(1, listeners.size());
        // Destroying the activity has to leave no listener registered with the application.
        controller.pause().stop().destroy();
        assertTrue(listeners.isEmpty());
    }

    /**
     * Shifts the default time zone so that local now reads the given hour and minute on the next
     * Wednesday, starts the main pages, feeds a fix near Sandton, and returns once the bus-stop
     * card shows, which signals that the sheet has loaded.
     */
    private MainActivity startHomeNearSandtonOnAWednesdayAt(int hour, int minute) {
        // The local clock follows the default time zone: one whose offset puts now at that time.
        long now = System.currentTimeMillis();
        // Treats now as UTC wall time, moves it to the next Wednesday, which is strictly after
        // today under TemporalAdjusters.next, and sets the wanted hour and minute with zero
        // seconds.
        LocalDateTime wanted = LocalDateTime.ofEpochSecond(now / 1000, 0, ZoneOffset.UTC)
                .with(TemporalAdjusters.next(DayOfWeek.WEDNESDAY)).withHour(hour).withMinute(minute).withSecond(0);
        // The offset is wanted minus now in milliseconds, so now plus the offset reads as the
        // wanted local time; for example, at Monday 10:00 UTC with 08:00 wanted, the offset is 46
        // hours. The gap stays under eight days (about 6.9e8 ms), which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.toEpochSecond(ZoneOffset.UTC) * 1000 - now), "GMT"));
        MainActivity activity = startMain();
        feedAFixNearSandton(activity);
        waitFor(() -> cardTexts(activity).stream().anyMatch(c -> c.contains("Closest bus stop")) ? true : null);
        return activity;
    }

    /**
     * Hands the shadow LocationManager a GPS fix at -26.1050, 28.0560, stamped with the current
     * time, as if the device had reported it.
     */
    private static void feedAFixNearSandton(MainActivity activity) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-26.1050);
        here.setLongitude(28.0560);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * Grants both location permissions and marks first startup as done before building, so
     * MainActivity opens on the main pages; the controller is returned without any lifecycle step
     * so callers choose how far to drive it.
     */
    private static ActivityController<MainActivity> mainPages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.putString(prefs.getFirstStartupKey(), "1"); // past the onboarding pages
        return Robolectric.buildActivity(MainActivity.class);
    }

    private static MainActivity startMain() {
        MainActivity activity = mainPages().setup().get();
        // Runs the work posted during startup so the first page is ready before the caller looks
        // at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Each card in the sheet as its texts joined with "|". */
    private static List<String> cardTexts(MainActivity activity) {
        List<String> cards = new ArrayList<>();
        ViewGroup sheet = activity.findViewById(R.id.dynamic_views);
        // Each direct child of dynamic_views is one card; its texts are gathered depth-first, so
        // the join follows the layout's view order.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(sheet.getChildAt(i), texts);
            cards.add(String.join("|", texts));
        }
        return cards;
    }

    private static View card(MainActivity activity, String prefix) {
        ViewGroup sheet = activity.findViewById(R.id.dynamic_views);
        List<String> cards = cardTexts(activity);
        for (int i = 0; i < cards.size(); i++) {
            // The indexes line up because cardTexts walks the same children in the same order.
            if (cards.get(i).startsWith(prefix)) return sheet.getChildAt(i);
        }
        throw new AssertionError(prefix + " not in " + cards);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Empty TextViews are skipped so they leave no empty field between separators, and
        // newlines become spaces so each card stays one line for the regexes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' ').trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The page loads on background threads: runs the main looper until the value is there. */
    private static <T> T waitFor(Supplier<T> value) {
        // At most 200 rounds, each advancing the looper's clock 500 ms and then sleeping 50 ms of
        // real time for the background threads, so the wait gives up after roughly 10 s of
        // sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            T result = value.get();
            if (result != null) return result;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
