// Stand-in for the Realtime Database's ServerValue (a server stand-in, see FirebaseDatabase): the
// marker that a write replaces with the current time.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
