package com.ixlalix.operations.module;

import com.facebook.react.bridge.JSRecord;
import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

/** Job 14: module navigation through the ModuleManager API. */
public class ModuleManagerApiTest extends AppTestBase {

    @Test
    public void explore() {
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123");
        call("SyncManager", 2, "startSync");
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        JSRecord.clear();
        for (Object[] c : new Object[][]{{"callModule", "modulename", "details"}, {"callTrigger", "targetTriggername", "toSummary", "contextData", java.util.Map.of("orderId", "o1")},
                {"callPrevious"}, {"callNext"}, {"callModule", "modulename", "details"}, {"finishAll"}, {"resumeMainModule"},
                {"listListeners"}, {"listTriggers"}, {"finish"}, {"callModule", "modulename", "nope"}, {"callTrigger", "targetTriggername", "nope"}, {"callModule", "modulename", "summary", "targetListenername", "showSummary"},
                {"callModule", "modulename", "wizard", "contextData", java.util.Map.of("orderId", "o1")}, {"callNext", "contextData", java.util.Map.of("orderId", "o2")}, {"callPrevious"}, {"callNext", "contextData", java.util.Map.of("orderId", "o3")}, {"callNext"}}) {
            Object[] p = java.util.Arrays.copyOfRange(c, 1, c.length);
            try {
                System.out.println("OK " + c[0] + " " + call("ModuleManager", 2, (String) c[0], p));
            } catch (Throwable e) {
                System.out.println("ERR " + c[0] + " " + e.getMessage());
            }
            JSRecord.entries().forEach(e -> System.out.println("  JS " + e.module + " " + e.method + " " + e.args));
            JSRecord.clear();
        }
    }
}
