/*
 * Offers two ways to learn about connectivity: onReceive pushes the state to one static listener
 * on each broadcast, and isConnected lets any code poll the same check through the application
 * context. Both re-run Utils.isNetworkConnected instead of reading the broadcast's extras.
 */
package com.brivalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivalin.CloudUKApplication;
import com.brivalin.common.Utils;

/**
 * Hears connectivity changes and tells the screen in the foreground.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single shared slot: setting a listener replaces the previous one, and while it is null,
     * broadcasts do nothing.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(Utils.isNetworkConnected(context));
        }
    }

    public static boolean isConnected() {
        return Utils.isNetworkConnected(CloudUKApplication.getInstance());
    }
}
