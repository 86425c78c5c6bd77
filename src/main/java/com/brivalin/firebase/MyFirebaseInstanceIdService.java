package com.brivalin.firebase;

import android.util.Log;

import com.brivalin.common.Preferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

// below service is used to recreate the FCM token if it has been destroyed for any reason
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "!_@@_PUSH_SERVICE-:->";

    /**
     * The library calls this when the token is created or rotated. The new value replaces the
     * stored token.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token: " + refreshedToken);

        // A missing or empty token leaves the previously stored token unchanged.
        if (refreshedToken != null && refreshedToken.length() > 0) {
            Preferences.setPrefFCMToken(refreshedToken);
            Log.e(TAG, "Refreshed token: Added.................");

        }
    }

}
