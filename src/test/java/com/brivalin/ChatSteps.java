package com.brivalin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.firebase.MyFirebaseInstanceIdService;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import server.BackendServer;

/** Steps shared by the tests (no tests here). */
final class ChatSteps {

    private ChatSteps() {
    }

    /** A Firebase node as the app's Firebase client reads it. */
    static Object node(String path) throws Exception {
        Object[] value = new Object[1];
        boolean[] done = new boolean[1];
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

    static String field(String email, String name) throws Exception {
        return new JSONObject(BackendServer.user(email)).getString(name);
    }

    /** The device's FCM token, stored the way the app's instance-id service stores it. */
    static String deviceToken() {
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
        return Preferences.getPrefFCMToken();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row position as the list draws it when it reuses a row view (scrolling, new data). */
    static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, list.getAdapter().getView(position, null, list), list);
    }

    /** The text of view id in list row position. */
    static String row(ListView list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }
}
