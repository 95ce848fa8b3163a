/*
 * Drives MainActivity under Robolectric against the timetable host started by
 * TimetableHostListener and the servers of StandInServer. It checks downloads, adding and deleting
 * trips, departure lists, reminders and update offers. Each test starts after
 * startWithTheFilesDownloaded has fixed the clock, accepted the update offer and waited until the
 * timetable files are on external storage; stop tears the activity down and restores the zone.
 * setClock, saveTrip and waitFor are package-level helpers that TripWidgetTest also calls. Work
 * done on background threads is observed through waitFor, which alternates looper idling with real
 * sleeps.
 */
package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.Notification;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.helper.TrainCalculator;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.prefs.AppPreferences;

/**
 * The older version's trips, from MainActivity with the timetable host stand-in running (see
 * TimetableHostListener). The device clock is set, through its time zone, to 10:00 on a Wednesday
 * that is no public holiday, so the weekday timetables apply.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * Its before runs ahead of startWithTheFilesDownloaded, so the base-URL properties are set
     * before MainActivity starts.
     */
    @Rule
    public final StandInServer server = new StandInServer(); // for the Home page

    /**
     * Captured at class load, because setClock replaces the default zone and stop must restore it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startWithTheFilesDownloaded() {
        setClock(10, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Stores "1" under the first-startup key before the activity is built, as TripWidgetTest
        // does too.
        prefs.putString(prefs.getFirstStartupKey(), "1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The first dialog must be the update offer. Accepting it starts the download, whose
        // success message waitFor polls for.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Updates available", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Your update was successful!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy(); // stops the trips page's refresh timer
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void theTimetableStopAndRouteFilesDownloadAtStart() throws Exception {
        File times = new File(Environment.getExternalStorageDirectory(), "Gautrain/downloads/times");
        List<String> files = Arrays.asList(times.list());
        // Twelve direction timetable files count, those ending in "bound.dat" or containing
        // "bound_". The next line checks the other expected names.
        assertEquals(12, files.stream().filter(f -> f.endsWith("bound.dat") || f.contains("bound_")).count());
        assertTrue(files.containsAll(Arrays.asList("version.dat", "co_stations.dat", "stops_Park.json", "coords_Park.json", "all")));
        // The downloaded southbound.dat must match, as text, the resource the timetable host
        // serves it from.
        assertEquals(new String(TripsTest.class.getResourceAsStream("/standin/timetables/southbound.dat").readAllBytes()),
                new String(Files.readAllBytes(new File(times, "southbound.dat").toPath())));
    }

    @Test
    public void addedTrainAndBusTripsShowOnTheTripsPageWithTheCountdownFromTheTimetable() {
        assertEquals(0, toolbarActions().size()); // none on the Home page
        ListView trips = showTripsPage();
        assertEquals(View.VISIBLE, main.findViewById(R.id.messageLayout).getVisibility());

        // The Trips page adds a menu item with id 1 titled Add. clickMenuItem returns true when
        // the activity handles it, and the activity it starts is then built from that intent.
        assertEquals("Add", toolbarActions().findItem(1).getTitle().toString());
        assertTrue(shadowOf(main).clickMenuItem(1));
        ActivityController<AddTripActivity> add = Robolectric.buildActivity(AddTripActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView stations = (ListView) ((ViewPager) add.get().findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.tripList);
        // Picks Pretoria as From, at position 1, only to show that back undoes a From pick and
        // returns the title to From.
        stations.performItemClick(null, 1, 0); // Pretoria
        add.get().onBackPressed(); // undoes the From pick
        assertEquals("From", ((TextView) add.get().findViewById(R.id.title)).getText().toString());
        stations.performItemClick(null, 0, 0); // Hatfield
        assertEquals("To", ((TextView) add.get().findViewById(R.id.title)).getText().toString());
        stations.performItemClick(null, 0, 0); // Pretoria, Hatfield being gone from the list
        add.get().findViewById(R.id.submit).performClick();
        assertTrue(add.get().isFinishing());

        // A second AddTripActivity, built without an intent, switches to tab 1 (BUS) and picks row
        // 6, which the later asserts show as a Park bus trip.
        add = Robolectric.buildActivity(AddTripActivity.class).setup();
        ((ViewGroup) add.get().findViewById(R.id.sliding_tabs)).getChildAt(1).performClick(); // BUS
        ((ListView) ((ViewPager) add.get().findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.tripList)).performItemClick(null, 6, 0);
        assertTrue(add.get().isFinishing());

        // The trips list fills asynchronously after both additions; two rows also hide the
        // empty-list message.
        waitFor(() -> trips.getChildCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.messageLayout).getVisibility());
        View train = trips.getChildAt(0);
        assertEquals("Hatfield", text(train, R.id.locationFromTime));
        assertEquals("Pretoria", text(train, R.id.locationToTime));
        // The 10:10 from Hatfield: the clock stood at 10:00 when the test began.
        int seconds = Integer.parseInt(text(train, R.id.leftItemNumber)) * 60 + Integer.parseInt(text(train, R.id.leftItemNumberMins).substring(1));
        assertTrue(seconds + " s", seconds > 0 && seconds <= 600); // the next train is 2 h later
        assertEquals("Park", text(trips.getChildAt(1), R.id.locationFromTime));
        assertEquals("Bus", text(trips.getChildAt(1), R.id.leftItemNumber));

        // A bus row opens MapActivity with the trip's area, Park, as the "area" extra.
        trips.performItemClick(trips.getChildAt(1), 1, 0);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName() + " Park", map.getComponent().getClassName() + " " + map.getStringExtra("area"));
        // Deleting needs the confirmation dialog's positive button. The adapter count, not the
        // child count, shows when the row is gone.
        trips.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> trips.getAdapter().getCount() == 1);
    }

    @Test
    public void viewTripListsTheDeparturesBothWaysAndOpensTripItemViewFromARow() {
        // Saved directly in the database, so only the Hatfield to Pretoria trip is on the list.
        saveTrip(Station.HATFIELD, Station.PRETORIA);
        ListView trips = showTripsPage();
        waitFor(() -> trips.getChildCount() == 1);
        trips.performItemClick(trips.getChildAt(0), 0, 0);
        ActivityController<ViewTrip> viewTrip = Robolectric.buildActivity(ViewTrip.class, shadowOf(main).getNextStartedActivity()).setup();
        ViewTrip view = viewTrip.get();
        ViewFlipper flipper = view.findViewById(R.id.flipper);
        ListView there = (ListView) flipper.getChildAt(0), back = (ListView) flipper.getChildAt(1);
        // At 10:00 eight Hatfield to Pretoria trains are still to leave. The return list only
        // needs to have loaded.
        waitFor(() -> there.getAdapter().getCount() == 8 && back.getAdapter().getCount() > 0);
        Item first = (Item) there.getAdapter().getItem(0); // 10:10 is the first of the trains still to leave
        // Departure, arrival and the wait, just under ten minutes, shown as 9.
        assertEquals("10:10 10:15 9", first.getFromData1() + " " + first.getToData1() + " " + first.getEta());
        assertEquals("Pretoria", ((Item) back.getAdapter().getItem(0)).getFromData2());

        // The history option adds the trains that already left, raising the count from 8 to 13, so
        // the 10:10 moves to position 5.
        shadowOf(view).clickMenuItem(R.id.menu_history);
        waitFor(() -> there.getAdapter().getCount() == 13);
        // The flip option switches the flipper to its second child, the return list.
        shadowOf(view).clickMenuItem(R.id.menu_flip);
        assertEquals(1, flipper.getDisplayedChild());

        // Position 5 of the outbound list is the 10:10 once history is shown. Its row opens
        // TripItemView, whose first content view starts with both stations and times.
        there.performItemClick(null, 5, 0);
        TripItemView item = Robolectric.buildActivity(TripItemView.class, shadowOf(view).getNextStartedActivity()).setup().get();
        TextView shown = (TextView) ((ViewGroup) item.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().startsWith("Hatfield 10:10 - Pretoria 10:15"));
        // Pausing ViewTrip stops its activity before the test ends.
        viewTrip.pause();
    }

    @Test
    public void aTripWithAChangeOfTrainsListsBothLegsWithTheConnection() {
        saveTrip(Station.HATFIELD, Station.ORTAMBO);
        // The "itemID" extra uses the same from.to id that saveTrip stores, so ViewTrip opens the
        // saved trip without going through the Trips page.
        Intent intent = new Intent(main, ViewTrip.class).putExtra("itemID", Station.HATFIELD.getId() + "." + Station.ORTAMBO.getId());
        ActivityController<ViewTrip> viewTrip = Robolectric.buildActivity(ViewTrip.class, intent).setup();
        ListView there = (ListView) ((ViewFlipper) viewTrip.get().findViewById(R.id.flipper)).getChildAt(0);
        waitFor(() -> there.getAdapter().getCount() > 0);
        // Southbound to Marlboro (10:36), then the first eastbound train leaving 6 or more minutes later.
        Item first = (Item) there.getAdapter().getItem(0);
        // The first leg's departure and arrival, the change station, then the second leg's
        // departure and arrival: 10:50 is the first eastbound train at least 6 minutes after
        // 10:36.
        assertEquals("10:10 10:36 Marlboro 10:50 11:01", first.getFromData1() + " " + first.getToData1() + " "
                + first.getFromData2_2() + " " + first.getFromData1_1() + " " + first.getToData1_1());
        viewTrip.pause();
    }

    @Test
    public void aReminderSetOnATripFiresWhenTheAlarmRunsAtItsTime() throws Exception {
        saveTrip(Station.HATFIELD, Station.PRETORIA);
        ListView trips = showTripsPage();
        waitFor(() -> trips.getChildCount() == 1);
        trips.getChildAt(0).findViewById(R.id.notifButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView time = dialog.findViewById(R.id.value);
        assertEquals("10:09", time.getText().toString()); // the minute before the 10:10 train
        // Moves the reminder to 09:59, already past at the 10:00 clock, so the next alarm finds it
        // due.
        time.setText("09:59");
        dialog.findViewById(R.id.saveNotificationButton).performClick();
        // A second reminder for 10:30 is inserted straight into the database, with no listener, to
        // show that one not yet due survives the alarm.
        DataManager db = new DataManager(main, null);
        Notification later = new Notification();
        later.setNotificationID("later");
        later.setNotificationTime("10:30");
        db.insertNotification(later);

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Sending the next scheduled alarm's PendingIntent and idling the looper stands for the
        // alarm going off.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the due reminder is posted; the 10:30 one is not.
        assertEquals(1, shadowOf(notifications).size());
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Reminder that the train from Hatfield to Pretoria will depart soon", shadowOf(posted).getContentText());
        assertEquals(1, db.getAllNotifications().size()); // the due one is gone, the 10:30 one waits
        // The trip's own reminder id no longer exists in the database once it has fired.
        assertFalse(db.notificationExists(((Item) trips.getItemAtPosition(0)).getNotificationItemID()));
    }

    @Test
    public void lateInTheDayTheLastTrainStillLeavesAndMissingTimetablesGiveNoTimes() {
        // At 22:30 the 22:10 has left, so the next Hatfield train is the 23:15.
        setClock(22, 30);
        TrainCalculator calculator = new TrainCalculator(main);
        // Hatfield's last trains leave at 22:10 and 23:15, the last reaching Pretoria at 23:20.
        int seconds = calculator.nextTime(Station.HATFIELD, Station.PRETORIA)[0];
        // 23:15 is 45 minutes after 22:30, minus the little time the clock has run since, so the
        // value lies in the 45th minute.
        assertTrue(seconds + " s", seconds > 44 * 60 && seconds <= 45 * 60);
        assertEquals("23:20", calculator.nextArrivalTime(Station.HATFIELD, Station.PRETORIA));

        File times = new File(Environment.getExternalStorageDirectory(), "Gautrain/downloads/times");
        assertTrue(new File(times, "eastbound.dat").delete()); // the second leg's
        // With a leg's timetable missing, nextArrivalTime gives an empty string rather than
        // failing.
        assertEquals("", calculator.nextArrivalTime(Station.HATFIELD, Station.ORTAMBO));
        assertTrue(new File(times, "southbound.dat").delete());
        // Without the southbound file, nextTime reports 0 seconds for the direct trip.
        assertEquals(0, calculator.nextTime(Station.HATFIELD, Station.PRETORIA)[0]);
    }

    @Test
    public void aLaterStartOffersUpdatesOnlyWhenTheHostsVersionIsNewerThanTheCopy() {
        // A second start with the downloaded copy unchanged finds nothing newer and says so.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "There are no new updates available.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Setting the copy's modification time to 1000 ms after the epoch makes the host's version
        // newer, so the next start offers updates again.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Gautrain/downloads/times/version.dat").setLastModified(1000));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "Updates available".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void aReminderMayBeSetEarlyInTheHourOfTheDeparture() {
        // At 11:55 the 10:10 has gone and the next train leaves at 12:10.
        setClock(11, 55);
        saveTrip(Station.HATFIELD, Station.PRETORIA);
        ListView trips = showTripsPage();
        waitFor(() -> trips.getChildCount() == 1);
        trips.getChildAt(0).findViewById(R.id.notifButton).performClick();
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.value);
        time.performClick(); // the next train leaves at 12:10
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 12:05 is after the clock but still in the departure's hour and before it. The picker's
        // positive button writes the time back into the reminder dialog.
        picker.updateTime(12, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("12:05", time.getText().toString());
    }

    private Menu toolbarActions() {
        // A fresh RoboMenu filled by onCreateOptionsMenu shows the items the current page adds,
        // without a real toolbar.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    private ListView showTripsPage() {
        MainActivityTest.showTab(main, "Trips");
        // Two seconds of looper time let the page load its trips before the list is returned; rows
        // may still arrive later, hence the waitFor calls after it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return main.findViewById(R.id.tripList);
    }

    /** A train trip, as AddTrainTripFragment saves it. */
    static void saveTrip(Station from, Station to) {
        Item item = new Item();
        // The item id is the two station ids joined by a dot, the form ViewTrip's "itemID" extra
        // uses.
        item.setItemID(from.getId() + "." + to.getId());
        item.setFromID(from.getId());
        item.setFromData1(from.getName());
        item.setToID(to.getId());
        item.setToData1(to.getName());
        item.setItemType(Item.ItemType.TRAIN);
        // its own listener: the static one may still be a page of an earlier test
        new DataManager(RuntimeEnvironment.getApplication(), () -> { }).insertTrip(item);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sets the device's clock, through its time zone, to hh:mm on a Wednesday that is no public holiday. */
    static void setClock(int hour, int minute) {
        // The offset is computed from the real current time. The device clock keeps running from
        // hh:mm, so waits measured later come out slightly under whole minutes.
        long now = System.currentTimeMillis();
        // Keeps today's UTC date with hour and minute replaced. Seconds are zeroed but
        // milliseconds are not.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        // Steps forward a day at a time until a Wednesday outside the list. Each entry is a
        // (zero-based MONTH + 1) * 100 + day code, so 25 December matches 1225. Example: on a
        // Monday at 15:00 UTC, setClock(10, 0) stops at Wednesday 10:00 UTC, 43 hours ahead.
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY
                || Arrays.asList(101, 321, 427, 501, 616, 809, 924, 1216, 1225, 1226).contains((day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH))) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The zone's raw offset is that gap, so local time reads the chosen day and time. Even two
        // skipped weeks stay far below the int range of milliseconds, about 24 days.
        TimeZone.setDefault(new SimpleTimeZone((int) (day.getTimeInMillis() - now), "TripsTest"));
    }

    /** Runs the main looper until the condition holds (downloads and timetable reads run on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // Checks the condition before each round, so one that already holds returns at once.
        // Otherwise at most 200 rounds each advance the looper 100 ms and sleep 50 ms of real
        // time, letting other threads progress.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition never held within the 200 rounds.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void backFromTheTripStepHidesTheSaveButton() {
        ActivityController<AddTripActivity> add = Robolectric.buildActivity(AddTripActivity.class).setup();
        ListView stations = (ListView) ((ViewPager) add.get().findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.tripList);
        // Hatfield is picked as From; it then leaves the list, so the same position 0 picks
        // Pretoria as To.
        stations.performItemClick(null, 0, 0); // Hatfield
        stations.performItemClick(null, 0, 0); // Pretoria
        View submit = add.get().findViewById(R.id.submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        add.get().onBackPressed(); // undoes the To pick
        // Undoing the To pick hides the save button again, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, submit.getVisibility());
    }

    @Test
    public void aDepartureAnHourAwayIsDueInMinutes() {
        setClock(9, 10); // the 10:10 from Hatfield leaves in an hour
        saveTrip(Station.HATFIELD, Station.PRETORIA);
        Intent intent = new Intent(main, ViewTrip.class).putExtra("itemID", Station.HATFIELD.getId() + "." + Station.PRETORIA.getId());
        ActivityController<ViewTrip> viewTrip = Robolectric.buildActivity(ViewTrip.class, intent).setup();
        ListView there = (ListView) ((ViewFlipper) viewTrip.get().findViewById(R.id.flipper)).getChildAt(0);
        waitFor(() -> there.getAdapter().getCount() > 0);
        Item train = null;
        // Earlier trains may still be listed at 9:10, so the rows are scanned for the 10:10. If
        // none matches, train stays null and the next line fails.
        for (int i = 0; i < there.getAdapter().getCount(); i++) {
            if ("10:10".equals(((Item) there.getAdapter().getItem(i)).getFromData1())) train = (Item) there.getAdapter().getItem(i);
        }
        // The clock has run past 9:10, so the 10:10 is just under an hour away and shows as 59
        // mins.
        assertEquals("59 mins", train.getEta() + " " + train.getEtaUnits());
        viewTrip.pause();
    }
}
