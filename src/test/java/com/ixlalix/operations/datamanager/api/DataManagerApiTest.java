/*
 * Drives the DataManager API in versions 1 and 2 against the logged-in user's stores, one store
 * per test, and checks that both versions see the same data. Calls send a method name followed by
 * alternating parameter names and values and answer JSON text, which tests compare directly or
 * parse with Gson into maps and lists. The @Before hook logs in, syncs pool customers with entries
 * c1 and c2 and starts the main bundle, so expected counts start from 2. The table-driven tests,
 * for wipes and for error answers, repeat one fill-and-check round per row.
 */
package com.ixlalix.operations.datamanager.api;

import com.google.gson.Gson;
import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.core.AppManager;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The DataManager API (versions 1 and 2) on the logged-in user's databases, with app 1's main bundle running. */
public class DataManagerApiTest extends AppTestBase {

    /** Logs in, syncs the stand-in's app 1 (its pool "customers" holds c1 Alice and c2 Bob) and starts its main bundle. */
    @Before
    public void loginSyncAndStartBundle() {
        loginSyncAndStartMain();
    }

    /**
     * Gson parses a JSON object into a Map whose numbers are Doubles, which is why numeric checks
     * such as poolType compare with 1.0.
     */
    static Map<?, ?> map(String json) {
        return new Gson().fromJson(json, Map.class);
    }

    @Test
    public void contextDataPerScope() {
        // Starting details first makes a module current, so the Module scope below has a module to
        // hold data for.
        call("ModuleManager", 2, "callModule", "modulename", "details");
        String[] scopes = {"Global", "Application", "Bundle", "Module"};
        // Each scope stores its own name under the same key k, so reading each name back shows
        // that the scopes do not overwrite one another.
        for (String s : scopes) dm("set" + s + "ContextData", "key", "k", "contextData", s);
        for (String s : scopes) {
            assertEquals("\"" + s + "\"", dm("get" + s + "ContextData", "key", "k"));
            // Version 1 reads the same stores as version 2 and answers in the same form.
            assertEquals("\"" + s + "\"", call("DataManager", 1, "get" + s + "ContextData", "key", "k"));
        }
        for (String s : scopes) {
            // A delete through version 1 is seen by the version 2 read, which answers the text
            // null.
            call("DataManager", 1, "delete" + s + "ContextData", "key", "k");
            assertEquals("null", dm("get" + s + "ContextData", "key", "k"));
        }
        // a number as JavaScript writes it in exponent form
        dm("setGlobalContextData", "key", "n", "contextData", new BigDecimal("1E+3"));
        // The BigDecimal is stored as a number and read back in double form, 1000.0.
        assertEquals("1000.0", dm("getGlobalContextData", "key", "n"));
    }

    @Test
    public void businessObjects() {
        // c3 gets two fields so that the columns filter below can be seen to drop city.
        dm("insertOrUpdateBusinessObject", "applicationname", "demo", "poolname", "customers", "key", "c3",
                "businessObject", Map.of("name", "Carl", "city", "Oslo"));
        assertEquals("{\"name\":\"Carl\"}", dm("queryBusinessObject", "boQuery", "{" + POOL + ",\"key\":\"c3\",\"columns\":[\"name\"]}"));
        assertEquals("3", dm("countBusinessObjects", "boCountQuery", "{" + POOL + "}"));
        // The selection leaves out only the entry with the first synced name, so c2 and the new c3
        // remain.
        assertEquals(Set.of("c2", "c3"), map(dm("queryBusinessObjects", "boQuery",
                "{" + POOL + ",\"selection\":\"name <> ?\",\"selectionArgs\":[\"Alice\"]}")).keySet());
        // Names compare as text, so name > 'B' counts the two names that sort after B, those of c2
        // and c3, and COUNT(*) answers 2.0.
        assertEquals("2.0", dm("functionQueryBusinessObjects", "boFunctionQuery",
                "{" + POOL + ",\"selectFunction\":\"COUNT(*)\",\"selection\":\"name > ?\",\"selectionArgs\":[\"B\"]}"));
        // The exact table-name text is pinned, so any change in how this pool maps to its table
        // shows up here.
        assertEquals("\"BusinessObjectEntry#1#10\"", dm("getBusinessObjectTablename", "applicationname", "demo", "poolname", "customers"));
        dm("deleteBusinessObject", "applicationname", "demo", "poolname", "customers", "key", "c3");
        assertEquals("2", dm("countBusinessObjects", "boCountQuery", "{" + POOL + "}"));
        // version 1 names
        call("DataManager", 1, "insertBO", "applicationname", "demo", "poolname", "customers", "key", "v", "businessObject", "a");
        // Version 1 has separate insert and update methods; after updateBO, queryBO answers the
        // stored string b as plain text.
        call("DataManager", 1, "updateBO", "applicationname", "demo", "poolname", "customers", "key", "v", "businessObject", "b");
        assertEquals("b", call("DataManager", 1, "queryBO", "boQuery", "{" + POOL + ",\"key\":\"v\"}"));
        // queryBOs answers a JSON object keyed by entry key, read here through map.
        assertEquals("b", map(call("DataManager", 1, "queryBOs", "boQuery", "{" + POOL + ",\"keys\":[\"v\"]}")).get("v"));
        call("DataManager", 1, "deleteBO", "applicationname", "demo", "poolname", "customers", "key", "v");
        // After deleteBO the version 1 count is back to the two synced entries.
        assertEquals("2", call("DataManager", 1, "countBOs", "boCountQuery", "{" + POOL + "}"));
    }

    @Test
    public void poolsListedAndMoved() {
        // Before any move, the one pool is listed with pooltype 0.
        assertEquals("[{\"poolname\":\"customers\",\"applicationname\":\"demo\",\"pooltype\":0}]", dm("listBusinessObjectPools"));
        // batchSize 1 is smaller than the pool's two entries, and the count of 2 afterwards shows
        // that the move still carried every entry.
        dm("moveBusinessObjectPool", "pool", "{" + POOL + "}", "targetPoolType", 1, "batchSize", 1);
        assertEquals("[{\"poolname\":\"customers\",\"applicationname\":\"demo\",\"pooltype\":1}]", dm("listBusinessObjectPools"));
        // At type 1 the sync-timestamp listing for this pool holds one item, whose poolType Gson
        // reads as 1.0.
        List<?> stamps = new Gson().fromJson(dm("listBusinessObjectPoolsSyncTimestamps", "fetchMasterdataPools", true,
                "pools", "[{" + POOL + "}]"), List.class);
        assertEquals(1, stamps.size());
        assertEquals(1.0, ((Map<?, ?>) stamps.get(0)).get("poolType"));
        assertEquals("2", dm("countBusinessObjects", "boCountQuery", "{" + POOL + "}"));
        // Moving back to type 0 keeps both keys, and the timestamp listing without a pools
        // argument is then empty.
        dm("moveBusinessObjectPool", "pool", "{" + POOL + "}", "targetPoolType", 0);
        assertEquals(Set.of("c1", "c2"), map(dm("queryBusinessObjects", "boQuery", "{" + POOL + "}")).keySet());
        assertEquals("[]", dm("listBusinessObjectPoolsSyncTimestamps", "fetchMasterdataPools", true));
    }

    @Test
    public void transactionsCommitOrRollBack() {
        // cancelTransaction undoes both the business-object insert and the context write made
        // since startTransaction, so one transaction spans both stores.
        dm("startTransaction");
        dm("insertOrUpdateBusinessObject", "applicationname", "demo", "poolname", "customers", "key", "t", "businessObject", 1);
        dm("setGlobalContextData", "key", "t", "contextData", 1);
        dm("cancelTransaction");
        assertEquals("2", dm("countBusinessObjects", "boCountQuery", "{" + POOL + "}"));
        assertEquals("null", dm("getGlobalContextData", "key", "t"));
        // Start and commit go through version 1 with a version 2 insert between them; the commit
        // keeps the insert, and the count rises to 3.
        call("DataManager", 1, "startTransaction");
        dm("insertOrUpdateBusinessObject", "applicationname", "demo", "poolname", "customers", "key", "t", "businessObject", 1);
        call("DataManager", 1, "commitTransaction");
        assertEquals("3", dm("countBusinessObjects", "boCountQuery", "{" + POOL + "}"));
    }

    @Test
    public void uploadQueue() {
        // Both inserts under entryKey a are kept, so plain insert appends; the count for a is 2.
        dm("insertQueueUploadEntry", "queuename", "q", "entryKey", "a", "data", "a1");
        dm("insertQueueUploadEntry", "queuename", "q", "entryKey", "a", "data", "a2");
        call("DataManager", 1, "writeQueueEntry", "queuename", "q", "entryKey", "w", "data", "w1");
        // Two insertOrUpdate calls on key b leave one entry holding b2, so the queue holds a1, a2,
        // w1 and b2: four entries.
        dm("insertOrUpdateQueueUploadEntry", "applicationname", "demo", "queuename", "q", "entryKey", "b", "data", "b1");
        dm("insertOrUpdateQueueUploadEntry", "queuename", "q", "entryKey", "b", "data", "b2");
        assertEquals("4", dm("countQueueUploadEntries", "queuename", "q"));
        assertEquals("2", dm("countQueueUploadEntries", "queuename", "q", "entryKey", "a"));
        assertEquals(4, new Gson().fromJson(dm("getAllQueueUploadEntries"), List.class).size());
        // Pop returns the oldest entry, a1, and removes it, which leaves three.
        Map<?, ?> first = map(dm("popQueueUploadEntry", "queuename", "q"));
        assertEquals("a1", first.get("value"));
        assertEquals("3", dm("countQueueUploadEntries", "queuename", "q"));
        dm("deleteQueueUploadEntry", "queuename", "q", "entryKey", "w");
        assertEquals("2", dm("countQueueUploadEntries", "queuename", "q"));
        // the updated entry kept its place behind a2
        map(dm("popQueueUploadEntry", "queuename", "q"));
        assertEquals("b2", map(dm("popQueueUploadEntry", "queuename", "q")).get("value"));
        // With only queuename given, every entry of that queue is deleted.
        dm("deleteQueueUploadEntries", "queuename", "q");
        assertEquals("0", dm("countQueueUploadEntries", "queuename", "q"));
    }

    @Test
    public void blobsAndBlobRequests() {
        // addBlobUploadRequest stores the blob and also queues a request for it, the single
        // request of type 0 counted below.
        dm("insertOrUpdateBlob", "blobEntry", "{\"applicationname\":\"demo\",\"containername\":\"c\",\"path\":\"p\",\"filename\":\"f.txt\","
                + "\"mimeType\":\"text/plain\",\"base64Data\":\"aGVsbG8=\"}", "addBlobUploadRequest", true);
        // asBase64 returns the content as base64Data, equal to what was stored, together with its
        // mimeType.
        Map<?, ?> blob = map(dm("getBlob", "applicationname", "demo", "containername", "c", "path", "p", "filename", "f.txt", "asBase64", true));
        assertEquals("aGVsbG8=", blob.get("base64Data"));
        assertEquals("text/plain", blob.get("mimeType"));
        // addBlobRequest also takes a JSON array; with addBlobRequests below, it adds two type-1
        // requests under container c and one type-2 request.
        dm("addBlobRequest", "blobRequests", "[{\"blobRequestType\":1,\"containername\":\"c\",\"path\":\"p\",\"filename\":\"g\"}]");
        dm("addBlobRequests", "blobRequests", "[{\"blobRequestType\":1,\"containername\":\"c\",\"path\":\"q\",\"filename\":\"h\"},"
                + "{\"blobRequestType\":2,\"containername\":\"c\",\"filename\":\"i\"}]");
        assertEquals("1", dm("countBlobRequests", "blobRequestType", 0));
        assertEquals("2", dm("countBlobRequests", "blobRequestType", 1));
        // Container c with path p matches the upload request for f.txt and the type-1 request for
        // g, so the count is 2.
        assertEquals("2", dm("countBlobRequests", "containername", "c", "path", "p"));
        dm("deleteBlob", "containername", "c", "path", "p", "filename", "f.txt", "addBlobDeleteRequest", true);
        // After the delete, getBlob answers the text null instead of an error.
        assertEquals("null", dm("getBlob", "containername", "c", "path", "p", "filename", "f.txt"));
        assertEquals("1", dm("countBlobRequests", "blobRequestType", 2));
        dm("insertOrUpdateBlob", "blobEntry", "{\"containername\":\"c\",\"path\":\"p/x\",\"filename\":\"y\",\"base64Data\":\"eQ==\"}");
        // deleteBlobs with a container and a path removes the blob stored under p/x.
        dm("deleteBlobs", "containername", "c", "path", "p/x");
        assertEquals("null", dm("getBlob", "containername", "c", "path", "p/x", "filename", "y"));
        // "_" in a path is no wildcard
        dm("insertOrUpdateBlob", "blobEntry", "{\"containername\":\"c\",\"path\":\"p-x\",\"filename\":\"y\",\"base64Data\":\"eQ==\"}");
        // If _ acted as the SQL LIKE single-character wildcard, p_x would match p-x; the blob must
        // survive this delete.
        dm("deleteBlobs", "containername", "c", "path", "p_x");
        assertTrue(dm("getBlob", "containername", "c", "path", "p-x", "filename", "y").contains("\"filename\":\"y\""));
    }

    @Test
    public void currentUserAndLogMessages() {
        assertEquals("demo", map(call("DataManager", 1, "getCurrentUser")).get("username"));
        // The ERROR-severity count is read first, so the check below holds whatever errors the
        // setup already logged.
        int errors = Integer.parseInt(dm("countLogMessages", "errorSeverity", 4));
        // Counting in an unknown pool fails and logs one error under application demo, which
        // raises that count by exactly one.
        callError("DataManager", 2, "countBusinessObjects", "boCountQuery", "{\"applicationname\":\"demo\",\"poolname\":\"none\"}");
        assertEquals(errors + 1, Integer.parseInt(dm("countLogMessages", "errorSeverity", 4, "applicationname", "demo")));
    }

    /** Each wipe after the same filling: context data, a pool, a queue entry, a blob with its request, error log rows. */
    @Test
    public void wipesKeepWhatTheyShould() throws Exception {
        // Each row names a wipe and then gives y or n for each of five stores; joining the row and
        // cutting off the wipe name leaves the expected string, e.g. wipeCurrentUserContextData
        // gives nyyyy.
        String[][] wipes = {
                // wipe, then what remains: context, pools, queue entries, blob requests, error log
                {"wipeCurrentUserContextData", "n", "y", "y", "y", "y"},
                {"wipeCurrentUserBusinessObjectData", "y", "n", "y", "y", "y"},
                {"wipeCurrentUserStandardData", "y", "y", "n", "y", "y"},
                {"wipeCurrentUserAllExceptErrors", "n", "n", "n", "n", "y"},
                {"wipeCurrentUserAll", "n", "n", "n", "n", "n"}};
        // Every round refills first: startSync restores the pool, then context data, a queue entry
        // and a blob with its upload request are written, and queryBusinessObjects without
        // parameters fails so that an error is logged.
        for (String[] w : wipes) {
            call("SyncManager", 2, "startSync");
            dm("setGlobalContextData", "key", "k", "contextData", 1);
            dm("insertQueueUploadEntry", "applicationname", "demo", "queuename", "q", "data", 1);
            dm("insertOrUpdateBlob", "blobEntry", "{\"containername\":\"c\",\"filename\":\"f\",\"base64Data\":\"eQ==\"}", "addBlobUploadRequest", true);
            callError("DataManager", 2, "queryBusinessObjects");
            call("DataManager", 1, w[0]);
            // Each store is reduced to y or n in the table's column order; the pool is probed on
            // the store itself with getPoolType(10), where null means the pool is gone.
            String remains = (dm("getGlobalContextData", "key", "k").equals("null") ? "n" : "y")
                    + (AppManager.getInstance().getDataAccess().getBusinessObjectStore().getPoolType(10) == null ? "n" : "y")
                    + (dm("countQueueUploadEntries").equals("0") ? "n" : "y")
                    + (dm("countBlobRequests").equals("0") ? "n" : "y")
                    + (dm("countLogMessages").equals("0") ? "n" : "y");
            // The wipe name is the failure message, so a mismatch names the row that failed.
            assertEquals(w[0], String.join("", w).substring(w[0].length()), remains);
        }
    }

    @Test
    public void wrongOrMissingParametersAnswerTheErrorJson() {
        // Each case holds the expected ErrorCode, the method, and then parameter name and value
        // pairs; the error JSON must name both the code and the method.
        Object[][] cases = {
                {"DAInvalidBOQueryError", "queryBusinessObject"},
                {"DataManagerApiFunctionQueryBusinessObjectsError", "functionQueryBusinessObjects"},
                {"DataManagerApiInsertOrUpdateQueueUploadEntryError", "insertOrUpdateQueueUploadEntry", "queuename", "q"},
                {"DataManagerApiDeleteQueueUploadEntryError", "deleteQueueUploadEntry", "queuename", "q"},
                {"DataManagerApiDeleteQueueUploadEntriesError", "deleteQueueUploadEntries"},
                {"DataManagerApiInsertOrUpdateBlobError", "insertOrUpdateBlob", "blobEntry", "{}"},
                {"DataManagerApiInsertOrUpdateBlobError", "insertOrUpdateBlob", "blobEntry", "{\"containername\":\"c\",\"filename\":\"f\"}"},
                {"DataManagerApiDeleteBlobError", "deleteBlob", "containername", "c"},
                {"DataManagerApiMoveBusinessObjectPoolError", "moveBusinessObjectPool", "pool", "{" + POOL + "}"},
                {"DANonExistentBOPoolNameError", "insertOrUpdateBusinessObject", "poolname", "none", "key", "k", "businessObject", 1},
                {"AppManagerResolveAppNameToKnownAppIdError", "countQueueUploadEntries", "applicationname", "none"},
                {"UnsupportedMethodError", "getCurrentUser"}};
        for (Object[] c : cases) {
            // Parameters start at index 2, so a case with only two elements calls its method with
            // no parameters.
            Object[] params = java.util.Arrays.copyOfRange(c, 2, c.length);
            String error = callError("DataManager", 2, (String) c[1], params);
            // The match includes the space after the colon, so it relies on how the error JSON is
            // formatted.
            assertTrue(c[1] + ": " + error, error.contains("\"ErrorCode\": \"" + c[0] + "\""));
            assertTrue(error.contains("\"MethodName\": \"" + c[1] + "\""));
        }
    }
}
