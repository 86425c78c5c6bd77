/* Stand-in for Firebase Instance ID: keeps this process's messaging token in memory. Minting a
   token makes the app's instance-id service run onTokenRefresh, as the host does. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Tokens are minted locally and at once, so getToken never returns null here, unlike Firebase,
 * which returns null until a token is ready; deleteInstanceId only clears memory.
 */
public class FirebaseInstanceId {
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        String minted;
        synchronized (FirebaseInstanceId.class) {
            if (token != null) return token;
            token = UUID.randomUUID().toString().replace("-", "");
            minted = token;
        }
        notifyRefresh();
        return minted;
    }

    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            token = null;
        }
    }

    // Starts each service of this app that handles the instance-id event.
    private static void notifyRefresh() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (context == null) return;
            Intent query = new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
                context.startService(new Intent(ACTION_INSTANCE_ID_EVENT)
                        .setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("FirebaseInstanceId", "Could not start the instance-id service", e);
        }
    }
}
