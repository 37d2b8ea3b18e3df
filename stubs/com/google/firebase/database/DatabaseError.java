// Stand-in for the Realtime Database's DatabaseError (a server stand-in, see FirebaseDatabase): the
// in-memory tree refuses no read, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
