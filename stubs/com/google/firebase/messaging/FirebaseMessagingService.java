// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. No push service can be had:
// nothing arrives from outside; a test hands messages to onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
