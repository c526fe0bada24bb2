package com.ixlalix.operations.core;

/**
 * Backed by a ConnectivityChecker in AppManager; reports login and sync state.
 */
public interface FeatureGate  {

    public boolean isLoggedIn();

    public boolean isSyncing();

}
