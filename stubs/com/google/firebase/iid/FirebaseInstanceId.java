// Stand-in for Firebase's FirebaseInstanceId: this app instance's push token, made locally (a
// random UUID kept for the life of the process) since no push service can be had.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never null here, unlike Firebase before a token exists.
        return token;
    }
}
