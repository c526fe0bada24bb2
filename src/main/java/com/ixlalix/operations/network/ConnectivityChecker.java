/*
 * Answers FeatureGate network checks through the AppManager's activity: the fast check delegates
 * to NetworkUtil.isConnected, and the plain one queries the system ConnectivityManager.
 */
package com.ixlalix.operations.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.FeatureGate;

public class ConnectivityChecker implements FeatureGate {
    private AppManager container;

    public ConnectivityChecker(AppManager container) {
        this.container = container;
    }

    @Override
    public boolean isFastNetworkAvailable() { return NetworkUtil.isConnected(this.container.getActivity());
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)this.container.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network (null) yields false, as does a network that is present but not
        // connected.
        return (ni != null && ni.isConnected());
    }
}
