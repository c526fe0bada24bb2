package com.ixlalix.operations.requests;

import com.ixlalix.operations.component2.ModuleDescriptor;
import com.ixlalix.operations.events.EventEmitter;
import com.ixlalix.operations.module2.ModuleInstance;

/**
 * A plain module instance. Attributes set on it go to JS as events, as for a bundle instance.
 */
public class OperationRequest extends ModuleInstance {

    public OperationRequest(String name, ModuleDescriptor md) {
        super(name, md);
    }

    @Override
    public void setAttribute(String attributeName, Object attributValue) {
        EventEmitter.emitEvent(attributeName, attributValue);
    }
}
