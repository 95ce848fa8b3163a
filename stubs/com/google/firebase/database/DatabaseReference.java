// Stand-in for Firebase's DatabaseReference: a place in the database that never gets data, so
// its listeners are never called.
package com.google.firebase.database;

public class DatabaseReference {
    DatabaseReference() {
    }

    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
    }
}
