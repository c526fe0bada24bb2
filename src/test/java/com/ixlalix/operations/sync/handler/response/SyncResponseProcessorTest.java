package com.ixlalix.operations.sync.handler.response;

import com.github.luben.zstd.ZstdOutputStream;
import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync.thrift.MobileBundleTypeTO;
import com.ixlalix.operations.sync.thrift.MobileDataTypeTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleFileCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleHeadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectEntryCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectNamedFieldCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectPoolMetaCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTypeTO;
import com.ixlalix.operations.sync.thrift.SyncResponseMessageCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseMessageSeverityTO;
import com.ixlalix.operations.sync.thrift.SyncResponseMetadataCommandTO;
import com.ixlalix.operations.sync3.SyncMode;
import com.ixlalix.operations.sync3.SyncResult;
import com.ixlalix.operations.sync3.SyncStatsCollector;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.utils.Serializer;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 5: a response stream of several command kinds, read through SyncConnection, is applied to the app's stores. */
public class SyncResponseProcessorTest extends AppTestBase {

    private final BufferTransport written = new BufferTransport();
    private final BinaryProtocol writer = new BinaryProtocol(written);

    private void send(SyncResponseCommandTO.Builder cmd, byte[] payload) throws Exception {
        if (payload != null) cmd.numDataBytes(payload.length);
        SyncResponseCommandTO.ADAPTER.write(writer, cmd.application(1).build());
        if (payload != null) written.write(payload, 0, payload.length);
    }

    private SyncResponseBundleCommandTO.Builder bundle() {
        return new SyncResponseBundleCommandTO.Builder().type(SyncResponseCommandTypeTO.ADD).bundlename("main").bundleSyncTimestamp(1000L);
    }

    @Test
    public void aResponseOfSeveralKindsIsAppliedToTheStores() throws Exception {
        call("LoginManager", 1, "login", "username", "demo", "password", "demo123");
        send(new SyncResponseCommandTO.Builder().metadataCommand(new SyncResponseMetadataCommandTO.Builder().applications(Map.of(1, "demo")).build()), null);
        send(new SyncResponseCommandTO.Builder().messageCommand(new SyncResponseMessageCommandTO.Builder()
                .severity(SyncResponseMessageSeverityTO.ERROR).text("Cloud says hello").build()), null);
        send(new SyncResponseCommandTO.Builder().bundleCommand(bundle().bundleFileCommand(new SyncResponseBundleFileCommandTO.Builder()
                .filename("index.js").executable(true).build()).build()), "run();".getBytes(StandardCharsets.UTF_8));
        send(new SyncResponseCommandTO.Builder().bundleCommand(bundle().bundleHeadCommand(new SyncResponseBundleHeadCommandTO.Builder()
                .bundleType(MobileBundleTypeTO.BUNDLE).title("Main").version("1.0").showInMainMenu(true).priority((short) 1).autoStart(false).build()).build()), null);
        send(new SyncResponseCommandTO.Builder().businessObjectMetaCommand(new SyncResponseBusinessObjectPoolMetaCommandTO.Builder()
                .poolId(10).poolName("customers").storeInMasterdataDatabase(false).newgroups(Map.of(1, "all"))
                .namedFields(Map.of((short) 1, new SyncResponseBusinessObjectNamedFieldCommandTO.Builder()
                        .fieldName("name").path(List.of("name")).dataType(MobileDataTypeTO.STRING).build())).build()), null);
        send(new SyncResponseCommandTO.Builder().businessObjectEntryCommand(new SyncResponseBusinessObjectEntryCommandTO.Builder()
                .poolId(10).type(SyncResponseCommandTypeTO.ADD).key("c1").groupid(1).thingidEntry(0).timestamp(2000L).build()),
                Serializer.serialize(Map.of("name", "Alice")));
        send(new SyncResponseCommandTO.Builder().endOfSync(true).triggerSync(false), null);
        ByteArrayOutputStream zstd = new ByteArrayOutputStream();
        try (OutputStream out = new ZstdOutputStream(zstd)) {
            out.write(written.b.readByteArray());
        }
        HttpServer cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, zstd.size());
            ex.getResponseBody().write(zstd.toByteArray());
            ex.close();
        });
        cloud.start();
        AppManager app = AppManager.getInstance();
        ServiceApi stores = app.getCloudManager();
        SyncResult result = new SyncResult(SyncMode.FULL_SYNC);
        try {
            SyncConnection connection = new SyncConnection.Builder(new URL("http://127.0.0.1:" + cloud.getAddress().getPort()), "t", (byte) 1).build();
            connection.connect();
            connection.closeOutput();
            connection.openInputStream();
            SyncResponseProcessor processor = new SyncResponseProcessor(app, connection, new BinaryProtocol(connection), result, new SyncStatsCollector());
            do processor.processResponse(); while (!processor.isEndOfSync());
            stores.commitBusinessObjectTransaction();
            processor.persistTimestamps();
        } finally {
            cloud.stop(0);
        }
        assertEquals(Integer.valueOf(1), stores.getNames().findId("demo"));
        assertTrue(result.getSummary(), result.getSummary().contains("Cloud says hello"));
        assertEquals("1.0", stores.getEntities().getBundle(1, "main").getVersion());
        assertEquals("run();", new String(Files.readAllBytes(stores.getLayers().getChildFile(1, "main", "index.js").toPath()), StandardCharsets.UTF_8));
        assertEquals(Long.valueOf(2000L), stores.getReports().listSyncTimestampsByPool().get(10).get(1).get(0));
        String found = call("DataManager", 2, "queryBusinessObjects", "boQuery", "{\"applicationname\":\"demo\",\"poolname\":\"customers\"}");
        assertTrue(found, found.contains("Alice"));
    }
}
