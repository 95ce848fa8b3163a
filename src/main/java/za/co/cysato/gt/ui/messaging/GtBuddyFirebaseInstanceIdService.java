/*
 * Saves the device's Firebase instance token into the shared app preferences each time Firebase
 * reports a token refresh.
 */
package za.co.cysato.gt.ui.messaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import za.co.cysato.gt.ui.prefs.AppPreferences;

public final class GtBuddyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        final AppPreferences prefs = new AppPreferences(this);
        // A null token writes nothing, so any token stored earlier stays in place.
        if (token != null) {
            prefs.putString(prefs.getFirebaseTokenKey(), token);
        }
    }
}
