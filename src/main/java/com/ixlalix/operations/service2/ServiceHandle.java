/*
 * Wraps one service's Intent and starts or stops the service through the stored Context. The
 * Intent is addressed by action and package and carries JSON parameters as an extra. Callers build
 * the handle, call start(), and later call stop(), which reuses the same Intent. A
 * ServiceConnection field forwards connect, disconnect and null-binding callbacks to the optional
 * ServiceListener, tagged with the service name. Separately, start() reports onServiceConnected on
 * its own.
 */
package com.ixlalix.operations.service2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

/** Handle for a service. Holds the service's intent and is used for starting and stopping the service.*/
public class ServiceHandle {
    private final String tag = ServiceHandle.class.getSimpleName();
    private Context context;
    private String serviceName;
    private String packageName;
    private String action;
    private Intent intent;
    private ServiceListener listener;

    /**
     * Each callback logs, then passes on only the service name, and skips the listener when it is
     * null.
     */
    protected ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.debug(LogTags.tags("ServiceManager", "ServiceConnection"), "onServiceConnected(servicename=" + serviceName + ")", LogDestination.CONSOLE_ONLY, getClass());
            if(listener != null) {
                listener.onServiceConnected(serviceName);
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.debug(LogTags.tags("ServiceManager", "ServiceConnection"), "onServiceDisconnected(servicename=" + serviceName + ")", LogDestination.CONSOLE_ONLY, getClass());
            if(listener != null) {
                listener.onServiceDisconnected(serviceName);
            }
        }

        public void onNullBinding(ComponentName componentName) {
            LogUtil.debug(LogTags.tags("ServiceManager", "ServiceConnection"), "onNullBinding(servicename=" + serviceName + ", componentName=" + (componentName == null ? "null" : componentName) + ")", LogDestination.CONSOLE_ONLY, getClass());
            if(listener != null) {
                listener.onNullBinding(serviceName);
            }
        }
    };

    public ServiceHandle(Context context, String serviceName, String packageName, String action, String paramsAsJsonString, ServiceListener listener) {
        this.context = context;
        this.serviceName = serviceName;
        this.packageName = packageName;
        this.action = action;
        // The action string names the Intent, and setPackage limits resolution to that package.
        this.intent = new Intent(action);
        this.intent.setPackage(this.packageName);
        this.intent.putExtra("paramsAsJSON", paramsAsJsonString); // pass params as JSON string
        this.listener = listener;
    }

    public void start() {
        LogUtil.debug(LogTags.tags("ServiceManager", "ServiceConnection"), "starting service (servicename=" + serviceName + ")", LogDestination.CONSOLE_ONLY, ServiceHandle.class);
        // Android O (API 26) and newer need startForegroundService here; earlier versions use
        // startService.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        // The listener hears onServiceConnected as soon as the start request is sent, not after
        // any binding.
        if(listener != null) {
            listener.onServiceConnected(serviceName); // just notify for start
        }
    }

    /**
     * Stopping uses the same Intent that started the service, so it addresses the same action and
     * package.
     */
    public void stop() {
        context.stopService(intent);
    }

}
