// Stand-in for Firebase's ValueEventListener: told of a database value or of a failed read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
