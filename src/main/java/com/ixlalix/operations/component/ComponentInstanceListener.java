/*
 * Callbacks the manager drives on an instance; a false return from previous or handleFlow hands
 * control back to the manager's call stack.
 */
package com.ixlalix.operations.component;

import com.ixlalix.operations.component2.ValueMap;

import java.util.Map;

public interface ComponentInstanceListener {
    boolean previous();

    boolean handleFlow(Map<String,Object> contextData);

    void callComponentInstance(String trigger, String handler, Map<String,Object> contextData, int callStackDepth);

    void startFlow(ValueMap params, String trigger, String handler, Map<String, Object> contextData);
}
