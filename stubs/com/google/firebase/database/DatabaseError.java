// Stand-in for the Firebase Realtime Database client's error (com.google.firebase.database).
package com.google.firebase.database;

/**
 * A failed read. The in-memory database never fails, so none is ever made.
 */
public class DatabaseError {
}
