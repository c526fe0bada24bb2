// Stand-in for React Native, which can't run here: no JavaScript runs; creating the context instantiates every
// package's native modules and view managers, and what would go to JavaScript is recorded in JSRecord.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final String jsBundle;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private Activity currentActivity;
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;
    private ReactContext currentReactContext;

    ReactInstanceManager(Application application, Activity currentActivity, String jsBundle,
                         List<ReactPackage> packages, LifecycleState initialLifecycleState) {
        this.application = application;
        this.currentActivity = currentActivity;
        this.jsBundle = jsBundle;
        this.packages = packages;
        this.lifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** The file or asset ("assets://name") whose JavaScript React Native would run. */
    String getJSBundleFile() {
        return jsBundle;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    public void createReactContextInBackground() {
        // Unlike React Native, where a second call to this method fails an assertion and reloading
        // must go through recreateReactContextInBackground, a call made while a context exists
        // does nothing here.
        if (currentReactContext == null) {
            recreateReactContextInBackground();
        }
    }

    /** Done at once on the calling thread: the old context is paused, a new one is set up and its root views run. */
    public void recreateReactContextInBackground() {
        if (currentReactContext != null && lifecycleState == LifecycleState.RESUMED) {
            currentReactContext.onHostPause();
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        modules.add(new DeviceEventManagerModule(context, this::invokeDefaultOnBackPressed));
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        modules.add(new UIManagerModule(context, viewManagers));
        context.initializeWithModules(modules);
        currentReactContext = context;
        if (lifecycleState == LifecycleState.RESUMED && currentActivity != null) {
            context.onHostResume(currentActivity);
        }
        for (ReactRootView rootView : new ArrayList<>(attachedRootViews)) {
            rootView.runApplication(context);
        }
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(context);
        }
    }

    void attachRootView(ReactRootView rootView) {
        attachedRootViews.add(rootView);
        if (currentReactContext == null) {
            createReactContextInBackground();
        } else {
            rootView.runApplication(currentReactContext);
        }
    }

    void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        this.defaultBackButtonHandler = defaultBackButtonHandler;
        this.currentActivity = activity;
        this.lifecycleState = LifecycleState.RESUMED;
        // React Native resumes the context only when the state moves out of BEFORE_CREATE or
        // BEFORE_RESUME, whereas this stub resumes it again even when the state was already
        // RESUMED.
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        // The activity argument is ignored here, whereas React Native asserts that the paused
        // activity is the current one.
        this.defaultBackButtonHandler = null;
        if (lifecycleState == LifecycleState.RESUMED && currentReactContext != null) {
            currentReactContext.onHostPause();
        }
        this.lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity != currentActivity) {
            return;
        }
        if (lifecycleState == LifecycleState.RESUMED && currentReactContext != null) {
            currentReactContext.onHostPause();
        }
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy();
        }
        this.lifecycleState = LifecycleState.BEFORE_CREATE;
        this.currentActivity = null;
    }

    /** With a context, JavaScript decides (event "hardwareBackPress"); without one the default handler runs. */
    public void onBackPressed() {
        if (currentReactContext == null) {
            invokeDefaultOnBackPressed();
        } else {
            currentReactContext.getNativeModule(DeviceEventManagerModule.class).emitHardwareBackPressed();
        }
    }

    private void invokeDefaultOnBackPressed() {
        if (defaultBackButtonHandler != null) {
            defaultBackButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    /** The developer menu does not exist in this stand-in (developer support is off). */
    public void showDevOptionsDialog() {
    }
}
