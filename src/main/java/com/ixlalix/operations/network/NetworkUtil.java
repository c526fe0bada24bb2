/*
 * Answers whether the device has an active network connection, using the system
 * ConnectivityManager.
 */
package com.ixlalix.operations.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity helper.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network (a null NetworkInfo) counts as not connected.
        return ni != null && ni.isConnected();
    }
}
