// Stand-in for the Firebase Realtime Database client's value listener (com.google.firebase.database).
package com.google.firebase.database;

/**
 * Called on the main looper with the value at a path.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
