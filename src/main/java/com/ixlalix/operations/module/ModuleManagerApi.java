/*
 * Routes client calls to the module host. The calls cover invoking a named module in the current
 * bundle, firing a trigger, going back or forward with context data, pausing, and ending a flow.
 * Most calls take optional names and a contextData map from the parameters and return null.
 * getMethodIds gives versions 1 and 2 the same eight names, and version 2 adds resumeMainModule as
 * id 9.
 */
package com.ixlalix.operations.module;

import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;

import java.util.HashMap;
import java.util.Map;

public class ModuleManagerApi extends ApiBase {

    public ModuleManagerApi(AppManager ami) {
        super(ami);
    }

    @Override
    public Object handle(int handlerType, short methodId, Map<String, Object> parameters)
            throws ClientException {
        switch(methodId) {
            case 1: {
                String moduleName = (String)getParamOrDefault("modulename", parameters, null);
                String listenerName = (String)getParamOrDefault("targetListenername", parameters, null);
                // contextData is cast unchecked to a map, so a value of another type fails here,
                // before the try block, and is not wrapped as a ModuleManagerError.
                Map<String, Object> params = (Map<String, Object>)getParamOrDefault("contextData", parameters, null);
                // Any exception from the bundle lookup or callComponent is rethrown as a
                // ModuleManagerError; only the original message is carried over.
                try {
                    String dataList = operations.getCurrentBundleName();
                    operations.getModuleHost().callComponent(dataList, moduleName, null, listenerName, params);
                    return null;
                } catch (Exception ex) {
                    throw new ClientException(ClientExceptionCode.ModuleManagerError, ex.getMessage(), LogTags.of("ModuleManager"), null);
                }
            }

            case 2: {
                String moduleName = (String)getParamOrDefault("targetTriggername", parameters, null);
                Map<String, Object> params = (Map<String, Object>)getParamOrDefault("contextData", parameters, null);
                // Unlike id 1, exceptions from callTrigger are not caught here, so they propagate
                // in their original type.
                operations.getModuleHost().callTrigger(moduleName, params, false);
                return null;
            }

            case 3:
                operations.getModuleHost().callPrevious();
                return null;

            // finish (5) and callNext (4) take the same path: both advance the host with the given
            // context data.
            case 4:
            case 5: {
                Map<String, Object> params = (Map<String, Object>)getParamOrDefault("contextData", parameters, null);
                operations.getModuleHost().callNext(params);
                return null;
            }

            // The name finishAll maps to id 6, which pauses the host.
            case 6:
                operations.getModuleHost().pause();
                return null;

            // Listing listeners and triggers returns nothing
            case 8:
                // listTriggers (8) and listListeners (7) break out of the switch and return null
                // from the end of the method.
                break;

            case 7:
                break;

            // handle serves id 9 regardless of the requested version, even though only the version
            // 2 table names it.
            case 9:
                // Resume the main module
                operations.getModuleHost().onFlowEnd();
                break;

            default:
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError, "Unsupported methodId: " + methodId, LogTags.of("ModuleManagerAPI"), null);
        }
        // Reached only by ids 7, 8 and 9; every other case either returns earlier or throws.
        return null;
    }

    @Override
    protected Map<String, Short> getMethodIds(short versionId) {
        Map<String, Short> methodIds = new HashMap<>();
        switch (versionId) {
            case 1:
                methodIds.put("callModule", Short.valueOf((short) 1));
                methodIds.put("callTrigger", Short.valueOf((short) 2));
                methodIds.put("callPrevious", Short.valueOf((short) 3));
                methodIds.put("callNext", Short.valueOf((short) 4));
                methodIds.put("finish", Short.valueOf((short) 5));
                methodIds.put("finishAll", Short.valueOf((short) 6));
                methodIds.put("listListeners", Short.valueOf((short) 7));
                methodIds.put("listTriggers", Short.valueOf((short) 8));
                break;
            case 2:
                methodIds.put("callModule", Short.valueOf((short) 1));
                methodIds.put("callTrigger", Short.valueOf((short) 2));
                methodIds.put("callPrevious", Short.valueOf((short) 3));
                methodIds.put("callNext", Short.valueOf((short) 4));
                methodIds.put("finish", Short.valueOf((short) 5));
                methodIds.put("finishAll", Short.valueOf((short) 6));
                methodIds.put("listListeners", Short.valueOf((short) 7));
                methodIds.put("listTriggers", Short.valueOf((short) 8));
                methodIds.put("resumeMainModule", Short.valueOf((short) 9));
                break;
            default:
                break;
        }
        return methodIds;
    }
}
