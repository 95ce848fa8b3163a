// Stand-in for Firebase Auth's FirebaseUser: a signed-in user, known by id.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    /**
     * Unlike Firebase's abstract FirebaseUser, this one is built directly from a uid.
     */
    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
