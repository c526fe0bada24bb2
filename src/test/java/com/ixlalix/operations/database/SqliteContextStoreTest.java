package com.ixlalix.operations.database;

import com.ixlalix.operations.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Which context data a reset of a narrower scope keeps, through the DataManager API. */
public class SqliteContextStoreTest extends AppTestBase {

    @Test
    public void resettingTheBundleScopeKeepsGlobalAndApplicationData() {
        loginSyncAndStartMain();
        call("ModuleManager", 2, "callModule", "modulename", "details");
        String[] scopes = {"Global", "Application", "Bundle", "Module"};
        for (String s : scopes) dm("set" + s + "ContextData", "key", "k", "contextData", 1);
        // clientContext CURRENTBUNDLE (2), contextDataScope ALL (0)
        dm("resetContextData", "clientContext", 2, "contextDataScope", 0);
        String left = "";
        for (String s : scopes) left += dm("get" + s + "ContextData", "key", "k") + " ";
        assertEquals("1 1 null null ", left);
        // with no arguments: every scope of the current application, global data kept
        for (String s : scopes) dm("set" + s + "ContextData", "key", "k", "contextData", 2);
        dm("resetContextData");
        left = "";
        for (String s : scopes) left += dm("get" + s + "ContextData", "key", "k") + " ";
        assertEquals("2 null null null ", left);
    }
}
