package com.brivalin;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brivalin.receiver.ConnectivityReceiver;

/**
 * The application: reachable from anywhere through getInstance, and the owner of the
 * connectivity receiver that tells the foreground screen when the connection changes.
 */
public class CloudUKApplication extends Application {

    private static CloudUKApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized CloudUKApplication getInstance() {
        return mInstance;
    }

    /** The one Volley queue all screens share, so no request starts threads of its own. */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
