/*
 * Reports whether the device currently has a connected active network, asking the system
 * connectivity service on each call instead of caching a result.
 */
package com.pp.kumavatmatrimony.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        // Keeps the application context, so holding this object does not keep the caller's
        // activity alive.
        this.context = context.getApplicationContext();
    }

    // Holds no mutable state, so it may be called from any thread.
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
