/*
 * Checks the GTWidgetProvider home-screen widget for a saved Hatfield to Pretoria train trip.
 * Setup fixes the clock with TripsTest.setClock and starts MainActivity. It accepts the timetable
 * update, saves the trip, creates a widget and completes its configuration activity by picking the
 * first trip. The tests then move the clock, trigger a refresh by button or alarm, and read the
 * TextViews of the view Robolectric holds for that widget id.
 */
package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import za.co.cysato.gt.ui.appwidget.ScheduleWidgetTest;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.prefs.AppPreferences;
import za.co.cysato.gt.ui.widget.GTWidgetProvider;

/**
 * The older version's trip widget, after MainActivity downloaded the timetables from the stand-in
 * host (clock and day as in TripsTest: 10:00 on a weekday; Hatfield to Pretoria leaves at 10:10,
 * then every two hours).
 */
@RunWith(RobolectricTestRunner.class)
public class TripWidgetTest {

    @Rule
    public final StandInServer server = new StandInServer(); // for the Home page

    /**
     * Captured once when the class loads, because setClock replaces the default time zone and stop
     * must put the original back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void configureAWidgetForASavedTrainTrip() throws Exception {
        TripsTest.setClock(10, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPreferences prefs = new AppPreferences(context);
        prefs.putString(prefs.getFirstStartupKey(), "1");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Accepts the update offer MainActivity shows. The download runs off the main thread, so
        // the next line polls for the success message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TripsTest.waitFor(() -> "Your update was successful!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The trip is saved before the widget is configured, so it is row 0 of the list that
        // WidgetInitView shows.
        TripsTest.saveTrip(Station.HATFIELD, Station.PRETORIA);

        widgets = shadowOf(AppWidgetManager.getInstance(context));
        id = widgets.createWidget(GTWidgetProvider.class, R.layout.widget_layout);
        Intent configure = ScheduleWidgetTest.configureStep(GTWidgetProvider.class, id);
        // Confirms the provider's configuration step targets WidgetInitView before that activity
        // is built from the intent.
        assertEquals(WidgetInitView.class.getName(), configure.getComponent().getClassName());
        WidgetInitView init = Robolectric.buildActivity(WidgetInitView.class, configure).setup().get();
        ((ListView) init.findViewById(R.id.tripList)).performItemClick(null, 0, 0);
        // A finished activity with RESULT_OK and the widget's id in its result is what marks the
        // configuration as completed.
        assertTrue(init.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());
        assertEquals(id, shadowOf(init).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @After
    public void stop() {
        // Tears down the activity built in setup before the original zone is restored.
        main.pause().stop().destroy();
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void theConfiguredWidgetShowsTheNextTwoDepartures() {
        assertEquals("Train Departure", shown(R.id.topViewText));
        // The clock has moved on slightly from 10:00, so the 10:10 departure is just under ten
        // minutes away and shows as 9 mins.
        assertEquals("10:10 Hatfield 9 mins", firstRow());
        // The second row is the next departure, two hours after 10:10.
        assertEquals("12:10 Hatfield 2 hrs", shown(R.id.locationFromTime2) + " " + shown(R.id.locationFromName2)
                + " " + shown(R.id.leftItemNumber2) + " " + shown(R.id.leftItemText2));
    }

    @Test
    public void itsRefreshButtonRecomputesTheDepartures() {
        // At 10:30 the 10:10 has gone, so after the click both rows should move on by one
        // departure, to 12:10 and 14:10. Idling the main looper runs the update the click posts.
        TripsTest.setClock(10, 30);
        widgets.getViewFor(id).findViewById(R.id.update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12:10 Hatfield 1 hrs", firstRow());
        assertEquals("14:10", shown(R.id.locationFromTime2));
    }

    @Test
    public void theAlarmSetAtStartRecomputesTheDepartures() throws Exception {
        // At 12:20 the 12:10 has left. Sending the PendingIntent of the next scheduled alarm does
        // what AlarmManager would do when it fires.
        TripsTest.setClock(12, 20);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14:10 Hatfield 1 hrs", firstRow());
        assertEquals("16:10", shown(R.id.locationFromTime2));
    }

    @Test
    public void aMissingTimetableLeavesTheRowsEmptyWithoutStoppingTheRefresh() {
        // Removes the timetable file the test expects this trip's rows to be read from. The assert
        // ensures the file existed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Gautrain/downloads/times/southbound.dat").delete());
        // Without recreation, the shadow reapplies the new RemoteViews onto the existing views,
        // and the times from setup could stay on screen.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        widgets.getViewFor(id).findViewById(R.id.update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Joining both time fields checks in one assert that both rows are blank. The click
        // completing without an exception shows the refresh went on.
        assertEquals("", shown(R.id.locationFromTime) + shown(R.id.locationFromTime2));
    }

    private String firstRow() {
        // Joins the four first-row fields with single spaces, so one string such as "10:10
        // Hatfield 9 mins" can be compared.
        return shown(R.id.locationFromTime) + " " + shown(R.id.locationFromName) + " " + shown(R.id.leftItemNumber) + " " + shown(R.id.leftItemText);
    }

    private String shown(int viewId) {
        // Always reads the current view for the widget id, so each call sees the latest update.
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }
}
