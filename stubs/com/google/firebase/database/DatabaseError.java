// Stand-in for Firebase's DatabaseError: why a database read failed.
package com.google.firebase.database;

public class DatabaseError {
}
