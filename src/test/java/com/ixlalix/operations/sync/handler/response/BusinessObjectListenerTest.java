package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** Job 15: the main bundle's listener script (stubs/cloud/data) runs as a sync adds and deletes customers. */
public class BusinessObjectListenerTest extends AppTestBase {

    private String syncAndRead(String key) {
        call("SyncManager", 2, "startSync");
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        return call("DataManager", 2, "getBundleContextData", "key", key);
    }

    private void edit(String path, String from, String to) throws Exception {
        File f = new File(cloudData, path);
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replace(from, to));
    }

    @Test
    public void listenerScriptsRunForAddedAndDeletedEntries() throws Exception {
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123");
        assertEquals("\"c2 Bob\"", syncAndRead("updated"));
        edit("apps/1/pools/customers.json", "\"Oslo\"}", "\"Oslo\"}, \"deleted\": true, \"timestamp\": " + (System.currentTimeMillis() + 60000));
        assertEquals("\"c2\"", syncAndRead("deleted"));
    }

    @Test
    public void aFailingListenerScriptLeavesTheSyncRunning() throws Exception {
        edit("apps/1/bundles/main/bundle.json", "timestamp) { DataManager", "timestamp) { if (key == 'c1') throw new Error(key); DataManager");
        call("LoginManager", 2, "login", "username", "demo", "password", "demo123");
        assertEquals("\"c2 Bob\"", syncAndRead("updated"));
    }
}
