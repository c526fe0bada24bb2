/*
 * Drives sync through the SyncManager bridge calls against the local cloud server and checks both
 * sides: what the app stored afterwards and what the cloud kept in its received files. Each test
 * edits the cloud's data folder with writeCloud where needed, logs in, runs one or more syncs and
 * asserts on stored business objects, bundles, context data and the sync status queries. Several
 * tests stop the cloud and bind a plain ServerSocket on its port so that a sync hangs or times
 * out. They then start a fresh CloudServer on the same port and data folder, which refuses the
 * earlier login's token.
 */
package com.ixlalix.operations.sync.api;

import com.facebook.react.bridge.JSCallback;
import com.facebook.react.bridge.JSRecord;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.core.AppManager;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sync through the SyncManager API against the cloud stand-in. */
public class SyncManagerApiTest extends SyncApiTestBase {

    /**
     * Paths inside the cloud data folder: the customers pool of app 1 and the head of its main
     * bundle, both edited and read back by several tests.
     */
    private static final String CUSTOMERS = "apps/1/pools/customers.json";
    private static final String MAIN = "apps/1/bundles/main/bundle.json";

    /** The main bundle's business-object listener keeps each customer's name in global context data. */
    private void listenToCustomers() throws Exception {
        JsonObject main = readCloud(MAIN);
        // Replaces the script of the first listener in syncBOListeners: an update stores the
        // value's name under bo-<key> and a delete removes that key, so tests can read in global
        // context data which objects reached the listener.
        main.getAsJsonArray("syncBOListeners").get(0).getAsJsonObject().addProperty("script",
                "function onBusinessObjectUpdate(poolname, thingId, key, value, timestamp) { DataManager.setGlobalContextData('bo-' + key, value.name); }\n"
                        + "function onBusinessObjectDelete(poolname, thingId, key, timestamp) { DataManager.deleteGlobalContextData('bo-' + key); }");
        // writeCloud moves the file time forward, so the next bundle sync treats the edited head
        // as changed and sends the new script.
        writeCloud(MAIN, main);
    }

    /**
     * The whole demo customers pool as JSON text keyed by object key, the shape the assertions
     * compare against.
     */
    private String customers() {
        return dm("queryBusinessObjects", "boQuery", "{\"applicationname\":\"demo\",\"poolname\":\"customers\"}");
    }

    @Test
    public void startSyncStoresTheCloudDataAndUploadsTheDeviceState() throws Exception {
        listenToCustomers();
        login();
        callError("SyncManager", 2, "cancelSync"); // an error for the log that the sync uploads
        // These scan bounds are expected back in the barcodeUsage upload at the end of the test.
        AppManager.getInstance().getCloudSettings().setBarcodeMinTimestamp(1000L);
        AppManager.getInstance().getCloudSettings().setBarcodeMaxTimestamp(2000L);

        assertEquals("null", call("SyncManager", 2, "startSync"));

        // Both sides are parsed, so the comparison does not depend on key order.
        assertEquals(JsonParser.parseString("{\"c1\":{\"city\":\"Lyon\",\"name\":\"Alice\"},\"c2\":{\"city\":\"Oslo\",\"name\":\"Bob\"}}"),
                JsonParser.parseString(customers()));
        // bo-c1 holds c1's name only if the listener script from listenToCustomers ran during this
        // sync.
        assertEquals("\"Alice\"", dm("getGlobalContextData", "key", "bo-c1"));
        ServiceApi data = AppManager.getInstance().getDataAccess();
        assertEquals("demo", data.getNames().getName(1));
        assertEquals("1.0", data.getBundleStore().getBundle(1, "main").getVersion());
        assertNotNull(data.getModuleStore().getModule(1, "main", "details"));
        // The bundle file in local storage must match the cloud's copy exactly.
        assertEquals(Files.readString(new File(cloudData, "apps/1/bundles/main/files/index.js").toPath()),
                Files.readString(data.getBundleFileStore().getChildFile(1, "main", "index.js").toPath()));
        // the uploaded error left the log; the cloud's message came into it
        assertEquals("1", dm("countLogMessages"));
        // Each received kind is a jsonl file with one line per upload, so these checks look for a
        // fragment and ignore other fields.
        assertTrue(received("deviceInfo").contains("\"containerPackagename\":\"com.ixlalix.operations.eudr\""));
        assertTrue(received("clientErrors").contains("CancelSyncError"));
        assertTrue(received("acks").contains("\"doBundleSync\":true"));
        assertTrue(received("barcodeUsage").contains("{\"minBarcodeScanTimestamp\":1000,\"maxBarcodeScanTimestamp\":2000}"));
        assertEquals("true", call("SyncManager", 2, "isInitialSyncSuccessful"));
        assertEquals("true", call("SyncManager", 2, "isLastSyncSuccessful"));
    }

    @Test
    public void syncStatusAnswersPerSyncType() {
        login();
        assertEquals("true", call("SyncManager", 2, "isNetworkAvailable"));
        // Before any sync both success flags are false and there is no attempt timestamp.
        assertEquals("false", call("SyncManager", 2, "isInitialSyncSuccessful"));
        assertEquals("false", call("SyncManager", 1, "isLastSyncSuccessful"));
        assertEquals("null", call("SyncManager", 1, "getLastSyncAttemptTimestamp"));
        long before = System.currentTimeMillis();
        assertEquals("true", call("SyncManager", 1, "startSync", "syncType", 4, "syncOptions", "{\"syncReadTimeout\": 30}")); // DOWNLOAD_BUNDLES_ONLY
        // The attempt time must fall after this step began and no later than the success time.
        double attempt = Double.parseDouble(call("SyncManager", 2, "getLastSyncAttemptTimestamp", "syncType", 4));
        double success = Double.parseDouble(call("SyncManager", 2, "getLastSyncSuccessfulTimestamp"));
        assertTrue(before <= attempt && attempt <= success);
        assertEquals("true", call("SyncManager", 2, "isLastSyncSuccessful", "syncType", 4));
        // Status is kept per sync type: the bundles-only run sets type 4's flag but not type 1's,
        // and type 5 has no success time.
        assertEquals("false", call("SyncManager", 2, "isLastSyncSuccessful", "syncType", 1));
        assertEquals("null", call("SyncManager", 2, "getLastSyncSuccessfulTimestamp", "syncType", 5));
        assertTrue(callError("DataManager", 2, "queryBusinessObjects", "boQuery", "{\"applicationname\":\"demo\",\"poolname\":\"customers\"}")
                .contains("Poolname=customers does not exist")); // bundles only: no business objects
        call("SyncManager", 2, "startSync", "syncType", 3); // DOWNLOAD_ONLY
        assertEquals("true", call("SyncManager", 2, "isLastSyncSuccessful", "syncType", 3));
    }

    @Test
    public void aLaterSyncAcknowledgesWhatItHasAndGetsTheChanges() throws Exception {
        listenToCustomers();
        loginAndSync();
        // The pool file's time at the first sync; the later sync must acknowledge exactly this
        // value.
        long synced = new File(cloudData, CUSTOMERS).lastModified();
        JsonObject pool = readCloud(CUSTOMERS);
        JsonArray entries = pool.getAsJsonArray("entries");
        entries.get(0).getAsJsonObject().addProperty("timestamp", 1000);            // c1: unchanged, older than acknowledged
        entries.get(0).getAsJsonObject().getAsJsonObject("value").addProperty("name", "Not sent");
        entries.get(1).getAsJsonObject().addProperty("deleted", true);               // c2: deleted since
        // c3 gives no timestamp, so the cloud uses the rewritten file's time, which is newer than
        // the acknowledged one.
        entries.add(JsonParser.parseString("{\"key\": \"c3\", \"group\": 1, \"value\": {\"name\": \"Carol\"}}"));
        writeCloud(CUSTOMERS, pool);

        call("SyncManager", 2, "startSync");

        // The second line of the acks file, kept after the first one, carries this sync's
        // acknowledgement.
        String acks = received("acks").split("\n")[1];
        assertTrue(acks, acks.contains("\"businessObjectSyncTimestamps\":{\"10\":{\"1\":{\"0\":" + synced + "}}}"));
        // c1 keeps Alice because its entry is older than the acknowledged time and is not sent
        // again; c2 was deleted and c3 added.
        assertEquals(JsonParser.parseString("{\"c1\":{\"city\":\"Lyon\",\"name\":\"Alice\"},\"c3\":{\"name\":\"Carol\"}}"),
                JsonParser.parseString(customers()));
        assertEquals("\"Carol\"", dm("getGlobalContextData", "key", "bo-c3"));
        // The delete listener removed bo-c2.
        assertEquals("null", dm("getGlobalContextData", "key", "bo-c2"));
    }

    @Test
    public void aNewerVersionOfTheRunningBundleIsAnnounced() throws Exception {
        loginSyncAndStartMain();
        // Both the running main bundle and the orderflow bundle move to 2.0 with the notification
        // flag set.
        for (String bundle : new String[]{MAIN, "apps/1/bundles/orderflow/bundle.json"}) {
            JsonObject head = readCloud(bundle);
            head.addProperty("version", "2.0");
            head.addProperty("emitBundleUpdateNotificationEvent", true);
            writeCloud(bundle, head);
        }
        JSRecord.clear();
        call("SyncManager", 2, "startSync");
        assertEquals("2.0", AppManager.getInstance().getDataAccess().getBundleStore().getBundle(1, "orderflow").getVersion());
        // Exactly one recorded call announces main, carrying its title, the new version and its
        // version info.
        assertEquals(1, JSRecord.entries().stream().filter(e -> e.args.contains("onBundleUpdateNotification")
                && e.args.get(1).toString().equals("{title=Main, version=2.0, versionInfo=First version}")).count());
        // the same version again is no update
        writeCloud(MAIN, readCloud(MAIN));
        JSRecord.clear();
        call("SyncManager", 2, "startSync");
        assertFalse(JSRecord.entries().stream().anyMatch(e -> e.args.contains("onBundleUpdateNotification")));
    }

    @Test
    public void serverErrorsAnswerTheStartSyncError() throws Exception {
        loginAndSync();
        // messages.json goes out with every bundle sync; an ERROR message makes even a
        // bundles-only start fail.
        writeCloud("apps/1/messages.json", "[{\"severity\": \"ERROR\", \"text\": \"Licence expired\"}]");
        String error = callError("SyncManager", 2, "startSync", "syncType", 4);
        assertTrue(error, error.contains("SyncManagerApiStartSyncError") && error.contains("text=Licence expired"));
        assertEquals("false", call("SyncManager", 2, "isLastSyncSuccessful"));
        // a failed bundle download clears the full sync's success, not the upload's
        assertEquals("false", call("SyncManager", 2, "isLastSyncSuccessful", "syncType", 1));
        assertEquals("true", call("SyncManager", 2, "isLastSyncSuccessful", "syncType", 2));
        // a cloud that forgot the login refuses the token
        int port = cloud.getPort();
        cloud.stop();
        cloud = new CloudServer(port, cloudData).start();
        error = callError("SyncManager", 2, "startSync");
        assertTrue(error, error.contains("SyncManagerApiStartSyncError") && error.contains("Invalid or expired access token"));
    }

    @Test
    public void cancelSyncStopsTheRunningSync() throws Exception {
        login();
        // With no sync running, cancelSync fails with CancelSyncError.
        assertTrue(callError("SyncManager", 2, "cancelSync").contains("CancelSyncError"));
        int port = cloud.getPort();
        cloud.stop();
        // A socket that listens but never answers keeps the sync waiting once it has connected.
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            // accept gives up after 20 seconds if the sync never connects.
            silent.setSoTimeout(20000);
            // begin returns without waiting for the answer; the error arrives later on the second
            // callback.
            JSCallback[] sync = begin("SyncManager", 2, "startSync");
            Socket connected = silent.accept(); // the sync is running and waits for the cloud's answer
            // A second start is refused while the first one is still waiting.
            assertTrue(callError("SyncManager", 2, "startSync").contains("already a running SyncRequest"));
            assertEquals("null", call("SyncManager", 2, "cancelSync"));
            // Waits up to 10 seconds for the cancelled sync to report its error.
            Object[] error = sync[1].await(10000);
            assertTrue(String.valueOf(error[0]).contains("Sync cancelled by user."));
            connected.close();
        }
        // the next sync runs again and reaches the cloud, which has forgotten the login meanwhile
        cloud = new CloudServer(port, cloudData).start();
        assertTrue(callError("SyncManager", 2, "startSync").contains("Invalid or expired access token"));
    }

    @Test
    public void defaultSettingsApplyToTheNextSync() throws Exception {
        login();
        // A timeout of 30 is sent as a start command; the second sync, with 0, sends none, so the
        // start file holds exactly one line.
        call("SyncManager", 2, "setDefaultSyncTimeout", "syncTimeout", 30);
        call("SyncManager", 2, "startSync");
        call("SyncManager", 2, "setDefaultSyncTimeout", "syncTimeout", 0); // no start command at all
        call("SyncManager", 2, "startSync");
        assertEquals("{\"syncConnectionTimeoutSeconds\":30}\n", received("start"));
        call("SyncManager", 2, "setDefaultSyncConnectTimeout", "syncConnectTimeout", 5);
        // A one second read timeout against the silent socket must make startSync fail with Read
        // timed out well within 10 seconds.
        call("SyncManager", 2, "setDefaultSyncReadTimeout", "syncReadTimeout", 1);
        int port = cloud.getPort();
        cloud.stop();
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            long start = System.currentTimeMillis();
            assertTrue(callError("SyncManager", 2, "startSync").contains("Read timed out"));
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
    }
}
