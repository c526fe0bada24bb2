// Stand-in for React Native, which can't run here: device events go to JSRecord instead of JavaScript.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeviceEventManagerModule extends ReactContextBaseJavaModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    private final DefaultHardwareBackBtnHandler backBtnHandler;

    public DeviceEventManagerModule(ReactApplicationContext reactContext, DefaultHardwareBackBtnHandler backBtnHandler) {
        super(reactContext);
        this.backBtnHandler = backBtnHandler;
    }

    @Override
    public String getName() {
        return "DeviceEventManager";
    }

    /** Tells JavaScript of a back press; JavaScript answers with invokeDefaultBackPressHandler when it leaves it. */
    public void emitHardwareBackPressed() {
        getReactApplicationContext().getJSModule(RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
    }

    @ReactMethod
    public void invokeDefaultBackPressHandler() {
        backBtnHandler.invokeDefaultOnBackPressed();
    }
}
