// Stand-in for React Native, which can't run here: a real FrameLayout; since no JavaScript renders into it, it
// shows the name of the app it runs, and the run is recorded in JSRecord as AppRegistry.runApplication.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSRecord;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
        // The generated id serves as the root tag sent to AppRegistry, whereas React Native takes
        // the tag from its UI manager.
        setId(View.generateViewId());
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
        reactInstanceManager.attachRootView(this);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
            JSRecord.add("AppRegistry", "unmountApplicationComponentAtRootTag", getId());
            reactInstanceManager = null;
        }
        removeAllViews();
    }

    void runApplication(ReactContext reactContext) {
        WritableMap appParams = Arguments.createMap();
        appParams.putInt("rootTag", getId());
        if (appProperties != null) {
            appParams.putMap("initialProps", Arguments.fromBundle(appProperties));
        }
        JSRecord.add("AppRegistry", "runApplication", jsModuleName, appParams);
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText(jsModuleName + "\n(" + reactInstanceManager.getJSBundleFile() + ")");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
