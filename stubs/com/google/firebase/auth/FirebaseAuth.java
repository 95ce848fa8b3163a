// Stand-in for Firebase Auth. No sign-in service can be had: there is no current user unless a
// test sets one with setCurrentUser.
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Not in Firebase: lets a test sign a user in (or out, with null). */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
