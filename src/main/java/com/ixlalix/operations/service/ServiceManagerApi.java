/*
 * Forwards client calls to the service manager. Id 1 invokes a named function in a bundle and
 * returns its result, while ids 50 and 51 start and stop a service and return null. getMethodIds
 * publishes the same three names for versions 1 and 2 and an empty table for any other version.
 */
package com.ixlalix.operations.service;

import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;

import java.util.HashMap;
import java.util.Map;

public class ServiceManagerApi extends ApiBase {

    public ServiceManagerApi(AppManager ami) {
        super(ami);
    }

    @Override
    public Object handle(int handlerType, short methodId, Map<String, Object> parameters)
            throws ClientException {
        switch(methodId) {
            case 1:
                String bundleName = (String)getParamOrDefault("bundlename", parameters, null);
                String functionName = (String)getParamOrDefault("functionname", parameters, null);
                // params is passed on as a plain Object, so whatever type the client sent reaches
                // callFunction unchanged, and a missing params arrives as null.
                Object args = getParamOrDefault("params", parameters, null);
                return operations.getServiceManager().callFunction(
                        bundleName, functionName, args);
            case 50:
                String bundleNameStart = (String)getParamOrDefault("servicename", parameters, null);
                String packageNameStart = (String)getParamOrDefault("packagename", parameters, null);
                // Unlike callFunction's params, jsonparams must be a String or the cast fails.
                String argsStart = (String)getParamOrDefault("jsonparams", parameters, null);
                // The fourth argument is null for every start made through this API.
                operations.getServiceManager().startService(
                        bundleNameStart, packageNameStart, argsStart, null);
                return null;
            case 51:
                String bundleNameStop = (String)getParamOrDefault("servicename", parameters, null);
                // Stopping needs only the service name; packagename is not read for this id.
                operations.getServiceManager().stopService(bundleNameStop);
                return null;
            default:
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError, "Unsupported methodId: " + methodId, LogTags.of("ServiceManager"), null);
        }
    }

    @Override
    protected Map<String, Short> getMethodIds(short versionId) {
        Map<String, Short> methodIds = new HashMap<>();
        switch (versionId) {
            // Versions 1 and 2 fall through to one shared table, with ids 50 and 51 kept apart
            // from id 1.
            case 1:
            case 2:
                methodIds.put("callFunction", Short.valueOf((short) 1));
                methodIds.put("startService", Short.valueOf((short) 50));
                methodIds.put("stopService", Short.valueOf((short) 51));
                break;
            default:
                break;
        }
        return methodIds;
    }
}
