/*
 * Serves the AppManager group of client calls. handle switches on a numeric method id and forwards
 * each call to the shared AppManager or to the session's name registry. getMethodIds publishes the
 * name-to-id table that ApiBase uses to turn a method name into that id. Only API version 2 has
 * entries, so a version 1 lookup finds no id here. Calls that change state return null, the cloud
 * list is returned as a JSON string, and an id with no case falls out of the switch into an
 * UnsupportedMethodError.
 */
package com.ixlalix.operations.api.app;

import com.ixlalix.operations.api.NameRegistry;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.JsonConverter;
import com.ixlalix.operations.utils.LogTags;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppManagerApi extends ApiBase {

    public AppManagerApi(AppManager operationsLib) {
        super(operationsLib);
    }

    @Override
    public Object handle(int requestId, short methodId, Map<String, Object> params)
            throws ClientException, MalformedURLException {

        switch (methodId) {
            // Returns a fixed version string without touching any state.
            case 1: {
                // getClientVersion()
                return "1.6.3";
            }
            case 10: {
                // resetClient()
                operations.logout();
                return null;
            }
            case 20: {
                // getCloudList()
                String[] cloudNames = operations.getCloudNames();
                // The array goes back to the caller as a JSON string, not as a Java array.
                return JsonConverter.toJson(cloudNames);
            }
            case 21: {
                // setCloud(String cloudName)
                String cloudName = (String) getParamOrDefault("cloudName", params, null);

                // A missing or null cloudName reaches selectCloud as null.
                operations.selectCloud(cloudName);
                return null;
            }
            case 22: {
                // getCloudName()
                return operations.getCloudName();
            }
            case 40: {
                // setApplicationReferences(String applications[])
                String applicationNames = (String) getParamOrDefault("applicationNames", params, null);
                // The names arrive as one JSON-encoded string; when the parameter is absent or
                // null, setApplicationReferences is not called at all.
                if (applicationNames != null) {
                    List appNames = (List) JsonConverter.fromJson(applicationNames);
                    operations.setApplicationReferences(appNames);
                }

                return null;
            }
            case 50: {
                // registerForPushDataMessageEvents()

                Integer srcAppId = operations.getCurrentAppId();
                // Registers the calling app, identified only by the current app id; no request
                // parameters are read.
                operations.addKnownApp(srcAppId);

                return null;
            }
            case 51: {
                // registerForPushNotificationTappedEvents(String applications[])
                Integer srcAppId = operations.getCurrentAppId();
                List<Integer> dstAppIds = new ArrayList<Integer>();

                String applicationNames = (String) getParamOrDefault("applicationNames", params, null);
                // With no names, the empty list is still passed to putReferences below.
                if (applicationNames != null) {
                    @SuppressWarnings("unchecked")
                    List<String> appNames = (List<String>) JsonConverter.fromJson(applicationNames);

                    NameRegistry registry = session.getNames();

                    for (String appName : appNames) {
                        // Names the registry cannot resolve are skipped silently, so for ["a","b"]
                        // with only "a" registered the list holds just a's id.
                        Integer appId = registry.findId(appName);
                        if (appId != null) {
                            dstAppIds.add(appId);
                        }
                    }
                }

                operations.putReferences(srcAppId, dstAppIds);

                return null;
            }
        }

        // Reached only when no case matched, because every case returns.
        ClientExceptionCode error = ClientExceptionCode.UnsupportedMethodError;
        throw new ClientException(error, "Unsupported methodId: " + methodId, LogTags.of("AppManager"), null);
    }

    @Override
    protected Map<String, Short> getMethodIds(short apiVersion) {
        // Any version other than 2 yields an empty map, so getMethodId answers Short.MIN_VALUE for
        // every name.
        var methodIds = new HashMap<String, Short>();
        if (apiVersion == 2) {
            methodIds.put("resetClient", (short) 10);

            methodIds.put("getCloudList", (short) 20);
            methodIds.put("setCloud", (short) 21);
            methodIds.put("getCloudName", (short) 22);
            // Ids need not be contiguous or sorted, but each must be unique in this map and match
            // a case in handle.
            methodIds.put("getClientVersion", (short) 1);

            // AppManager
            methodIds.put("setApplicationReferences", (short) 40);
            methodIds.put("registerForPushDataMessageEvents", (short) 50);
            methodIds.put("registerForPushNotificationTappedEvents", (short) 51);
        }
        return methodIds;
    }
}
