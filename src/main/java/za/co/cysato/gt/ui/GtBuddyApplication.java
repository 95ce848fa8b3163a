package za.co.cysato.gt.ui;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.cysato.gt.ui.api.BusDataSource;
import za.co.cysato.gt.ui.api.DataSourceFactory;
import za.co.cysato.gt.ui.location.LocationTracker;

/**
 * The application: holds the objects that the pages share.
 */
public class GtBuddyApplication extends BaseApplication {

    private FirebaseAnalytics firebaseAnalytics;
    private BusDataSource dataSource;
    /**
     * A copy-on-write list, so a page can add or remove its listener while a fix is being handed
     * out; the loop below walks a snapshot and never throws ConcurrentModificationException.
     */
    private final List<LocationTracker.LocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationTracker locationTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The one device location tracker; each fix goes on to every listener the pages add.
        locationTracker = new LocationTracker(this, location -> {
            // Runs for every fix. A listener added later gets only the fixes that come after it.
            for (LocationTracker.LocationListener listener : listeners) listener.onLocationUpdated(location);
        });
        locationTracker.start();
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    public List<LocationTracker.LocationListener> getListeners() {
        return listeners;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /** Sign-in state; the bus tracking map shows live buses only to a signed-in user. */
    public FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * The one transit data source every page shares, created on first use through
     * DataSourceFactory (the default type, TransitRepository).
     */
    public synchronized BusDataSource getDataSource() {
        // Synchronized, so two threads asking for the first time still create a single data
        // source.
        if (dataSource == null) {
            dataSource = DataSourceFactory.Companion.createDataSource(DataSourceFactory.getDefaultType(), this);
        }
        return dataSource;
    }
}
