/*
 * Shows one station's departures on one route for one time of week. The title comes from the
 * extras, and the rows load through the application's shared data source. Once they arrive, the
 * list scrolls to the position given by countUpcomingDepartures.
 */
package za.co.cysato.gt.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import kotlin.Unit;
import za.co.cysato.gt.ui.adapter.SingleScheduleAdapter;
import za.co.cysato.gt.ui.prefs.AppPreferences;
import za.co.cysato.gt.ui.util.ScheduleUtilsKt;

/**
 * The day's departures of one station on one route, opened from a Home departure card with the
 * extras routeId, stationId, timeOfWeek, stationName and direction; scrolled to the next one.
 */
public class SingleScheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_schedule);
        Bundle extras = getIntent().getExtras();
        // A missing stationName or direction shows as "null" in the title.
        setTitle(extras.getString("stationName") + " - " + extras.getString("direction"));
        AppPreferences prefs = new AppPreferences(this);
        // The dark-theme flag comes from the preferences; the row callback does nothing.
        SingleScheduleAdapter adapter = new SingleScheduleAdapter(this, prefs.getBoolean(prefs.getDarkThemeKey()), entry -> Unit.INSTANCE);
        RecyclerView list = findViewById(R.id.single_schedule_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        ((GtBuddyApplication) getApplication()).getDataSource().loadTimetableStops(extras.getString("routeId"),
                extras.getString("stationId"), extras.getString("timeOfWeek"), entries -> {
                    // The entries may arrive off the main thread, so the adapter and the scroll
                    // are changed only inside runOnUiThread.
                    runOnUiThread(() -> {
                        adapter.setItems(entries);
                        // The count of entries from countUpcomingDepartures is used as the row
                        // index to scroll to.
                        list.getLayoutManager().scrollToPosition(ScheduleUtilsKt.countUpcomingDepartures(entries));
                    });
                    // The Kotlin callback returns Unit, so the Java lambda must return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
    }
}
