/*
 * Exposes one API method, generateUUID, which returns a new random UUID as text.
 */
package com.ixlalix.operations.serializer;

import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UuidComponent extends ApiBase {

    public UuidComponent(AppManager manager) {
        super(manager);
    }

    /**
     * Method ids 1 and 2 both map the name generateUUID to id 1. Any other id gives an empty map.
     */
    @Override
    protected Map<String, Short> getMethodIds(short methodId) {
        Map<String, Short> methodInfo = new HashMap<>();
        if(methodId == (short)1 || methodId == (short)2) {
            methodInfo.put("generateUUID", (short)1);
        }
        return methodInfo;
    }

    /**
     * Only method id 1 is accepted; any other id throws UnsupportedMethodError. The properties are
     * not read, and each call returns a fresh UUID.randomUUID value in its standard hyphenated
     * text form.
     */
    @Override
    public Object handle(int instanceId, short methodId, Map<String, Object> properties) throws ClientException {
        if(methodId != (short) 1) {
            String message = "Unsupported methodId: " + methodId;
            throw new ClientException(ClientExceptionCode.UnsupportedMethodError, message, LogTags.of("UtilsManager"), null);
        }
        UUID id = UUID.randomUUID();
        return id.toString();
    }
}
