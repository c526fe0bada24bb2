/*
 * A Gson serializer that turns a ClientException into a JSON object. The object holds the
 * exception's code and message together with call context captured at construction: the client API
 * version, the manager name, the method name and its parameters.
 */
package com.ixlalix.operations.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class ClientExceptionJsonSerializer implements JsonSerializer<ClientException> {

    private Short apiVersion;
    private String managername;
    private String methodname;
    private Map<String, Object> methodparams;

    /**
     * The values are only stored here and read back during serialize. ClientException builds one
     * instance for each JSON report it renders.
     */
    public ClientExceptionJsonSerializer(Short clientApiVersion, String managerName, String methodName, Map<String, Object> methodParams) {
        this.apiVersion = clientApiVersion;
        this.managername = managerName;
        this.methodname = methodName;
        this.methodparams = methodParams;
    }

    @Override
    public JsonElement serialize(ClientException e, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("ErrorCode", context.serialize(e.getErrorCode()));
        jsonObject.add("ErrorMessage", context.serialize(e.getMessage()));
        jsonObject.add("Client API Version", context.serialize(apiVersion));
        jsonObject.add("Client Platform", context.serialize("Android"));
        jsonObject.add("Client Platform Version", context.serialize("1.6.3"));
        jsonObject.add("Client Container Version", context.serialize("1.1.1"));
        jsonObject.add("API", context.serialize(managername));
        jsonObject.add("MethodName", context.serialize(methodname));
        jsonObject.add("MethodParams", context.serialize(methodparams));
        return jsonObject;
    }
}
