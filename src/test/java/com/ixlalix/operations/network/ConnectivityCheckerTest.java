package com.ixlalix.operations.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ConnectivityChecker answers from the device's active network, as SyncManager asks it. */
public class ConnectivityCheckerTest extends AppTestBase {

    @Test
    public void networkStateDecidesAvailabilityAndSyncStart() {
        login();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("true", call("SyncManager", 2, "isNetworkAvailable"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("false", call("SyncManager", 2, "isNetworkAvailable"));
        assertTrue(callError("SyncManager", 2, "startSync").contains("SyncManagerNoNetworkConnectionError"));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("false", call("SyncManager", 2, "isNetworkAvailable"));
    }
}
