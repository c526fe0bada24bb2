package com.ixlalix.operations.service;

import android.content.Intent;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ServiceManager API; callFunction runs the service bundle orderservice (stubs/cloud/data). */
public class ServiceManagerApiTest extends AppTestBase {

    private String callFunction(String bundle, String function, Object params) {
        return call("ServiceManager", 2, "callFunction", "bundlename", bundle, "functionname", function, "params", params);
    }

    private String callFunctionError(String bundle, String function, Object params) {
        return callError("ServiceManager", 2, "callFunction", "bundlename", bundle, "functionname", function, "params", params);
    }

    @Test
    public void callFunctionRunsTheScriptWithDataManager() {
        loginSyncAndStartMain();
        assertEquals("{\"name\":\"Alice\",\"total\":5}", callFunction("orderservice", "addOrder", List.of("c1", 5)));
        assertEquals("{\"name\":\"Bob\",\"total\":7.5}", callFunction("orderservice", "addOrder", List.of("c2", 2.5)));
        assertEquals("7.5", dm("getGlobalContextData", "key", "total"));
    }

    @Test
    public void startAndStopServiceSendTheServiceIntent() {
        call("ServiceManager", 2, "startService", "servicename", "scanner", "packagename", "com.example.scanner", "jsonparams", "{\"mode\":\"fast\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.example.scanner", started.getAction());
        assertEquals("com.example.scanner", started.getPackage());
        assertEquals("{\"mode\":\"fast\",\"clientPackageName\":\"" + activity.getPackageName() + "\"}", started.getStringExtra("paramsAsJSON"));
        call("ServiceManager", 2, "stopService", "servicename", "scanner");
        assertEquals("com.example.scanner", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
    }

    @Test
    public void valuesReachTheScriptAndComeBackAsTheScriptHasThem() throws Exception {
        File js = new File(cloudData, "apps/1/bundles/orderservice/files/service.js");
        Files.writeString(js.toPath(), Files.readString(js.toPath()) + "function echo(value) { return value; }\n");
        loginSyncAndStartMain();
        Object value = Map.of("list", Arrays.asList(1, 2.5, "x", true, null, Map.of("k", List.of())));
        assertEquals("{\"list\":[1,2.5,\"x\",true,null,{\"k\":[]}]}", callFunction("orderservice", "echo", List.of(value)));
        assertEquals("null", callFunction("orderservice", "echo", null));
    }

    @Test
    public void aScriptsCountNarrowsByThingId() throws Exception {
        File js = new File(cloudData, "apps/1/bundles/orderservice/files/service.js");
        Files.writeString(js.toPath(), Files.readString(js.toPath())
                + "function countCustomers(thingId) { return DataManager.countBOs({applicationname: 'demo', poolname: 'customers', thingId: thingId}); }\n");
        loginSyncAndStartMain();
        assertEquals("2", callFunction("orderservice", "countCustomers", List.of(0)));
        assertEquals("0", callFunction("orderservice", "countCustomers", List.of(7)));
    }

    @Test
    public void callFunctionErrors() {
        loginSyncAndStartMain();
        assertTrue(callFunctionError("nope", "addOrder", null).contains("\"BUNDLE_NOT_FOUND\""));
        assertTrue(callFunctionError("orderflow", "addOrder", null).contains("\"BUNDLE_FILE_NOT_FOUND\""));
        assertTrue(callFunctionError("orderservice", "addOrder", Map.of("customer", "c1")).contains("\"INVALID_METHOD_PARAMS\""));
        assertTrue(callFunctionError("orderservice", "nope", null).contains("\"SCRIPT_EXECUTION_ERROR\""));
    }
}
