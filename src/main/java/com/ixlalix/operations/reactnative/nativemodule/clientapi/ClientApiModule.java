/*
 * Exposes one bridge method that takes a JSON request, unpacks the manager, version, method name
 * and parameters, and forwards them to AppManager's client API. A ClientApiCallback wraps the two
 * JS callbacks for the answer. Any exception while unpacking or making the call is caught here and
 * reported through the error callback.
 */
package com.ixlalix.operations.reactnative.nativemodule.clientapi;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.JsonConverter;

import java.util.Map;

public class ClientApiModule extends ReactContextBaseJavaModule {


    ClientApiModule(ReactApplicationContext context)
    {
        super(context);
    }

    @Override
    @NonNull
    public String getName()
    {
        return "ClientApiModule" ;
    }

    @SuppressWarnings("unchecked")
    @ReactMethod
    public void callMethodAsynchronous(@NonNull String json, Callback successCallback, Callback errorCallback)
    {
        try
        {
            Map jsonMap = (Map)JsonConverter.fromJson(json);
            // If parsing yields null, neither callback is invoked, so the JS caller gets no
            // answer.
            if(jsonMap != null)
            {
                String manager = (String) jsonMap.get("manager");
                // The version must arrive as an Integer or the cast throws into the catch.
                // shortValue keeps only the low 16 bits, so 70000 becomes 4464.
                short version = ((Integer)jsonMap.get("version")).shortValue();
                String methodname = (String) jsonMap.get("methodname");
                Map<String, Object> methodparams = (Map<String, Object>) jsonMap.get("methodparams");

                AppManager.getInstance().getClientApi().callMethod(manager,
                                                            version,
                                                            methodname,
                                                            methodparams,
                                                            new ClientApiCallback(successCallback, errorCallback));

            }

        }
        catch (Exception e)
        {
            errorCallback.invoke(e.getMessage());
        }

    }
}
