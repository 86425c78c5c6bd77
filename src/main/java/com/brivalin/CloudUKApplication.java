package com.brivalin;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brivalin.receiver.ConnectivityReceiver;

/**
 * The application: reachable from anywhere through getInstance, and the owner of the
 * connectivity receiver that tells the foreground screen when the connection changes.
 */
public class CloudUKApplication extends Application {

    private static CloudUKApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized CloudUKApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
