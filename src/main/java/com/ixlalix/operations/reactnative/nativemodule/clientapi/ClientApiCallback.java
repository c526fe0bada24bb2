/*
 * Adapts ApiCallback results to a pair of React Native callbacks. Errors go to the error callback
 * as the raw string, and successful results go to the success callback after conversion to a form
 * the bridge can carry.
 */
package com.ixlalix.operations.reactnative.nativemodule.clientapi;

import com.facebook.react.bridge.Callback;
import com.ixlalix.operations.bridge.BridgeConverter;
import com.ixlalix.operations.api2.ApiCallback;
import com.ixlalix.operations.utils.JsonConverter;

import java.util.List;
import java.util.Map;

public class ClientApiCallback implements ApiCallback {
    private Callback successCallback;
    private Callback errorCallback;

    public ClientApiCallback(Callback successCallback, Callback errorCallback)
    {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }


    @Override
    public void onError(String error)
    {
        errorCallback.invoke(error);
    }

    /**
     * Map and List results become a JSON string from JsonConverter, and any other non-null result
     * goes through BridgeConverter.convertValue. A null result is passed on unchanged, so JS
     * receives null.
     */
    @Override
    public void onSuccess(Object result)
    {

        if(result != null)
        {

            if (result instanceof Map) {
                successCallback.invoke(JsonConverter.toJson(result));
            }
            else if (result instanceof List) {
                successCallback.invoke(JsonConverter.toJson(result));
            }
            else
            {
                successCallback.invoke(BridgeConverter.convertValue(result));
            }
        }
        else
        {
            successCallback.invoke(result);
        }




    }



}
