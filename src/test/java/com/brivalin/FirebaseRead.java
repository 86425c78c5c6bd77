package com.brivalin;

import com.brivalin.common.Constants;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

/**
 * Reads a node of the app's realtime database once, as the app's own screens do.
 */
final class FirebaseRead {

    static Object value(String path) throws Exception {
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        new Firebase(Constants.FIREBASE_URL).child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        AppTest.waitFor(() -> done[0]);
        return value[0];
    }
}
