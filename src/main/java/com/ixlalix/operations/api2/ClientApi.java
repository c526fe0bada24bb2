/*
 * Routes a call named by manager and method to one of the registered manager APIs and reports the
 * outcome through an ApiCallback. callMethod first resolves the method id for the requested
 * version, and an unknown manager or method is logged and reported at once on the caller's thread.
 * A known call runs on a newly started thread, where handle's result goes to onSuccess. Any
 * exception is logged, wrapped as a JSON error that carries the request context, and passed to
 * onError. The managers map is filled once in the constructor and only read afterwards.
 */
package com.ixlalix.operations.api2;

import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.api.app.AppManagerApi;
import com.ixlalix.operations.api.backup.BackupManagerApi;
import com.ixlalix.operations.api.bundle.BundleManagerApi;
import com.ixlalix.operations.datamanager.api.DataManagerApi;
import com.ixlalix.operations.logging.LoggingManagerApi;
import com.ixlalix.operations.login.LoginManagerApi;
import com.ixlalix.operations.module.ModuleManagerApi;
import com.ixlalix.operations.service.ServiceManagerApi;
import com.ixlalix.operations.sync.api.SyncManagerApi;
import com.ixlalix.operations.serializer.UuidComponent;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.StackTraces;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Catches all the exceptions thrown by the managers and converts them to
 * JSON strings that are passed to the caller.
 *
 */
public class ClientApi {

    // ====================================================================================================

    private Map<String, ApiBase> managers;
    private AppManager operations;

    // ====================================================================================================

    public ClientApi(AppManager operationsLib) {

        // Keys are the manager names callers send, and a name not listed gets the
        // unsupported-method error; UtilsManager is served by UuidComponent.
        managers = new HashMap<String, ApiBase>();
        managers.put("AppManager", new AppManagerApi(operationsLib));
        managers.put("SyncManager", new SyncManagerApi(operationsLib));
        managers.put("LoginManager", new LoginManagerApi(operationsLib));
        managers.put("DataManager", new DataManagerApi(operationsLib));
        managers.put("BundleManager", new BundleManagerApi(operationsLib));
        managers.put("ModuleManager", new ModuleManagerApi(operationsLib));
        managers.put("ServiceManager", new ServiceManagerApi(operationsLib));
        managers.put("LoggingManager", new LoggingManagerApi(operationsLib));
        managers.put("UtilsManager", new UuidComponent(operationsLib));
        managers.put("BackupManager", new BackupManagerApi(operationsLib));

        this.operations = operationsLib;
    }

    // ====================================================================================================

    private short lookupMethodId(String managerName, short requestConst, String methodName) {

        // An unknown manager name yields the same Short.MIN_VALUE sentinel as an unknown method,
        // so callers see one error for both.
        if (managers.containsKey(managerName))
            return managers.get(managerName).getMethodId(requestConst, methodName);

        return Short.MIN_VALUE;
    }

    // ----------------------------------------------------------------------------------------------------

    //
    // layer between the frontend and the actual methods that should be called.
    // the method is looked up in the registered managers and run on a new thread;
    // errors are reported to the callback as JSON strings.
    //
    public void callMethod(String managerName, short requestConst, String methodName, Map<String, Object> parameters,
            ApiCallback callback) {

        final String transferManager = managerName;
        final short transferRequestConst = requestConst;
        final String transferMethod = methodName;
        final Map<String, Object> transferParameters = parameters;
        // requestConst selects the API version for this lookup and is also passed to handle as its
        // requestId.
        final short transferMethodId = lookupMethodId(managerName, requestConst, methodName);

        // This branch runs on the caller's thread, so onError can fire before callMethod returns,
        // whereas results and handle failures always arrive from the worker thread.
        if (transferMethodId == Short.MIN_VALUE) {
            ClientExceptionCode err = ClientExceptionCode.UnsupportedMethodError;

            String clientError = new ClientException(err, "ClientJSApi error: Unsupported method ")
                    .getAdditionalAsJsonStringClientApi(transferRequestConst, transferManager, transferMethod,
                            transferParameters);

            // Logged as a warning, while failures inside handle are logged as errors.
            operations.logError((short) err.ordinal(), "ClientJSApi error", null, clientError, LogLevel.WARNING,
                    FileOperation.EXECUTE);
            callback.onError(clientError);
            return;
        }

        // A fresh thread is created and started for every call, so callbacks for separate calls
        // may arrive in any order.
        Thread methodHandler = new Thread() {
            @Override
            public void run() {

                try {
                    Object result = managers.get(managerName).handle(transferRequestConst, transferMethodId,
                            transferParameters);
                    callback.onSuccess(result);
                } catch (Exception e) {
                    // Every exception is first written to the console, then classified below.
                    LogUtil.error(LogTags.of("SyncManagerAPI", "ClientAPI"), e.getMessage(), e, LogDestination.CONSOLE_ONLY, getClass());
                    if (e instanceof ClientException) {
                        // A ClientException keeps its own error code and tags; the tags appear in
                        // the log title, or an empty string when they are null.
                        ClientException ce = (ClientException) e;

                        // Log error message
                        List<String> tags = ce.getTags();
                        String tagStr = (tags != null) ? tags.toString() : "";
                        String clientError = ce.getAdditionalAsJsonStringClientApi(transferRequestConst, transferManager, transferMethod,
                                transferParameters);
                        operations.logError((short) ce.getErrorCode().ordinal(), "ClientAPI Error " + tagStr,
                                StackTraces.format(e), clientError, LogLevel.ERROR, FileOperation.EXECUTE);

                        callback.onError(clientError);
                    } else {
                        // Any other exception is wrapped as UnknownError with its message, so
                        // onError receives JSON built by the same
                        // getAdditionalAsJsonStringClientApi call in every case.
                        ClientExceptionCode unknownError = ClientExceptionCode.UnknownError;
                        String clientError = new ClientException(unknownError, "ClientJSApi error: " + LogUtil.exceptionMessage(e))
                                .getAdditionalAsJsonStringClientApi(transferRequestConst, transferManager, transferMethod, transferParameters);

                        operations.logError((short) unknownError.ordinal(), "ClientJSApi error", StackTraces.format(e), clientError, LogLevel.ERROR,
                                FileOperation.EXECUTE);

                        callback.onError(clientError);
                    }
                }
            }
        };
        // callMethod returns as soon as the thread starts, without waiting for the result.
        methodHandler.start();
    }
}
