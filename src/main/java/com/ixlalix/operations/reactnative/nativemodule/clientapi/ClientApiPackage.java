/*
 * Hands React Native the single native module ClientApiModule when the bridge builds its modules;
 * the package adds no UI.
 */
package com.ixlalix.operations.reactnative.nativemodule.clientapi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers ClientApiModule with React Native. This package supplies no view managers.
 */
public class ClientApiPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // A new ClientApiModule is made on each call and bound to the context passed in.
        return Collections.singletonList(new ClientApiModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list, since this package adds no native views.
        return Collections.emptyList();
    }

}
