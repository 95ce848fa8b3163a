package za.co.cysato.gt.ui;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: holds the objects that the pages share.
 */
public class GtBuddyApplication extends BaseApplication {

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }
}
