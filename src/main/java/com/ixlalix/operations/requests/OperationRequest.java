package com.ixlalix.operations.requests;

import com.ixlalix.operations.component2.ModuleDescriptor;
import com.ixlalix.operations.module2.ModuleInstance;

/**
 * A module instance that adds no behaviour of its own to ModuleInstance.
 */
public class OperationRequest extends ModuleInstance {

    public OperationRequest(String name, ModuleDescriptor md) {
        super(name, md);
    }
}
