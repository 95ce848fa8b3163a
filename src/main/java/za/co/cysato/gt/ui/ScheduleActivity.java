package za.co.cysato.gt.ui;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import za.co.cysato.gt.ui.appwidget.WidgetProvider;
import za.co.cysato.gt.ui.fragments.NavigationListener;
import za.co.cysato.gt.ui.fragments.ResultCallback;
import za.co.cysato.gt.ui.fragments.ScheduleFragment;
import za.co.cysato.gt.ui.fragments.ScheduleSearchFragment;
import za.co.cysato.gt.ui.prefs.AppPreferences;

/**
 * The Schedules screen: hosts ScheduleFragment (search, then results). Started with no extras by
 * the home page's station button and by the push-message notification; started with an app widget
 * id, it is the schedule widget's configure step, and a search sets up that widget.
 */
public class ScheduleActivity extends AppCompatActivity implements NavigationListener, ResultCallback {

    private static final String FRAGMENT_TAG = "schedule";

    private ScheduleFragment scheduleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        // A re-created activity finds the fragment the manager restored under the tag, so a second
        // one is not added.
        scheduleFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (scheduleFragment == null) {
            scheduleFragment = new ScheduleFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.schedule_container, scheduleFragment, FRAGMENT_TAG).commit();
        }
    }

    /** Back goes from the results to the search page, then closes the screen. */
    @Override
    public void onBackPressed() {
        // handleBackPress is true when it stepped from the results back to the search. Otherwise
        // the screen closes.
        if (!scheduleFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void showInfo(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onFragmentShown(Fragment fragment) {
    }

    /** A search: as the widget's configure step, stores it for the widget, updates it and closes. */
    @Override
    public void onResult(String fromStation, String toStation, String fromStationId, String toStationId, String weekday) {
        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Not the widget's configure step: the search is left to the fragment and nothing is
        // stored.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }
        AppPreferences prefs = new AppPreferences(this);
        // For widget 7 the keys are <widgetIdKey>.7 and <widgetIdKey>.7.name. Each widget has its
        // own pair.
        String key = prefs.getWidgetIdKey() + '.' + widgetId;
        // The value is "fromId|toId|weekday", in that order, separated by '|'.
        prefs.putString(key, fromStationId + '|' + toStationId + '|' + weekday);
        prefs.putString(key + ".name", ScheduleSearchFragment.searchText(fromStation, toStation, weekday));
        // Only this widget's id is sent, so WidgetProvider updates just this one.
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // The launcher keeps a widget only when its configure activity returns RESULT_OK with the
        // widget's id.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
