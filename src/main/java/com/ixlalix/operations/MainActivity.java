/*
 * Single activity that hosts the React Native UI and hands Android lifecycle events to AppManager.
 * onCreate configures the window, may enable StrictMode and the splash screen, then initializes
 * the AppManager singleton, whose session state later receives pause, resume, destroy, back
 * presses, key-up events and push messages. Most callbacks write a console-only debug line tagged
 * AppLifecycle. The activity also serves as React Native's back-button handler and permission
 * host, keeping one pending PermissionListener between a request and its result.
 */
package com.ixlalix.operations;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.EventRecorder;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.PushMessage;
import com.ixlalix.operations.reactnative.nativemodule.splash.SplashController;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.WindowUtils;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;
import com.ixlalix.operations.utils.PushMessageParser;

public class MainActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private final String tag =  MainActivity.class.getSimpleName();

    /**
     * Assigned in onCreate; the other callbacks dereference it directly, so they rely on onCreate
     * having run first.
     */
    private AppManager appContainer;


    /**
     * Set by requestPermissions and cleared only once the listener reports it handled a result.
     */
    private PermissionListener permissionListener;

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(
                LogTags.of("AppLifecycle"),
                "onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode +
                        ")",
                LogDestination.CONSOLE_ONLY,
                getClass());
        // Looks the singleton up again instead of using the field, then forwards the result to the
        // React context.
        AppManager.getInstance().getReactContext().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The session state gets the back press first; the default back behaviour runs only when
        // it returns false.
        if (!appContainer.getSessionState().handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Passing null means the superclass restores no saved instance state; the real bundle is
        // only logged.
        super.onCreate(null);
        LogUtil.debug(
                LogTags.of("Init", "AppLifecycle"),
                "onCreate(savedInstanceState=" + savedInstanceState + ")",
                LogDestination.CONSOLE_ONLY,
                getClass());

        WindowUtils.configureWindow(getWindow());

        if (ParseUtils.parseBooleanOrDefault("false", false)) {
            // When enabled, StrictMode reports every thread and VM violation to the log, and
            // thread violations also flash the screen.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyFlashScreen()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }

        if (ParseUtils.parseBooleanOrDefault("false", false)) {
            SplashController.getInstance().show(this);
        }

        appContainer = AppManager.getInstance();
        // Receives the activity and its launching intent; everything after onCreate that uses
        // appContainer depends on this call.
        appContainer.init(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.debug(LogTags.of("AppLifecycle"), "onDestroy()", LogDestination.CONSOLE_ONLY, getClass());
        // Session teardown runs first; the data-access and splash steps each have their own try,
        // so a failure in one still lets the next run.
        appContainer.getSessionState().onDestroy(this);
        try {
            appContainer.getDataAccess().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SplashController.getInstance().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Short-circuits: super.onKeyUp runs only when the session state does not consume the key.
        return appContainer.getSessionState().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.debug(LogTags.of("AppLifecycle"), "onNewIntent()", LogDestination.CONSOLE_ONLY, getClass());

        if (intent.getExtras() != null) {
            // Logs every extra as a key and value pair, reading the extras bundle again on each
            // step.
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                LogUtil.debug(
                        LogTags.of("AppLifecycle"),
                        "onNewIntent(): key: " + key + ", value: " + value,
                        LogDestination.CONSOLE_ONLY,
                        getClass());
            }
        }

        // record a push message carried by the new intent
        PushMessage message = PushMessageParser.parsePushMessage(intent);
        // Only a parsed message is recorded, and only when a session state exists to receive it.
        if (message != null) {
            EventRecorder eventRecorder = appContainer.getSessionState();
            if (eventRecorder != null) {
                eventRecorder.recordEvent(
                        message.getApplicationId(), message.getTimestamp(), message.getDataMap());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(LogTags.of("AppLifecycle"), "onPause()", LogDestination.CONSOLE_ONLY, getClass());

        appContainer.getSessionState().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.debug(LogTags.of("AppLifecycle"),
                "onRequestPermissionsResult(requestCode=" + requestCode + ", permissions=" +
                        permissions + ", grantResults=" + grantResults + ")",
                LogDestination.CONSOLE_ONLY,
                getClass()
        );
        // A listener that returns false stays registered and receives later permission results
        // too.
        if (this.permissionListener != null && this.permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            this.permissionListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(LogTags.of("AppLifecycle"), "onResume()", LogDestination.CONSOLE_ONLY, getClass());
        // The activity is passed as both arguments.
        appContainer.getSessionState().onResume(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug(LogTags.of("AppLifecycle"), "onStart()", LogDestination.CONSOLE_ONLY, getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(LogTags.of("AppLifecycle"), "onStop()", LogDestination.CONSOLE_ONLY, getClass());

    }

    @Override
    @TargetApi(23)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        LogUtil.debug(LogTags.of("AppLifecycle"), "requestPermissions(permissions=" + permissions + ", requestCode=" + requestCode + ")",
                LogDestination.CONSOLE_ONLY, getClass());
        this.permissionListener = listener;
        // Calls the framework two-argument requestPermissions; the outcome arrives in
        // onRequestPermissionsResult, which hands it to the stored listener.
        this.requestPermissions(permissions, requestCode);
    }
}
