package za.co.cysato.gt.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import za.co.cysato.gt.ui.fragments.NavigationListener;
import za.co.cysato.gt.ui.fragments.ScheduleFragment;

/**
 * The Schedules screen: hosts ScheduleFragment (search, then results). Started with no extras by
 * the home page's station button and by the push-message notification.
 */
public class ScheduleActivity extends AppCompatActivity implements NavigationListener {

    private static final String FRAGMENT_TAG = "schedule";

    private ScheduleFragment scheduleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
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
}
