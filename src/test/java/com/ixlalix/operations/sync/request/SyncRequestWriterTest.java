package com.ixlalix.operations.sync.request;

import com.ixlalix.operations.AppTestBase;
import com.ixlalix.operations.component2.FileRecord;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync.thrift.SyncRequestCommandTO;
import com.ixlalix.operations.sync3.SyncMode;
import com.ixlalix.operations.sync3.SyncRequest;
import com.ixlalix.operations.sync3.SyncStatsCollector;
import com.ixlalix.operations.sync4.SyncConnection;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Issue 5: a request written by SyncRequestWriter through SyncConnection reads back as the same commands. */
public class SyncRequestWriterTest extends AppTestBase {

    @Test
    public void aWrittenRequestReadsBackAsTheSameCommands() throws Exception {
        call("LoginManager", 1, "login", "username", "demo", "password", "demo123", "deviceId", "Device-7");
        callError("LoginManager", 2, "noSuchMethod"); // a client error to upload
        AppManager app = AppManager.getInstance();
        app.getCloudManager().getUser().insertOrUpdateQueueUploadEntry(1, "orders", "o1", 5, "p", "t", Map.of("n", 1), false);
        FileRecord queued = app.getCloudManager().getUser().getQueueUploadEntriesByApplicationIds(Set.of(1), 10).get(0);
        // echoes the request body after its type byte: the zstd stream that SyncConnection reads as an answer
        int[] type = new int[1];
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            type[0] = body[0];
            ex.sendResponseHeaders(200, body.length - 1);
            ex.getResponseBody().write(body, 1, body.length - 1);
            ex.close();
        });
        echo.start();
        try {
            SyncConnection connection = new SyncConnection.Builder(new URL("http://127.0.0.1:" + echo.getAddress().getPort()), "t", (byte) 1).build();
            connection.connect();
            BinaryProtocol protocol = new BinaryProtocol(connection);
            new SyncRequestWriter(app, new SyncRequest(SyncMode.FULL_SYNC, null, null, null, null), connection, protocol,
                    new SyncStatsCollector(), true, Set.of(1)).performSync();
            connection.closeOutput();
            connection.openInputStream();
            assertEquals(5, type[0]);
            assertEquals(1, protocol.readI32());
            List<String> kinds = new ArrayList<>();
            SyncRequestCommandTO cmd;
            do {
                cmd = SyncRequestCommandTO.ADAPTER.read(protocol);
                byte[] payload = new byte[cmd.numDataBytes != null ? cmd.numDataBytes : 0];
                for (int n = 0; n < payload.length; ) n += connection.read(payload, n, payload.length - n);
                if (cmd.start != null) kinds.add("start");
                if (cmd.deviceInfo != null) kinds.add("deviceInfo " + cmd.deviceInfo.deviceId);
                if (cmd.clientError != null) kinds.add("clientError " + cmd.clientError.severity);
                if (cmd.bundleAck != null) kinds.add("bundleAck " + cmd.bundleAck.syncApplications + " " + cmd.bundleAck.doBundleSync);
                if (cmd.businessObjectAck != null) kinds.add("businessObjectAck " + cmd.businessObjectAck.doBusinessObjectSync);
                if (cmd.queueUpload != null) {
                    kinds.add("queueUpload " + cmd.queueUpload.queueName + " " + cmd.queueUpload.entryKey + " " + cmd.queueUpload.thingid);
                    assertArrayEquals(queued.getData(), payload);
                }
            } while (!Boolean.TRUE.equals(cmd.endOfRequest));
            assertEquals(Arrays.asList("start", "deviceInfo device-7", "clientError WARNING", "bundleAck [1] true",
                    "businessObjectAck true", "queueUpload orders o1 5"), kinds);
        } finally {
            echo.stop(0);
        }
    }
}
