// Stand-in for Firebase's FirebaseInstanceIdService: onTokenRefresh is for subclasses; no push
// service calls it, so a test does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
