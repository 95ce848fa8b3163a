package za.co.cysato.gt.ui;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import za.co.cysato.gt.ui.api.BusDataSource;
import za.co.cysato.gt.ui.api.DataSourceFactory;

/**
 * The application: holds the objects that the pages share.
 */
public class GtBuddyApplication extends BaseApplication {

    private FirebaseAnalytics firebaseAnalytics;
    private BusDataSource dataSource;

    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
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
        if (dataSource == null) {
            dataSource = DataSourceFactory.Companion.createDataSource(DataSourceFactory.getDefaultType(), this);
        }
        return dataSource;
    }
}
