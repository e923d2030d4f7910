// Stand-in for the Realtime Database's DatabaseError: see FirebaseDatabase. The in-process tree
// never cancels a listener, so nothing creates one.
package com.google.firebase.database;

public class DatabaseError {
}
