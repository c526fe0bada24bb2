package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ChangeListenerInfo;

/**
 * Callbacks for a deleted bundle and an added business-object listener, both per application.
 */
public interface ChangeListener {

    void onBundleDeleted(Integer applicationId, String bundleName);

    void addChangeListener(Integer applicationId, ChangeListenerInfo item);

}
