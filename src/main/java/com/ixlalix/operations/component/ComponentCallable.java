/*
 * Declares the navigation operations a component manager offers: firing triggers, calling
 * components directly, moving forward or back, starting and resetting.
 */
package com.ixlalix.operations.component;

import com.ixlalix.operations.utils.ClientException;

import java.util.Map;

public interface ComponentCallable {
    void callTrigger(String triggerName, Map<String, Object> contextData, boolean isAppTrigger);

    void callComponent(String bundle, String module, String trigger, String listener, Map<String, Object> contextData);

    void callNext(Map<String,Object> contextData) throws ClientException;

    void callPrevious() throws ClientException;

    void start();

    void reset();
}
