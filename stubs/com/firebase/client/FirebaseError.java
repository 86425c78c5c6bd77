/* Stand-in for the legacy Firebase realtime database client's error type. The in-process tree
   never cancels a listener, so none is ever created. */
package com.firebase.client;

public class FirebaseError {
}
