package za.co.cysato.gt.ui.messaging;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.cysato.gt.ui.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Test
    public void aTokenRefreshStoresTheToken() {
        Robolectric.buildService(GtBuddyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString2(prefs.getFirebaseTokenKey()));
    }
}
