/*
 * Hands React Native the scanner's native module and its view manager, one of each, when the
 * bridge starts.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the scanner module CortexScanningModule and the scanner view CortexScanningViewManager with React Native.
 */
public class CortexPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // A new module is made on each call and bound to the context passed in.
        return Collections.singletonList(new CortexScanningModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The only view manager, so CortexScanningViewManager is the one view this package adds.
        return Collections.singletonList(new CortexScanningViewManager());
    }

}
