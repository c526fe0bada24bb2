// Stand-in for React Native, which can't run here: holds the view managers and runs UI blocks on the main thread.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final List<ViewManager> viewManagers;
    private final NativeViewHierarchyManager hierarchyManager;
    private final EventDispatcher eventDispatcher;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        this.viewManagers = viewManagers;
        this.hierarchyManager = new NativeViewHierarchyManager(reactContext);
        this.eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public ViewManager resolveViewManager(String className) {
        for (ViewManager viewManager : viewManagers) {
            if (viewManager.getName().equals(className)) {
                return viewManager;
            }
        }
        // An unknown name gives null here; React Native throws.
        return null;
    }

    public void addUIBlock(final UIBlock block) {
        // Posted at once, not after the next UI batch as in React Native.
        new Handler(Looper.getMainLooper()).post(() -> block.execute(hierarchyManager));
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }
}
