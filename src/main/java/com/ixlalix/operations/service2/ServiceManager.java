/*
 * Runs JavaScript functions from stored service bundles in a fresh V8 engine, and starts or stops
 * Android services by name. For the current application, callFunction checks that the bundle and
 * its .js files exist and that params are a list or null. It then loads the files into a
 * V8Instance, executes the function and maps script failures to ClientException. startService adds
 * the client package name to JSON params, builds a ServiceHandle, records it in a name-keyed map
 * and starts it. stopService looks the handle up in that map, stops it and removes the entry.
 */
package com.ixlalix.operations.service2;

import com.eclipsesource.v8.V8ScriptException;
import com.eclipsesource.v8.V8ScriptExecutionException;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.VersionedItem;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.jsengine.v8.V8Instance;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/** Starts and stops services, i.e. Service Bundles. */
public class ServiceManager {
    private final String tag = ServiceManager.class.getSimpleName();
    private AppManager container;
    private final Map<String, ServiceHandle> services; // ServiceName -> ServiceHandle

    public ServiceManager(AppManager container) {
        this.container = container;
        this.services = new HashMap<String, ServiceHandle>();
    }

    /**
     * SneakyThrows lets the ClientExceptions below leave the method without a throws clause.
     */
    @SneakyThrows
    public Object callFunction(String bundlename, String functionname, Object paramsAsJSONObject) {

        // The bundle lookup and the file lookup below are both scoped to this application id.
        Integer applicationId = this.container.getCurrentAppId();

        String logMessage =
                "callFunction(applicationId=" + applicationId +
                ", bundlename=" + bundlename +
                ", functionname=" + functionname +
                " params=" + ((paramsAsJSONObject != null) ? paramsAsJSONObject.toString() : "null") +
                        ")";
        LogUtil.debug(LogTags.tags("ServiceManager"), logMessage, LogDestination.CONSOLE_ONLY, ServiceManager.class);

        Object ret = null;

        try {
            ServiceApi serviceApi = this.container.getDataAccess();

            // bundle exists?
            if(serviceApi.getBundleStore().getBundle(applicationId, bundlename) == null) {
                String errorMessage = "No Service Bundle found for bundlename="+bundlename+" / applicationId="+applicationId;
                throw new ClientException(ClientExceptionCode.BUNDLE_NOT_FOUND,
                        errorMessage, LogTags.tags("ServiceManager"), new Exception(errorMessage));
            }

            // bundle files exist?
            List<VersionedItem> bundleFiles = serviceApi.getBundleFileStore().listBundleFileMetadata(applicationId, bundlename, new String[]{".js"});
            // A null list and an empty list both mean the bundle has no .js file to load.
            if(bundleFiles == null || bundleFiles.size() == 0) {
                String errorMessage = "No service Bundle files found for bundlename="+bundlename+", applicationId="+applicationId;
                throw new ClientException(ClientExceptionCode.BUNDLE_FILE_NOT_FOUND,
                        errorMessage, LogTags.tags("ServiceManager"), new Exception(errorMessage));
            }

            // check params
            if(paramsAsJSONObject != null && !(paramsAsJSONObject instanceof List)) {
                // Anything other than null or a List is rejected, so a single object or a plain
                // string fails before any engine starts.
                throw new ClientException(ClientExceptionCode.INVALID_METHOD_PARAMS,
                        "ServiceManager.callFunction() expects an array or null for params.", LogTags.tags("ServiceManager"),
                        new Exception("ServiceManager.callFunction() expects an array or null for params."));
            }

            // Each call gets its own engine, and the release in finally frees it even when loading
            // or execution throws.
            V8Instance v8Instance = new V8Instance(true);
            try {
                v8Instance.initServiceBundle(bundleFiles);
                // Null params pass through the cast as null.
                ret = v8Instance.executeFunction(functionname, (List)paramsAsJSONObject);
            } finally {
                v8Instance.release();
            }

        } catch (ClientException cex) {
            // ClientExceptions raised above are rethrown as they are rather than wrapped again.
            throw cex;
        } catch (V8ScriptExecutionException e) {
            // an error occurred IN the js-method
            String errorMessage = "ServiceManager.callFunction(bundlename="+bundlename+", functionname="+functionname+") failed";
            // V8ScriptExecutionException extends V8ScriptException, so it has to be caught first
            // to reach this branch.
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR,errorMessage, LogTags.tags("ServiceManager"), e);
        } catch (V8ScriptException e) {
            // an error occurred OUTSIDE the js-method, maybe syntax error
            String errorMessage = "ServiceManager.callFunction(bundlename="+bundlename+", functionname="+functionname+") failed";
            throw new ClientException(ClientExceptionCode.SCRIPT_EXECUTION_ERROR,errorMessage, LogTags.tags("ServiceManager"), e);
        }

        return ret;

    }

    public void startService(String servicename, String packagename, String params, ServiceListener listener) {

        LogUtil.debug(LogTags.tags("ServiceManager"), "startService(servicename=" + servicename + ", packagename=" + packagename + ", params=" + params + ")", LogDestination.CONSOLE_ONLY, ServiceManager.class);

        // pass the application's package name to the service
        String paramsAsJsonString = params;
        try {
            // Empty params are passed on unchanged; otherwise they must parse as a JSON object,
            // e.g. {"a":1} gains a clientPackageName entry holding the activity's package name
            // alongside a.
            if(!StringUtil.isEmpty(params)) {
                JSONObject jsonParams = new JSONObject(params);
                jsonParams.put("clientPackageName", this.container.getActivity().getPackageName());
                paramsAsJsonString = jsonParams.toString();
            }
        } catch(JSONException ex) {
            // On a parse failure the stack trace is printed and the original params string goes to
            // the service unchanged.
            ex.printStackTrace();
        }
        // The package name serves as both the Intent's action and its package.
        ServiceHandle serviceHandle = new ServiceHandle(this.container.getContext(), servicename, packagename, packagename, paramsAsJsonString, listener);
        // The handle is registered before start(), so stopService can still find it if starting
        // throws.
        services.put(servicename, serviceHandle);

        // Starting again under the same name replaces the stored handle, so stopService then
        // reaches only the newest one.
        serviceHandle.start();
    }

    public void stopService(String servicename) {
        // An unknown name skips the stop and the logging, and the remove below then changes
        // nothing.
        ServiceHandle serviceHandle = services.get(servicename);
        if (serviceHandle != null) {
            serviceHandle.stop();
            LogUtil.debug(LogTags.tags("ServiceManager"), "stopService(servicename=" + servicename + ")", LogDestination.CONSOLE_ONLY, ServiceManager.class);
        }
        services.remove(servicename);
    }
}
