/*
 * Supplies the current bundle instance, from which AppManager reads the current app id and bundle
 * name.
 */
package com.ixlalix.operations.core;

import com.ixlalix.operations.bundle.instance.BundleInstance;

public interface UserProfileProvider {

    public BundleInstance getCurrentBundleInstance();

}
