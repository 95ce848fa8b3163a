/*
 * Drives MainActivity's bus tracking page under Robolectric, with the StandInServer rule serving
 * its data. Each test sets the day of the week and who is signed in, picks a station in the grid,
 * and checks the markers and route lines on that station's map. Other test classes also use the
 * static helpers open, await and find. await keeps the main looper turning while background loads
 * run. The time zone and user a test changes are put back after it.
 */
package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import za.co.cysato.gt.ui.fragments.TrainStationMapPage;
import za.co.cysato.gt.ui.prefs.AppPreferences;
import za.co.cysato.gt.ui.widget.CurvyBackground;

/** The bus tracking page: the station grid, then the chosen station's map. */
@RunWith(RobolectricTestRunner.class)
public class BusTrackingTest {

    @Rule
    public final StandInServer server = new StandInServer();

    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by the first pick, or by a test before it picks, so a later pick reuses the same
     * activity instead of starting another.
     */
    private MainActivity activity;

    @After
    public void signOutAndRestoreTheClock() {
        // The signed-in user outlives one test, so it is cleared here to keep the next test
        // starting signed out.
        FirebaseAuth.getInstance().setCurrentUser(null);
        TimeZone.setDefault(zone);
    }

    /** Starts the app past onboarding and opens the main page with this tab title. */
    static MainActivity open(String title) {
        // Marking the first start as done makes the activity open on the main pages, not
        // onboarding.
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.putString(prefs.getFirstStartupKey(), "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.showTab(activity, title);
        return activity;
    }

    /** Lets background work and the main thread run until done holds (20 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of a 50 ms sleep for other threads plus 50 ms of main-looper time,
        // about 20 s. It stops as soon as done holds, and the final assert fails the test if done
        // never holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, or null. A view that
     * is neither a TextView nor a ViewGroup only returns null.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Moves the default time zone by whole days so that today is this day of the week. */
    private static void today(int dayOfWeek) {
        int now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK);
        // The offset is the difference in days times 86,400,000 ms. For example, a run on a Friday
        // (6) asked for Wednesday (4) moves the zone back 2 days. Whole days keep the time of day
        // as in UTC.
        TimeZone.setDefault(new SimpleTimeZone((dayOfWeek - now) * 86_400_000, "Test"));
    }

    /** Opens the page, picks the station in the grid and returns the map it shows. */
    private GoogleMap pick(String station) throws InterruptedException {
        if (activity == null) activity = open("Bus Tracking");
        View grid = activity.findViewById(R.id.station_recycler);
        await(() -> find(grid, station) != null);
        shadowOf(Looper.getMainLooper()).idle(); // what is posted before a tap (the map ready) runs first
        ((View) find(grid, station).getParent()).performClick();
        // The fragment of the page the pager shows is found by the tag built from the pager's id
        // and its current position.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
                "pager:" + R.id.pager + ":" + ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        SupportMapFragment map = (SupportMapFragment) page.getChildFragmentManager().findFragmentByTag(TrainStationMapPage.MAP_FRAGMENT_TAG);
        return map.getMap();
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void aStationShowsItsRoutesAndLiveBusesToASignedInUserAndBackReturnsToTheGrid() throws Exception {
        today(Calendar.WEDNESDAY);
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("tester"));
        GoogleMap map = pick("Hatfield");
        assertEquals("Hatfield Station", activity.getTitle().toString());
        // the station, the 3 stops of each of its routes H1 and H2, then the routes' 4 buses
        await(() -> map.getMarkers().size() == 11);
        List<String> titles = titles(map);
        assertEquals(List.of("Hatfield", "H1", "H1", "H1", "H2", "H2", "H2"), titles.subList(0, 7));
        // Bus titles start with their route and a space. Only the first bus (H1) and the last bus
        // (H2) are checked.
        assertTrue(titles.get(7).startsWith("H1 ") && titles.get(10).startsWith("H2 "));
        assertEquals(2, map.getPolylines().size());

        // The first back leaves the map for the grid and restores the page title. The second, with
        // the grid shown, finishes the activity.
        activity.onBackPressed();
        assertEquals("Bus Tracking", activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.station_recycler).isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNobodySignedInTheRoutesShowWithoutBuses() throws Exception {
        today(Calendar.WEDNESDAY);
        GoogleMap map = pick("Sandton");
        await(() -> map.getPolylines().size() == 2);
        // Polylines only show that the routes were drawn. The extra half second and idle give any
        // bus load time to land, so the marker check also proves no bus came.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Sandton", "S1", "S1", "S1", "S2", "S2", "S2"), titles(map));
    }

    @Test
    public void onAWeekendNoRoutesOrBusesAreDrawn() throws Exception {
        today(Calendar.SUNDAY);
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("tester"));
        GoogleMap map = pick("Sandton");
        await(() -> map.getCameraPosition() != null);
        // A camera position means the map is ready. The pause then lets any drawing run before the
        // check that nothing was added.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCurvyBackgroundDrawnAgainAtAnotherSizeShowsOnlyTheNewShape() {
        CurvyBackground curve = new CurvyBackground(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.fillColor, "#ff0000").build());
        // The curve is drawn first at 400 px and then at 800 px, so the second bitmap must hold
        // the larger shape and none of the smaller.
        curve.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        Bitmap larger = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        curve.draw(new Canvas(larger));
        assertEquals(Color.RED, larger.getPixel(200, 700)); // inside the first of the new shape's two humps
        assertEquals(0, Color.alpha(larger.getPixel(100, 300))); // inside the 400 px shape's first hump
    }

    @Test
    public void theTabShownAgainKeepsTwoPagesAndAStationPickedAfterBackOnTheGridStillGetsBuses() throws Exception {
        today(Calendar.WEDNESDAY);
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("tester"));
        activity = open("Bus Tracking");
        MainActivityTest.showTab(activity, "Home"); // the page's view is dropped, then made again
        MainActivityTest.showTab(activity, "Bus Tracking");
        // Exactly two pages, with none added when the view was made again.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.no_swipe_pager)).getAdapter().getCount());

        activity.onBackPressed(); // on the grid the pages are hidden and the screen is left
        GoogleMap map = pick("Hatfield");
        // The same eleven markers as in the first test, so buses still come after the rebuild and
        // one back.
        await(() -> map.getMarkers().size() == 11);
    }
}
