/*
 * Sends a named event to JS through React Native's device event emitter, but only while the
 * session's current bundle instance is a ReactBundleInstance; otherwise the event is dropped
 * without notice. The payload goes through BridgeConverter.convertValue first, so maps and lists
 * arrive as bridge objects.
 */
package com.ixlalix.operations.events;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.bundle.instance.BundleInstance;
import com.ixlalix.operations.bridge.BridgeConverter;
import com.ixlalix.operations.react.bundle.ReactBundleInstance;

public class EventEmitter {

    public static void emitEvent(String eventName, Object event) {
        BundleInstance currentBundleInstance = AppManager.getInstance().getSessionState().getCurrentBundleInstance();
        if (currentBundleInstance == null || !(currentBundleInstance instanceof ReactBundleInstance)) {
            // emit only if we're running in React Native
            return;
        }
        ReactBundleInstance rbi = (ReactBundleInstance) currentBundleInstance;
        // emit event, converting the native value into a bridge value
        rbi.getReactInstanceManager().getCurrentReactContext().
                getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                emit(eventName, BridgeConverter.convertValue(event));
    }
}
