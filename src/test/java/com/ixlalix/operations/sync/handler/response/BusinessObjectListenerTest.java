package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Job 15: business-object listener scripts run when a sync changes a business object. */
public class BusinessObjectListenerTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        File head = new File(cloudData, "apps/1/bundles/main/bundle.json");
        Files.writeString(head.toPath(), Files.readString(head.toPath()).replace("{ DataManager.setBundleContextData('updated'", "{ if (key == 'c1') throw new Error('bad ' + key); DataManager.setBundleContextData('updated'"));
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123");
        try {
            System.out.println("SYNC " + call("SyncManager", 2, "startSync"));
        } catch (Throwable e) {
            System.out.println("ERR " + e.getMessage());
        }
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        System.out.println("UPD " + call("DataManager", 2, "getBundleContextData", "key", "updated"));
    }
}
