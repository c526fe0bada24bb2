/*
 * Checks that a business-object listener script that throws for one object still lets the sync
 * handle the others.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The main bundle's listener script (stubs/cloud/data) runs as a sync adds customers. */
public class BusinessObjectListenerTest extends AppTestBase {

    /**
     * Syncs, starts the main bundle and reads one key of its bundle context data.
     */
    private String syncAndRead(String key) {
        call("SyncManager", 2, "startSync");
        call("BundleManager", 2, "startMainMenuBundle", "applicationId", 1, "bundlename", "main");
        return dm("getBundleContextData", "key", key);
    }

    @Test
    public void aFailingListenerScriptLeavesTheSyncRunning() throws Exception {
        // The patched listener throws for c1 before storing anything; c2's values under updated
        // show that the sync went on.
        editCloudFile("apps/1/bundles/main/bundle.json", "timestamp) { DataManager", "timestamp) { if (key == 'c1') throw new Error(key); DataManager");
        login();
        assertEquals("\"c2 Bob\"", syncAndRead("updated"));
    }
}
