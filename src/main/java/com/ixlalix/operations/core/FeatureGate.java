package com.ixlalix.operations.core;

/**
 * Backed by a ConnectivityChecker in AppManager; reports whether a network, and a fast one, is available.
 */
public interface FeatureGate  {

    public boolean isFastNetworkAvailable();

    public boolean isNetworkAvailable();

}
