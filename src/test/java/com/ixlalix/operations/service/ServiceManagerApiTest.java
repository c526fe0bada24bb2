package com.ixlalix.operations.service;

import android.content.Intent;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Job 15: service bundles and external services through the ServiceManager API. */
public class ServiceManagerApiTest extends AppTestBase {

    private void t(String mgr, int v, String m, Object... p) {
        try {
            System.out.println("OK " + m + " " + call(mgr, v, m, p));
        } catch (Throwable e) {
            System.out.println("ERR " + m + " " + e.getMessage());
        }
    }

    @Test
    public void explore() throws Exception {
        File js = new File(cloudData, "apps/1/bundles/orderservice/files/service.js");
        Files.writeString(js.toPath(), Files.readString(js.toPath()) + "function echo(value) { return value; }\nfunction nothing() {}\n");
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123");
        call("SyncManager", 2, "startSync");
        t("DataManager", 2, "getBundleContextData", "key", "updated", "bundlename", "main");
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        t("DataManager", 2, "getBundleContextData", "key", "updated");
        t("ServiceManager", 2, "callFunction", "bundlename", "orderservice", "functionname", "addOrder", "params", List.of("c1", 5));
        t("ServiceManager", 2, "callFunction", "bundlename", "orderservice", "functionname", "addOrder", "params", List.of("c2", 2.5));
        t("DataManager", 2, "getGlobalContextData", "key", "total");
        t("ServiceManager", 2, "callFunction", "bundlename", "orderservice", "functionname", "echo", "params", List.of(new com.google.gson.Gson().fromJson("{\"list\":[1, 2.5, \"x\", true, null, {\"k\": []}], \"none\": null, \"big\": 12345678901}", Map.class)));
        t("ServiceManager", 2, "callFunction", "bundlename", "orderservice", "functionname", "echo", "params", List.of(List.of(1, "a")));
        t("ServiceManager", 2, "callFunction", "bundlename", "orderservice", "functionname", "echo", "params", List.of("s"));
        t("ServiceManager", 2, "callFunction", "bundlename", "orderservice", "functionname", "nothing");
        t("ServiceManager", 2, "callFunction", "bundlename", "orderflow", "functionname", "nothing");
        t("ServiceManager", 2, "callFunction", "bundlename", "orderservice", "functionname", "nope");
        t("ServiceManager", 2, "callFunction", "bundlename", "nope", "functionname", "nope");
        t("ServiceManager", 2, "callFunction", "bundlename", "orderservice", "functionname", "addOrder", "params", Map.of("a", 1));
        t("ServiceManager", 2, "startService", "servicename", "scanner", "packagename", "com.example.scanner", "jsonparams", "{\"mode\":\"fast\"}");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("STARTED " + i + " " + (i == null ? null : i.getExtras()));
        t("ServiceManager", 2, "stopService", "servicename", "scanner");
        i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        System.out.println("STOPPED " + i);
        java.io.File pool = new java.io.File(cloudData, "apps/1/pools/customers.json");
        java.nio.file.Files.writeString(pool.toPath(), java.nio.file.Files.readString(pool.toPath()).replace("\"Oslo\"}", "\"Oslo\"}, \"deleted\": true"));
        t("SyncManager", 2, "startSync");
        t("DataManager", 2, "getBundleContextData", "key", "updated");
        t("DataManager", 2, "getBundleContextData", "key", "deleted");
    }
}
