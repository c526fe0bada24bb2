/*
 * Writes client log entries. handle reads the entry's key, text, severity, operation and target
 * from the parameter map. When the target is monitoring, it stores the entry as an error message
 * tagged with the current app id and the current time. getMethodIds maps the name writeLogMessage
 * to id 1 for versions 1 and 2, and any other id that reaches handle raises a ClientException.
 */
package com.ixlalix.operations.logging;

import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;

import java.util.HashMap;
import java.util.Map;

public class LoggingManagerApi extends ApiBase {

    public LoggingManagerApi(AppManager ami) {
        super(ami);
    }

    @Override
    public Object handle(int handlerType, short methodId, Map<String, Object> parameters) throws ClientException {
        switch(methodId) {
            case 1: { // Writes a log entry; the log target defaults to monitoring
                String otherKey = (String)getParamOrDefault("otherKey", parameters, null);
                String additional = (String)getParamOrDefault("additional", parameters, null);
                // Each enum value comes in as an Integer code and is converted with fromCode. A
                // missing errorSeverity falls back to DEBUG's code, a missing monitoringOperation
                // to EXECUTE's code, and a value that is not an Integer fails the cast.
                LogLevel severity = LogLevel.fromCode((Integer) getParamOrDefault("errorSeverity", parameters, LogLevel.DEBUG.code));
                FileOperation operation = FileOperation.fromCode((Integer)getParamOrDefault("monitoringOperation", parameters, FileOperation.EXECUTE.code));
                LogDestination logTarget = LogDestination.fromCode((Integer)getParamOrDefault("logTarget", parameters, LogDestination.MONITORING.code));
                // Only MONITORING writes anything; any other destination is accepted, nothing is
                // stored, and the call still returns null.
                switch (logTarget) {
                    case MONITORING: {
                        Integer appId = operations.getCurrentAppId();
                        // The timestamp is taken at the moment of the call in epoch milliseconds,
                        // and the app id comes from the inherited operations object rather than
                        // from the parameters.
                        session.getErrorMessageStore().insertErrorMessage(appId, System.currentTimeMillis(), null,  otherKey, null, additional, severity, operation);
                        break;
                    }
                    default:
                        break;
                }
                return null;
            }
            default:
                throw new ClientException(ClientExceptionCode.LoggingManagerApiUnknownMethodError, "Unsupported methodId: " + methodId, LogTags.of("LoggingManagerApi"), null);
        }
    }

    @Override
    protected Map<String, Short> getMethodIds(short versionId) {
        Map<String, Short> methodIds = new HashMap<>();
        // Versions 1 and 2 fall through to the same one-entry table, and any other version gets an
        // empty map.
        switch(versionId) {
            case 1:
            case 2:
                methodIds.put("writeLogMessage", Short.valueOf((short)1));
                break;
            default:
                break;
        }
        return methodIds;
    }
}
