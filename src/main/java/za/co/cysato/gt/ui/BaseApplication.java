/*
 * Application subclass that lazily builds and caches one analytics tracker per TrackerName, so
 * every screen that asks for the same name shares a single tracker.
 */
package za.co.cysato.gt.ui;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class BaseApplication extends Application {

    private static final String TAG = BaseApplication.class.getSimpleName();


    public enum TrackerName {

        GLOBAL_TRACKER,

        APP_TRACKER,

    }

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    /**
     * Synchronized so that two callers cannot both find the name missing and create duplicate
     * trackers. APP_TRACKER is configured from an XML resource, and any other name is configured
     * from PROPERTY_ID.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.analytics_app_config);
            } else {
                tracker = analytics.newTracker(PROPERTY_ID);

            }

            mTrackers.put(trackerId, tracker);

        }
        return mTrackers.get(trackerId);
    }

}
