/*
 * Tests the push-messaging services by building them with Robolectric and calling their callbacks
 * directly, as the push service would. receive builds GtBuddyMessagingService and hands it a
 * message with an empty data map and a notification carrying the given title and body. It then
 * returns what the shadow NotificationManager recorded. The tests cover a posted notification, a
 * message without a body and a token refresh stored in AppPreferences.
 */
package za.co.cysato.gt.ui.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.prefs.AppPreferences;

/** Push messages and the push token, handed to the services as the push service would. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private List<Notification> receive(String title, String body) {
        Robolectric.buildService(GtBuddyMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.emptyMap(), new RemoteMessage.Notification(title, body)));
        // Robolectric gives each test a fresh application, so this list holds only what the single
        // message posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageWithTitleAndBodyIsPostedInTheAppsChannel() {
        List<Notification> posted = receive("Delays", "Trains run 10 minutes late");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.channel_id), notification.getChannelId());
        // The channel must already exist in the manager. Posting to a channel that was never
        // created shows nothing on Android 8 and later.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertEquals("Delays", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Trains run 10 minutes late", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMessageWithoutABodyPostsNothing() {
        assertTrue(receive("Delays", null).isEmpty());
    }

    @Test
    public void aTokenRefreshStoresTheToken() {
        Robolectric.buildService(GtBuddyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        AppPreferences prefs = new AppPreferences(app);
        // The test compares against whatever token FirebaseInstanceId returns, so it does not
        // depend on the token's value. It reads under the key that AppPreferences names.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString(prefs.getFirebaseTokenKey()));
    }
}
