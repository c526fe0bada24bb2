/*
 * Runs one React Native application inside the host activity for a component bundle. startFlow
 * builds start props with BundleConverter and, on the UI thread, mounts the bundle into a
 * ReactRootView and makes that view the activity's content. callComponentInstance later shows the
 * view again and emits resume events, while onDone unmounts it and detaches the instance listener.
 * Push messages reach JavaScript as device events through recordEvent and tryRecordEvent, which
 * need a live ReactContext. Activity lifecycle, back-press and key calls are forwarded to the
 * ReactInstanceManager.
 */
package com.ixlalix.operations.react.bundle;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixlalix.operations.api.SessionStore;
import com.ixlalix.operations.bridge.BridgeConverter;
import com.ixlalix.operations.bundle.instance.BundleInstance;
import com.ixlalix.operations.component2.BundleType;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.SessionState;
import com.ixlalix.operations.events.EventEmitter;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;
import com.ixlalix.operations.utils.StringUtil;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class ReactBundleInstance extends BundleInstance {

    /**
     * Supplied by the caller; most methods check it for null and either do nothing or return false
     * when it is absent.
     */
    protected final ReactInstanceManager reactInstanceManager;
    /**
     * The constructor only stores this listener; it is attached in callComponentInstance and
     * removed in onDone.
     */
    protected ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;

    protected ReactRootView reactRootView;

    public ReactBundleInstance(Integer applicationId, String name, String environment, String bundle, String componentid, ReactInstanceManager reactInstanceManager, ReactInstanceManager.ReactInstanceEventListener instanceEventListener) {
        super(applicationId, name, environment, BundleType.BUNDLE, bundle, componentid);

        this.reactInstanceManager = reactInstanceManager;
        // The root view is created eagerly from AppManager's context, so it already exists when
        // startFlow checks for it.
        this.reactRootView = new ReactRootView(AppManager.getInstance().getContext());
        this.reactInstanceEventListener = instanceEventListener;
    }

    /**
     * Builds the event body that JavaScript receives: the filtered data under "data", plus the
     * application name and the timestamp. The timestamp is unboxed into a double because
     * WritableMap has no long type, so it must not be null.
     */
    private WritableMap buildEventMap(Integer applicationId, Long timestamp, Map<String, String> dataMap) {
        WritableMap body = Arguments.createMap();
        WritableMap data = Arguments.createMap();
        // convert Map to WritableMap but ignore internal values like #appid or #user.
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("#appid") && !key.equals("#user")) {
                data.putString(key, entry.getValue());
            }
        }

        body.putString("applicationname", AppManager.getInstance().getAppName(applicationId));
        body.putDouble("timestamp", timestamp);
        body.putMap("data", data);
        return body;
    }

    /**
     * Applies the same key filtering as buildEventMap but returns only the data map, without the
     * name or timestamp.
     */
    private WritableMap buildDataMap(Map<String, String> dataMap ) {
        WritableMap data = Arguments.createMap();
        // convert Map to WritableMap but ignore internal values like #appid or #user.
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("#appid") && !key.equals("#user")) {
                data.putString(key, entry.getValue());
            }
        }
        return data;
    }

    /**
     * Returns 0 when applicationId is 0 or when the store throws. The full message list is fetched
     * only to log its size; the returned number comes from countPendingPushMessages.
     */
    private int getPendingPushMessageCount() {
        int count = 0;
        if (applicationId != 0) {
            try {
                SessionStore sessionStore = AppManager.getInstance().getDataAccess().getPushMessageStore();
                List<?> messages = sessionStore.getPushMessages(applicationId);
                LogUtil.debug(LogTags.of("BundleManager"), "getNumPendingPushMessages: " + messages.size(), LogDestination.CONSOLE_ONLY, this.getClass());
                count = sessionStore.countPendingPushMessages(applicationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns null until the instance manager has created a context; in that case the emitting
     * methods skip their event.
     */
    private ReactContext getReactContext() {
        if(reactInstanceManager != null) {
            return reactInstanceManager.getCurrentReactContext();
        }
        return null;
    }

    public ReactInstanceManager getReactInstanceManager(){
        return this.reactInstanceManager;
    }

    @Override
    public void onDone() {
        // Runs on the UI thread because views may only be touched there. The view is unmounted but
        // the instance manager is kept, so callComponentInstance can attach the listener again
        // later.
        AppManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(LogTags.of("BundleManager"), "softDeallocate " + ReactBundleInstance.this.toString(), LogDestination.CONSOLE_ONLY, ReactBundleInstance.this.getClass());
                if(reactInstanceManager!=null) {
                    reactInstanceManager.removeReactInstanceEventListener(reactInstanceEventListener);
                }
                if(reactRootView!=null){
                    reactRootView.unmountReactApplication();
                }

            }
        });
    }

    /**
     * Emits onPushNotificationTap with the full event body. It does nothing when there is no React
     * context or no data.
     */
    @Override
    public void recordEvent(Integer applicationId, Long timestamp, Map<String, String> data) {
        ReactContext context = getReactContext();

        if (context != null && data != null) {
            WritableMap body = buildEventMap(applicationId, timestamp, data);
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onPushNotificationTap", body);
            LogUtil.debug(LogTags.of("BundleManager"), "sent onPushNotificationTapped event", LogDestination.CONSOLE_ONLY, ReactBundleInstance.class);
        }
    }

    /**
     * Returns true only when an event was emitted, so the caller learns whether JavaScript
     * received the message. With no context or no data it returns false and emits nothing.
     */
    @Override
    public boolean tryRecordEvent(Integer applicationId, Long timestamp, Map<String, String> data) {
        ReactContext context = getReactContext();
        if (context != null && data != null) {

            boolean olDataMessages = ParseUtils.parseBooleanOrDefault("false", false);
            WritableMap body = null;
            if(olDataMessages){
                body = buildDataMap(data);
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("pushMessage", body);
            } else {
                // This branch sends the full event body, as recordEvent does, but under the
                // onPushDataMessage name.
                body = buildEventMap(applicationId, timestamp, data);
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onPushDataMessage", body);
            }
            LogUtil.debug(LogTags.of("BundleManager"), "sent onPushDataMessage event", LogDestination.CONSOLE_ONLY, ReactBundleInstance.class);
            return true;
        }
        return false;
    }

    /**
     * Unmounts the view before telling the manager that the host is gone. Unlike onDone, this runs
     * on the calling thread.
     */
    @Override
    public void onDestroy(Activity activity) {
        LogUtil.debug(LogTags.of("BundleManager"), "onAppDestroy() " + toString(), LogDestination.CONSOLE_ONLY, ReactBundleInstance.class);
        if(reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
        if(reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(activity);
        }
    }

    /**
     * Shows an already started bundle again. It re-adds the listener that onDone removed, sets the
     * root view as content, then emits finishedTrigger with the trigger data followed by
     * resumeBundle. As in createStartBundle, listenerName goes under "trigger" and trigger under
     * "listener".
     */
    @Override
    public void callComponentInstance(String listenerName, String trigger, Map<String, Object> contextData, int flow) {
        AppManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LogUtil.debug(LogTags.of("BundleManager"), "resume ReactApplication " + ReactBundleInstance.this.toString(), LogDestination.CONSOLE_ONLY, ReactBundleInstance.this.getClass());

                getReactInstanceManager().addReactInstanceEventListener(reactInstanceEventListener);

                AppManager.getInstance().getActivity().setContentView(reactRootView);
                WritableMap eventData = Arguments.createMap();
                if( !StringUtil.isEmpty(listenerName)) {  eventData.putString("trigger", listenerName) ; }
                if( !StringUtil.isEmpty(trigger)) {  eventData.putString("listener", trigger) ; }

                if( contextData != null) {
                    eventData.putMap("contextData", BridgeConverter.mapToWritableMap(contextData));
                }
                ReactContext currentReactContext = reactInstanceManager.getCurrentReactContext();
                // Without a React context the view is still shown, but neither event is sent.
                if (currentReactContext == null) {
                    return;
                }
                currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("finishedTrigger", eventData);
                currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("resumeBundle", null);


            }
        });
    }

    /**
     * Resumes the React host. The pending push count is read only for logging, and any error from
     * the store is ignored.
     */
    @Override
    public void onResume(Activity activity, DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler) {
        LogUtil.debug(LogTags.of("BundleManager"), "onAppResume() " + toString(), LogDestination.CONSOLE_ONLY, ReactBundleInstance.class);
        if(this.reactInstanceManager != null) {
            reactInstanceManager.onHostResume(activity, defaultHardwareBackBtnHandler);
            try {
                int count = AppManager.getInstance().getDataAccess().getPushMessageStore().countPendingPushMessages(applicationId);
                LogUtil.debug(LogTags.of("BundleManager"), "onAppResume()-numPendingPushMessages: " + count, LogDestination.CONSOLE_ONLY, this.getClass());
            } catch(Exception e){
                // we do not care about errors here
            }

        }
    }

    /**
     * Throws ClientException when the manager, the root view or the bundle name is missing. The
     * start bundle is built on the calling thread, and Java evaluates arguments left to right, so
     * takePendingPushMessage runs before getPendingPushMessageCount. No pending message is taken
     * when applicationId equals SessionState.NO_APP_ID. The trigger argument is passed as
     * createStartBundle's listenerName, so it ends up under the "trigger" key.
     */
    @Override
    @SneakyThrows
    public void startFlow(ValueMap configuration, String trigger, String listener, Map<String, Object> contextData) {
        if (reactInstanceManager != null && reactRootView != null && !StringUtil.isEmpty(this.bundleName)) {

            Bundle bundle = BundleConverter.createStartBundle(configuration,trigger, listener, contextData, applicationId != SessionState.NO_APP_ID ? AppManager.getInstance().takePendingPushMessage(applicationId) : null, getPendingPushMessageCount());

            AppManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug(LogTags.of("BundleManager"), "starting ReactApplication " + ReactBundleInstance.this.toString(), LogDestination.CONSOLE_ONLY, ReactBundleInstance.this.getClass());
                    // Both starting the application and replacing the content view happen on the
                    // UI thread, after the props bundle has been fixed.
                    reactRootView.startReactApplication(
                            reactInstanceManager,
                            bundleName,
                            bundle
                    );
                    AppManager.getInstance().getActivity().setContentView(reactRootView);
                }
            });
        } else {
            throw new ClientException(ClientExceptionCode.ComponentManagerBundleNotExistsError, "Could not execute bundle '" + this.bundleName + "'.", LogTags.of(
                    "ComponentManager", "ReactNativeBundleInstance"),
                    null
            );
        }
    }

    @Override
    public boolean handleFlow(Map<String, Object> parameters) {
        return false;
    }

    /**
     * Returns true whenever a manager exists, handing the back press to React Native instead of
     * the activity.
     */
    @Override
    public boolean handleBackPress() {
        if(this.reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The menu key opens React Native's developer options dialog. Any other key, or a missing
     * manager, returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && this.reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return false;
    }

    /**
     * The key is used as the event name passed to EventEmitter; the value is turned into a string
     * only for the log.
     */
    @Override
    public void setAttribute(String key, Object param) {

        LogUtil.debug(LogTags.of("BundleManager"), "emitEvent(eventname= " + key + ", eventdata=" + (param != null ? param.toString() : "null")
        + ") for " + this.toString(), LogDestination.CONSOLE_ONLY, ReactBundleInstance.class);
        EventEmitter.emitEvent(key, param);
    }

    @Override
    public boolean previous() {
        return false;
    }

    /**
     * Forwards the pause to the manager when one is present.
     */
    @Override
    public void onPause(Activity activity) {
        LogUtil.debug(LogTags.of("BundleManager"), "onAppPause() " + this.toString(), LogDestination.CONSOLE_ONLY, ReactBundleInstance.class);
        if(reactInstanceManager != null) {
            reactInstanceManager.onHostPause(activity);
        }
    }

    /**
     * Used in the log lines above to identify the instance by its application id, bundle name,
     * manager and view.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BundleInstance=[");
        sb.append("applicationId=").append(this.applicationId);
        sb.append(", bundlename=").append(this.bundleName);
        sb.append(", reactInstanceManager=").append(this.reactInstanceManager);
        sb.append(", reactNativeRootView=").append(this.reactRootView);
        sb.append("]");
        return sb.toString();
    }
}
