package com.ixlalix.operations.core;

import com.ixlalix.operations.component.ComponentCallable;
import com.ixlalix.operations.module2.ModuleInstance;
import com.ixlalix.operations.utils.ClientException;

/**
 * Backed by ModuleManager in AppManager; getCurrentModuleInstance may return null.
 */
public interface ModuleHost extends ComponentCallable {

    public void pause();

    ModuleInstance getCurrentModuleInstance();

    /** Tells the React side to show the main module (event mainModule). */
    void onFlowEnd() throws ClientException;
}
