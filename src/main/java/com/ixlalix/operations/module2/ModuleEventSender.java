/*
 * Sends navigation events from native code to the JavaScript side of the running React bundle
 * through the device event emitter. Each helper builds a WritableMap payload and hands it to
 * emitEvent with an event name. The JavaScript side then starts or pops modules.
 */
package com.ixlalix.operations.module2;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.bundle.instance.BundleInstance;
import com.ixlalix.operations.bridge.BridgeConverter;
import com.ixlalix.operations.bridge.ValueMapper;
import com.ixlalix.operations.react.bundle.ReactBundleInstance;

import java.util.Map;

public class ModuleEventSender {

    /**
     * The current bundle instance is looked up on every call, so an event reaches whichever React
     * context is current at that moment. With no bundle instance, or one that is not a React
     * bundle, the event is dropped without error.
     */
    public static void emitEvent(String eventName, WritableMap data) {
        BundleInstance bundleInstance = AppManager.getInstance().getSessionState().getCurrentBundleInstance();
        if (bundleInstance != null && bundleInstance instanceof ReactBundleInstance) {
            ((ReactBundleInstance)bundleInstance).getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, data);
        }
    }

    public static void popModules(Integer numCallLevels) {
        WritableMap moduleData = Arguments.createMap();
        // A null count is sent as 1, so popModules(null) emits popModule with numInstancesToPop=1.
        moduleData.putInt("numInstancesToPop", numCallLevels == null ? 1 : numCallLevels);
        emitEvent("popModule", moduleData);
    }

    public static void popToTop() {
        emitEvent("popToTopModule", Arguments.createMap());
    }

    public static void sendStartModule(String targetComponent, String callingTrigger, String callingListener, ValueMap values, Map<String, Object> context) {
        WritableMap moduleData = Arguments.createMap();
        moduleData.putString("modulename", targetComponent);
        moduleData.putString("listener", callingListener);
        moduleData.putString("trigger", callingTrigger);
        moduleData.putMap("configuration", ValueMapper.toWritableMap(values));
        moduleData.putMap("contextData", BridgeConverter.mapToWritableMap(context));

        ModuleEventSender.emitEvent("startModule", moduleData);
    }

}
