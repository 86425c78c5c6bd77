/* Stand-in for the Firebase database ServerValue: the placeholder map that the database replaces
   with its own time (ms since the epoch) when it is written. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
