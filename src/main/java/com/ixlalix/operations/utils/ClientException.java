/*
 * A checked exception that carries an error code, optional log tags and a cause. It renders itself
 * as pretty-printed JSON in one of two forms: a short map of code and message, or a richer object
 * built by ClientExceptionJsonSerializer from the calling API's context, which the caller passes
 * in.
 */
package com.ixlalix.operations.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientException extends Exception {

    private ClientExceptionCode errorCode;
    private List<String> tags;
    private Exception exception;

    public ClientException(ClientExceptionCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ClientException(ClientExceptionCode errorCode, String message, List<String> tags, Exception e) {
        super(message, e);
        this.errorCode = errorCode;
        this.tags = tags;
        this.exception = e;
    }

    /**
     * Builds a two-entry map and serializes it with nulls kept, so a missing message still shows
     * up as "Message": null.
     */
    public String getAdditionalAsJsonString() {
        Map<String, Object> params = new HashMap<>();
        params.put("ErrorCode", errorCode);
        params.put("Message", super.getMessage());

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.setPrettyPrinting().serializeNulls().create();
        return gson.toJson(params);
    }

    /**
     * Registers a serializer for ClientException itself, so toJson(this) uses it instead of Gson's
     * reflective field walk. A new serializer is built on each call. HTML escaping is off, so
     * characters such as < and = in the method parameters stay literal.
     */
    public String getAdditionalAsJsonStringClientApi(Short clientApiVersion, String managerName, String methodName, Map<String, Object> methodParams) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().registerTypeAdapter(ClientException.class, new ClientExceptionJsonSerializer(clientApiVersion, managerName, methodName, methodParams)).setPrettyPrinting().serializeNulls().create();
        return gson.toJson(this);
    }

    public ClientExceptionCode getErrorCode() {
        return errorCode;
    }

    public List<String> getTags() {
        return tags;
    }
}
