// Stand-in for React Native, which can't run here: holds the native modules and host lifecycle; calls into
// JavaScript modules are recorded in JSRecord.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.common.LifecycleState;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {

    /** The context holding the instance state; a themed context shares its application context's. */
    private final ReactContext root;
    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Set<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArraySet<>();
    private WeakReference<Activity> currentActivity;
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;

    public ReactContext(Context base) {
        super(base);
        root = this;
    }

    protected ReactContext(Context base, ReactContext instanceContext) {
        super(base);
        root = instanceContext.root;
    }

    public void initializeWithModules(Collection<NativeModule> modules) {
        for (NativeModule module : modules) {
            // Keyed by the exact runtime class, so getNativeModule with an interface or superclass
            // gives null here; React Native looks modules up by name.
            root.nativeModules.put(module.getClass(), module);
        }
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return moduleInterface.cast(root.nativeModules.get(moduleInterface));
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        final String module = jsInterface.getSimpleName();
        // Each call makes a new proxy, so two results are never equal; React Native caches one
        // instance per interface.
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : module;
                    }
                    JSRecord.add(module, method.getName(), args);
                    return null;
                }));
    }

    public Activity getCurrentActivity() {
        return root.currentActivity == null ? null : root.currentActivity.get();
    }

    public void addLifecycleEventListener(final LifecycleEventListener listener) {
        root.lifecycleListeners.add(listener);
        if (root.lifecycleState == LifecycleState.RESUMED) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (root.lifecycleListeners.contains(listener)) {
                    listener.onHostResume();
                }
            });
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        root.lifecycleListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        root.lifecycleState = LifecycleState.RESUMED;
        root.currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : root.lifecycleListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        root.lifecycleState = LifecycleState.BEFORE_RESUME;
        for (LifecycleEventListener listener : root.lifecycleListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        root.lifecycleState = LifecycleState.BEFORE_CREATE;
        for (LifecycleEventListener listener : root.lifecycleListeners) {
            listener.onHostDestroy();
        }
        root.currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No module in this stand-in listens for activity results.
    }
}
