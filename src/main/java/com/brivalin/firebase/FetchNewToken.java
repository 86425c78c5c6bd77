/*
 * Replaces the device's Firebase Instance ID on an IntentService worker thread. It logs the token
 * stored in Preferences, deletes the Instance ID, then requests a new token, printing and
 * swallowing any failure.
 */
package com.brivalin.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brivalin.common.Preferences;
import com.google.firebase.iid.FirebaseInstanceId;

public class FetchNewToken extends IntentService {
    public static final String TAG = FetchNewToken.class.getSimpleName();


    public FetchNewToken() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Both Firebase calls block, so they run here in onHandleIntent, off the main thread.
        try {
            String originalToken = Preferences.getPrefFCMToken();
            Log.e(TAG, "Token before deletion: " + originalToken);

            // Deletes Instance ID and revokes all tokens.
            FirebaseInstanceId.getInstance().deleteInstanceId();

            Log.e(TAG, "Getting new token");
            FirebaseInstanceId.getInstance().getToken();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
