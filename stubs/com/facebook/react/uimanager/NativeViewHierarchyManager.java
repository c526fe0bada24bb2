// Stand-in for React Native, which can't run here: views are found by their React tag, which is their id.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

public class NativeViewHierarchyManager {

    private final ReactContext reactContext;

    public NativeViewHierarchyManager(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public View resolveView(int tag) {
        Activity activity = reactContext.getCurrentActivity();
        View view = activity == null ? null : activity.getWindow().getDecorView().findViewById(tag);
        if (view == null) {
            throw new IllegalArgumentException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }
}
