package com.ixlalix.operations.core;

import com.ixlalix.operations.component.ComponentCallable;
import com.ixlalix.operations.module2.ModuleInstance;

/**
 * Backed by ModuleManager in AppManager; getServiceState may return null.
 */
public interface ModuleHost extends ComponentCallable {

    public void pause();

    ModuleInstance getServiceState();
}
