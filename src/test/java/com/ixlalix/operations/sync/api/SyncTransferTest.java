/*
 * Exercises the SyncManager calls that move data outside a full sync (integration calls, single
 * and bulk blob transfers, stored blob requests and the upload queue) and checks each one against
 * the cloud's data folder. Local state is read back through DataManager calls made with dm. Cloud
 * state is read from the files under apps/1/blobs/docs and from the received jsonl files. Each
 * test logs in first, and most also sync, before changing one side and checking the other after
 * the call.
 */
package com.ixlalix.operations.sync.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Integration calls, blobs and the upload queue through the SyncManager API against the cloud stand-in. */
public class SyncTransferTest extends SyncApiTestBase {

    /**
     * Includes 0, 255, line feed and carriage return, so any round trip that changed bytes the way
     * a text conversion would shows up in the comparisons.
     */
    private static final byte[] BYTES = {0, 1, 2, (byte) 255, 10, 13};

    /**
     * The local blob with its data as base64; the call answers the text null when no such blob
     * exists, which becomes Java null here.
     */
    private JsonObject getBlob(String path, String filename) {
        String blob = dm("getBlob", "applicationname", "demo", "containername", "docs", "path", path, "filename", filename, "asBase64", true);
        return "null".equals(blob) ? null : JsonParser.parseString(blob).getAsJsonObject();
    }

    /**
     * Decoded bytes of a local blob; a missing blob makes getBlob return null and this throws a
     * NullPointerException.
     */
    private byte[] localBytes(String path, String filename) {
        return Base64.getDecoder().decode(getBlob(path, filename).get("base64Data").getAsString());
    }

    /**
     * The file the cloud keeps for a blob in container docs of app 1.
     */
    private File cloudBlob(String path) {
        return new File(cloudData, "apps/1/blobs/docs/" + path);
    }

    private String queueCount() {
        return dm("countQueueUploadEntries", "applicationname", "demo", "queuename", "orders");
    }

    /**
     * Inserts one orders entry per key, with data {n: key}, so each uploaded line can be matched
     * to its key.
     */
    private void queue(String... keys) {
        for (String key : keys)
            dm("insertQueueUploadEntry", "applicationname", "demo", "queuename", "orders", "entryKey", key, "data", Map.of("n", key));
    }

    @Test
    public void callIntegrationAnswersForTheCurrentApplication() throws Exception {
        loginSyncAndStartMain();
        // No application name is given; the started main bundle supplies it, and the cloud's
        // lookupCustomer case for key c1 answers.
        assertEquals("{\"found\":true,\"name\":\"Alice\"}", call("SyncManager", 1, "callIntegration", "integrationInName", "lookupCustomer",
                "parameters", Map.of("key", "c1"), "headers", Map.of("trace", "t1"), "payload", Map.of("a", 1)));
        // The cloud recorded the parameters and headers as given, with the payload stored as body.
        assertTrue(received("integrationCalls").contains("\"applicationid\":1,\"thingid\":0,\"cmdid\":1,"
                + "\"parameters\":{\"key\":\"c1\"},\"headers\":{\"trace\":\"t1\"},\"body\":{\"a\":1}"));
        // Key c9 gets the cloud's error case, which reaches the caller as
        // SyncManagerApiCallIntegrationsError.
        String error = callError("SyncManager", 1, "callIntegration", "integrationInName", "lookupCustomer", "parameters", Map.of("key", "c9"));
        assertTrue(error, error.contains("SyncManagerApiCallIntegrationsError") && error.contains("Customer not found"));
    }

    @Test
    public void callIntegrationsWithAppnameAnswerEachCallUnderItsKey() {
        loginAndSync();
        // Results come back under integrationCallResults keyed by responseKey, or by the
        // integration name when the call gives no responseKey.
        JsonObject results = JsonParser.parseString(call("SyncManager", 2, "callIntegrationsWithAppname", "integrationCallDatas",
                "[{\"applicationname\":\"demo\",\"integrationInName\":\"lookupCustomer\",\"parameters\":{\"key\":\"c1\"}},"
                        + "{\"applicationname\":\"demo\",\"integrationInName\":\"lookupCustomer\",\"parameters\":{\"key\":\"c9\"},\"responseKey\":\"other\"}]"))
                .getAsJsonObject().getAsJsonObject("integrationCallResults");
        assertEquals("Alice", results.getAsJsonObject("lookupCustomer").getAsJsonObject("responseObject").get("name").getAsString());
        assertEquals("Customer not found", results.getAsJsonObject("other").get("errorMessage").getAsString());
        // The singular call answers one result under integrationCallResult; an unknown integration
        // is reported inside the result, not as a failed call.
        JsonObject one = JsonParser.parseString(call("SyncManager", 2, "callIntegrationWithAppname", "integrationCallDatas",
                "[{\"applicationname\":\"demo\",\"integrationInName\":\"noSuchIntegration\"}]")).getAsJsonObject().getAsJsonObject("integrationCallResult");
        assertTrue(one.get("hasError").getAsBoolean());
        assertEquals("No answer for integration noSuchIntegration in application 1", one.get("errorMessage").getAsString());
        // An empty list fails the whole call.
        assertTrue(callError("SyncManager", 2, "callIntegrationWithAppname", "integrationCallDatas", "[]")
                .contains("SyncManagerApiCallIntegrationsWithAppnameError"));
    }

    @Test
    public void anUploadedBlobIsKeptByTheCloudAndDownloadedBackByteForByte() throws Exception {
        loginAndSync();
        // addToLocalBlobStorage also keeps a local copy, whose timestamp must equal the cloud
        // file's time.
        call("SyncManager", 2, "uploadBlob", "addToLocalBlobStorage", true, "blobEntry", "{\"applicationname\":\"demo\",\"containername\":\"docs\","
                + "\"path\":\"a/b\",\"filename\":\"x.bin\",\"mimeType\":\"application/octet-stream\",\"base64Data\":\"" + Base64.getEncoder().encodeToString(BYTES) + "\"}");
        assertArrayEquals(BYTES, Files.readAllBytes(cloudBlob("a/b/x.bin").toPath()));
        assertEquals(cloudBlob("a/b/x.bin").lastModified(), getBlob("a/b", "x.bin").get("timestamp").getAsLong());
        // Removing only the local copy makes the following downloadBlob fetch the blob from the
        // cloud again.
        dm("deleteBlob", "applicationname", "demo", "containername", "docs", "path", "a/b", "filename", "x.bin");
        JsonObject downloaded = JsonParser.parseString(call("SyncManager", 2, "downloadBlob", "applicationname", "demo",
                "containername", "docs", "path", "a/b", "filename", "x.bin")).getAsJsonObject();
        assertEquals("application/octet-stream", downloaded.get("mimeType").getAsString());
        // downloadBlob answers a dataPath to a file holding the bytes, not inline data.
        assertArrayEquals(BYTES, Files.readAllBytes(new File(downloaded.get("dataPath").getAsString()).toPath()));
        assertTrue(callError("SyncManager", 2, "downloadBlob", "applicationname", "demo", "containername", "docs", "path", "a/b", "filename", "none.bin")
                .contains("SyncManagerApiDownloadBlobError"));
        // SyncManager's deleteBlob removes the cloud file, not just the local copy.
        call("SyncManager", 2, "deleteBlob", "applicationname", "demo", "containername", "docs", "path", "a/b", "filename", "x.bin");
        assertTrue(!cloudBlob("a/b/x.bin").exists());
    }

    @Test
    public void downloadBlobsBringsAPathAndDropsWhatTheCloudRemoved() throws Exception {
        loginAndSync();
        // Two blobs, one nested under c/d, show that the download takes the whole subtree under c.
        cloudBlob("c/d").mkdirs();
        Files.write(cloudBlob("c/y1.bin").toPath(), BYTES);
        Files.write(cloudBlob("c/d/y2.bin").toPath(), new byte[]{7});
        call("SyncManager", 2, "downloadBlobs", "applicationname", "demo", "containername", "docs", "path", "c");
        assertArrayEquals(BYTES, localBytes("c", "y1.bin"));
        assertArrayEquals(new byte[]{7}, localBytes("c/d", "y2.bin"));
        // Once the cloud file is removed, the next download of the same path drops the local blob
        // while the nested one stays.
        cloudBlob("c/y1.bin").delete();
        call("SyncManager", 2, "downloadBlobs", "applicationname", "demo", "containername", "docs", "path", "c");
        assertEquals(null, getBlob("c", "y1.bin"));
        assertArrayEquals(new byte[]{7}, localBytes("c/d", "y2.bin"));
    }

    @Test
    public void synchronizeBlobRequestsRunsTheStoredRequests() throws Exception {
        loginAndSync();
        cloudBlob("in").mkdirs();
        Files.write(cloudBlob("in/new.bin").toPath(), BYTES);
        // This stores an upload request alongside the local blob, so together with the request
        // added next there are two.
        dm("insertOrUpdateBlob", "addBlobUploadRequest", true, "blobEntry",
                "{\"applicationname\":\"demo\",\"containername\":\"docs\",\"path\":\"out\",\"filename\":\"z.txt\",\"base64Data\":\"aGVsbG8=\"}");
        dm("addBlobRequests", "blobRequests",
                "[{\"applicationname\":\"demo\",\"blobRequestType\":1,\"containername\":\"docs\",\"path\":\"in\",\"filename\":\"new.bin\"}]");
        assertEquals("2", dm("countBlobRequests", "applicationname", "demo"));
        // The filter on blobRequestType 1 runs only the request added by addBlobRequests: the
        // download arrives and the upload stays pending.
        call("SyncManager", 2, "synchronizeBlobRequests", "filters", "[{\"applicationname\":\"demo\",\"blobRequestType\":1}]");
        assertEquals("1", dm("countBlobRequests", "applicationname", "demo"));
        assertArrayEquals(BYTES, localBytes("in", "new.bin"));
        assertTrue(!cloudBlob("out/z.txt").exists());
        // Without filters the remaining upload runs and the cloud receives the decoded text.
        call("SyncManager", 2, "synchronizeBlobRequests");
        assertEquals("0", dm("countBlobRequests", "applicationname", "demo"));
        assertEquals("hello", Files.readString(cloudBlob("out/z.txt").toPath()));
    }

    @Test
    public void uploadQueueEntriesSendsTheFilteredEntriesAndRepeatsOnlyUntilEmptyWhenAsked() throws Exception {
        loginAndSync();
        queue("o1", "o2", "o3");
        // With limit 1, each run uploads a single entry.
        String filter = "[{\"applicationname\":\"demo\",\"queuename\":\"orders\",\"limit\":1}]";
        call("SyncManager", 2, "uploadQueueEntries", "filters", filter);
        assertEquals("2", queueCount());
        // syncUntilEmpty repeats the limited upload until the queue is empty, for three uploaded
        // entries in total.
        call("SyncManager", 2, "uploadQueueEntries", "filters", filter, "syncUntilEmpty", true);
        assertEquals("0", queueCount());
        String[] kept = received("queue").split("\n");
        assertEquals(3, kept.length);
        assertTrue(kept[0], kept[0].contains("\"queueName\":\"orders\",\"entryKey\":\"o1\",\"value\":{\"n\":\"o1\"}"));
        // Replacing the limit 1 with 0 makes the call fail.
        assertTrue(callError("SyncManager", 2, "uploadQueueEntries", "filters", filter.replace("1}", "0}"))
                .contains("SyncManagerApiUploadQueueEntriesError"));
    }

    @Test
    public void setDefaultMaxNumQueueEntryUploadsCapsAnUnfilteredUpload() {
        loginAndSync();
        queue("o1", "o2", "o3");
        // A default cap of 2 applies to an upload with no filters, leaving one of the three
        // entries.
        call("SyncManager", 2, "setDefaultMaxNumQueueEntryUploads", "maxNumQueueEntryUploads", 2);
        call("SyncManager", 2, "uploadQueueEntries");
        assertEquals("1", queueCount());
        call("SyncManager", 2, "setDefaultMaxNumQueueEntryUploads", "maxNumQueueEntryUploads", 0);
        // A cap of 0 is rejected when the upload runs, and the message names the value.
        assertTrue(callError("SyncManager", 2, "uploadQueueEntries").contains("maxNumQueueEntryUploadsPerSync value=0"));
    }

    @Test
    public void setDefaultMaxNumLogMessageUploadsCapsTheErrorsASyncSends() throws Exception {
        login();
        // Two failed cancels leave two errors in the log, and with a cap of 1 only one line
        // reaches clientErrors.
        callError("SyncManager", 2, "cancelSync");
        callError("SyncManager", 2, "cancelSync");
        call("SyncManager", 2, "setDefaultMaxNumLogMessageUploads", "maxNumLogMessageUploads", 1);
        call("SyncManager", 2, "startSync");
        assertEquals(1, received("clientErrors").split("\n").length);
    }
}
