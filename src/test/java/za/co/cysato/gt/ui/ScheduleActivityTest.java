/*
 * Tests the Schedules screen under Robolectric on a small 320dp screen. Before each test the clock
 * is pinned to 10:00 through TripsTest.setClock, ScheduleActivity is opened, and the test waits
 * until the from-station spinner has been filled by a background load. search sets the three
 * spinners, taps search and waits until the progress view is gone; history and historyRows read
 * the saved searches shown after going back. The tests cover the result list and its scroll to the
 * next trip, the history's duplicate and size rules, rerunning and deleting history rows, flipping
 * the stations, recreation, and ScheduleAdapter rebinding a row.
 */
package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import kotlin.Unit;

import za.co.cysato.gt.ui.adapter.ScheduleAdapter;
import za.co.cysato.gt.ui.data.ScheduleEntry;
import za.co.cysato.gt.ui.util.CalendarKt;

/** The Schedules screen against the transit stand-in's data (stations: 0 Hatfield, 1 Pretoria, ... 5 Sandton). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp") // three trips fit, so the next one needs the list scrolled to it
public class ScheduleActivityTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Static, so it is read when the class loads, before any setClock call has changed the default
     * zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private ActivityController<ScheduleActivity> controller;
    private ScheduleActivity activity;
    /**
     * The day type of the pinned clock; 1 selects the weekday list, and the value doubles as the
     * weekday_weekend spinner position.
     */
    private int today;

    @Before
    public void openScreen() throws InterruptedException {
        TripsTest.setClock(10, 0); // a weekday morning, so a next trip is ahead
        today = CalendarKt.getDayType(Calendar.getInstance());
        controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        activity = controller.get();
        // The station list loads off the main thread, and searches need it filled first.
        waitFor(() -> spinner(R.id.from_station).getCount() > 0);
        idle();
    }

    @After
    public void restoreTheClock() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void searchShowsTheTripsWithTheNextInViewAndSavesTheSearchWithItsCountdown() throws InterruptedException {
        // Pretoria (1) to Sandton (5) on today's day type, so the list holds trips on both sides
        // of the pinned 10:00.
        search(1, 5, today);

        assertFalse(activity.isFinishing()); // started with no widget id, a search sets up no widget
        assertEquals("Pretoria to Sandton", activity.getTitle().toString());
        RecyclerView recycler = activity.findViewById(R.id.schedule_recycler);
        assertTrue(recycler.isShown());
        ViewGroup rows = (ViewGroup) recycler.getChildAt(0);
        // the stand-in's trains leave Pretoria 7 minutes after Hatfield: 10 on weekdays from 05:30, 6 at weekends from 06:00
        assertEquals(today == 1 ? 10 : 6, rows.getChildCount());
        // First trip: 05:30 + 7 = 05:37 on weekdays, and 06:00 + 7 = 06:07 at weekends.
        assertEquals(today == 1 ? "05:37" : "06:07", text(rows.getChildAt(0), R.id.from_time));
        // Formatted in the default zone that setClock set, so it reads the pinned time of about
        // 10:00.
        String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        int next = 0;
        while (next < rows.getChildCount() && text(rows.getChildAt(next), R.id.from_time).compareTo(now) < 0) next++;
        // next is the first row that is not earlier than now, since HH:mm strings compare in time
        // order; it must be neither row 0 nor past the end, so trips exist both before and after
        // now.
        assertTrue(next > 0 && next < rows.getChildCount());
        View row = rows.getChildAt(next);
        // The next trip's row lies wholly inside the recycler's visible part, which on this small
        // screen holds only if the list was scrolled to it.
        assertTrue(row.getTop() >= recycler.getScrollY());
        assertTrue(row.getBottom() <= recycler.getScrollY() + recycler.getHeight());

        // Back from the results goes to the search page, pager item 0, rather than leaving the
        // activity.
        activity.onBackPressed();
        assertEquals("Schedules", activity.getTitle().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.no_swipe_pager)).getCurrentItem());
        // Day 1 reads as weekdays and day 0 as weekend, matching the spinner positions.
        assertEquals(Arrays.asList("Pretoria to Sandton - " + (today == 1 ? "weekdays" : "weekend")), history());
        View countdown = historyRows().getChildAt(0).findViewById(R.id.time);
        // waitFor runs the looper until the history row's countdown view shows.
        waitFor(countdown::isShown);
        assertTrue(((TextView) countdown).getText().toString().startsWith("Next departure - "));

        // A second back, from the search page, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyKeepsOneRowPerSearchAndAtMostFour() throws InterruptedException {
        // The same search made twice has to leave one history row.
        search(1, 5, 1);
        activity.onBackPressed();
        search(1, 5, 1);
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Pretoria to Sandton - weekdays"), history());

        // Four more distinct searches push the Pretoria to Sandton row out; the four newest
        // remain, listed oldest first.
        search(0, 2, 0);
        search(2, 3, 1);
        search(3, 4, 0);
        search(4, 6, 1);
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Hatfield to Centurion - weekend", "Centurion to Midrand - weekdays",
                "Midrand to Marlboro - weekend", "Marlboro to Rosebank - weekdays"), history());
    }

    @Test
    public void historyRowsSearchAgainAndDeleteAndFlipSwapsTheStations() throws InterruptedException {
        // Spinner positions are station indices: 1 is Pretoria and 5 is Sandton.
        spinner(R.id.from_station).setSelection(1);
        spinner(R.id.to_station).setSelection(5);
        // Flip swaps the two selections, so 1 and 5 become 5 and 1.
        activity.findViewById(R.id.flip_image).performClick();
        assertEquals(5, spinner(R.id.from_station).getSelectedItemPosition());
        assertEquals(1, spinner(R.id.to_station).getSelectedItemPosition());

        // Day 0 is weekend; this search becomes the only history row.
        search(5, 1, 0);
        activity.onBackPressed();
        idle();
        // Tapping a history row reruns its search and shows the results page, pager item 1.
        historyRows().getChildAt(0).performClick();
        assertEquals("Sandton to Pretoria", activity.getTitle().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.no_swipe_pager)).getCurrentItem());

        activity.onBackPressed();
        // Deleting the only row empties the list and also hides the history title.
        historyRows().getChildAt(0).findViewById(R.id.delete_image).performClick();
        idle();
        assertEquals(0, historyRows().getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.history_title).getVisibility());
    }

    @Test
    public void aRecreatedScreenReopensTheSavedSearch() throws InterruptedException {
        search(1, 5, 1);
        // recreate destroys the activity and rebuilds it from saved state; the field is reassigned
        // so later lookups use the new instance.
        activity = controller.recreate().get();
        assertEquals("Pretoria to Sandton", activity.getTitle().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.no_swipe_pager)).getCurrentItem());
    }

    /**
     * Selects from, to and day by spinner position, where from and to are station indices and day
     * is 0 for weekend or 1 for weekdays, then taps search and returns once the progress view is
     * gone and the animations have run.
     */
    private void search(int from, int to, int day) throws InterruptedException {
        spinner(R.id.from_station).setSelection(from);
        spinner(R.id.to_station).setSelection(to);
        spinner(R.id.weekday_weekend).setSelection(day);
        activity.findViewById(R.id.search_button).performClick();
        View progress = activity.findViewById(R.id.search_result_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        idle();
    }

    /**
     * Also asserts that each row is shown and that the history title shows exactly when there is
     * at least one row.
     */
    private List<String> history() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < historyRows().getChildCount(); i++) {
            assertTrue(historyRows().getChildAt(i).isShown());
            texts.add(text(historyRows().getChildAt(i), R.id.title_text));
        }
        assertEquals(!texts.isEmpty(), activity.findViewById(R.id.history_title).isShown());
        return texts;
    }

    private ViewGroup historyRows() {
        return activity.findViewById(R.id.history_layout);
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the animations run out. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Loads run on background threads and post their results to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, each sleeping 50 ms for the loader thread and then advancing the
        // looper 100 ms so its posted result runs; fails if the condition is still false after
        // about 5 s of sleeping.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aRowBoundWithTheCountdownOffShowsItWhenBoundAgainWithItOn() {
        // The adapter is driven by hand with a listener that does nothing, outside any
        // RecyclerView.
        ScheduleAdapter adapter = new ScheduleAdapter(activity, false, entry -> Unit.INSTANCE);
        ScheduleAdapter.ScheduleViewHolder row = adapter.createHolder(new FrameLayout(activity), 0);
        List<ScheduleEntry> entries = Arrays.asList(new ScheduleEntry("4", "10:30", "4", "11:00", "", ""));
        // The second argument of setItems switches the countdown: off here, on for the second
        // binding below.
        adapter.setItems(entries, false);
        adapter.onBindViewHolder(row, 0);
        adapter.setItems(entries, true); // the same row is bound again, as a recycled one is
        adapter.onBindViewHolder(row, 0);
        View departure = row.itemView.findViewById(R.id.departure_layout);
        // Binding with the countdown on has to undo the earlier binding with it off: the departure
        // layout shows again and has its width back.
        assertEquals(View.VISIBLE, departure.getVisibility());
        assertEquals(88, departure.getLayoutParams().width); // the layout's 88dp at the default density
    }
}
