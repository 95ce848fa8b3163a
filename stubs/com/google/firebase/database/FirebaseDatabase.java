// Stand-in for the Firebase Realtime Database. No database server can be had: references never
// receive data, as a client that never gets online.
package com.google.firebase.database;

public final class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // The path is ignored: every reference is alike and empty.
        return new DatabaseReference();
    }
}
