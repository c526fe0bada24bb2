// Stand-in for the app's cloud, which can't be had here: one sync exchange of the cloud stand-in. Reads the app's
// SyncRequestCommandTO structs (Thrift binary, raw payloads after the commands that announce them) and answers
// with SyncResponseCommandTO structs from the data folder, ending with endOfSync.
package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlalix.operations.sync.thrift.BlobPathEntryTimestampTO;
import com.ixlalix.operations.sync.thrift.SyncRequestBundleAckCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestBusinessObjectAckCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestCallIntegrationInCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDownloadBlobCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDownloadBlobsCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBlobDownloadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBlobUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleFileCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleHeadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectEntryCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectPoolMetaCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCallIntegrationInCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTypeTO;
import com.ixlalix.operations.sync.thrift.SyncResponseMessageCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseMetadataCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseQueueUploadCommandTO;
import com.ixlalix.operations.utils.Serializer;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.transport.Transport;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SyncExchange {

    private final CloudData data;
    private final String user;
    private final DataInputStream in;
    private final OutputStream out;
    private final Protocol reader;
    private final Protocol writer;

    SyncExchange(CloudData data, String user, DataInputStream in, OutputStream out) {
        this.data = data;
        this.user = user;
        this.in = in;
        this.out = out;
        this.reader = new BinaryProtocol(new StreamTransport(in, null));
        this.writer = new BinaryProtocol(new StreamTransport(null, out));
    }

    void run() throws IOException {
        while (true) {
            SyncRequestCommandTO cmd = SyncRequestCommandTO.ADAPTER.read(reader);
            byte[] payload = new byte[cmd.numDataBytes != null ? cmd.numDataBytes : 0];
            in.readFully(payload);
            if (Boolean.TRUE.equals(cmd.endOfRequest)) break;
            if (cmd.start != null) data.keep(user, "start", cmd.start);
            if (cmd.deviceInfo != null) data.keep(user, "deviceInfo", cmd.deviceInfo);
            if (cmd.clientError != null) data.keep(user, "clientErrors", cmd.clientError);
            if (cmd.metadata != null) data.keep(user, "barcodeUsage", cmd.metadata);
            if (cmd.bundleAck != null || cmd.businessObjectAck != null) {
                data.keep(user, "acks", cmd);
                sendAppData(cmd.bundleAck, cmd.businessObjectAck);
            }
            if (cmd.callIntegrationIn != null) integrationCall(cmd.callIntegrationIn, payload);
            if (cmd.blobUpload != null) blobUpload(cmd.blobUpload, payload);
            if (cmd.blobDownload != null) blobDownload(cmd.blobDownload);
            if (cmd.blobsDownload != null) blobsDownload(cmd.blobsDownload);
            if (cmd.queueUpload != null) queueUpload(cmd.queueUpload, payload);
        }
        send(new SyncResponseCommandTO.Builder().endOfSync(true).triggerSync(false), null);
    }

    private void send(SyncResponseCommandTO.Builder cmd, byte[] payload) throws IOException {
        if (payload != null) cmd.numDataBytes(payload.length);
        SyncResponseCommandTO.ADAPTER.write(writer, cmd.build());
        if (payload != null) out.write(payload);
    }

    /** Application names, then per synced application its messages and bundles and its business objects. */
    private void sendAppData(SyncRequestBundleAckCommandTO bundleAck, SyncRequestBusinessObjectAckCommandTO boAck) throws IOException {
        List<Integer> apps = data.apps(user);
        Map<Integer, String> names = new LinkedHashMap<>();
        for (Integer app : apps) names.put(app, data.appName(app));
        send(new SyncResponseCommandTO.Builder().metadataCommand(new SyncResponseMetadataCommandTO.Builder().applications(names).build()), null);
        Set<Integer> wanted = bundleAck != null ? bundleAck.syncApplications : boAck.syncApplications;
        for (Integer app : apps) {
            if (wanted != null && !wanted.isEmpty() && !wanted.contains(app)) continue;
            if (bundleAck != null && Boolean.TRUE.equals(bundleAck.doBundleSync)) {
                for (JsonElement m : CloudData.list(data.read(data.file("apps", app, "messages.json"))))
                    send(new SyncResponseCommandTO.Builder().application(app).messageCommand(data.gson.fromJson(m, SyncResponseMessageCommandTO.class)), null);
                sendBundles(app, bundleAck.bundleSyncTimestamps != null ? bundleAck.bundleSyncTimestamps.get(app) : null);
            }
            if (boAck != null && Boolean.TRUE.equals(boAck.doBusinessObjectSync))
                sendPools(app, boAck.businessObjectSyncTimestamps != null ? boAck.businessObjectSyncTimestamps : new HashMap<>());
        }
    }

    /** Bundles changed after the app's bundle sync timestamp, oldest first: each file (staged by the app), then the head (which commits them). */
    private void sendBundles(Integer app, Long since) throws IOException {
        File[] dirs = data.file("apps", app, "bundles").listFiles(File::isDirectory);
        if (dirs == null) return;
        List<File> changed = new ArrayList<>();
        for (File dir : dirs) if (since == null || CloudData.lastModified(dir) > since) changed.add(dir);
        changed.sort(Comparator.comparingLong(CloudData::lastModified));
        for (File dir : changed) {
            long timestamp = CloudData.lastModified(dir);
            JsonObject head = data.read(new File(dir, "bundle.json")).getAsJsonObject();
            Set<String> executable = new HashSet<>();
            for (JsonElement e : CloudData.list(head.get("executableFiles"))) executable.add(e.getAsString());
            File files = new File(dir, "files");
            for (File f : CloudData.files(files)) {
                String name = files.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
                SyncResponseBundleFileCommandTO file = new SyncResponseBundleFileCommandTO.Builder().filename(name).executable(executable.contains(name)).build();
                sendBundle(app, dir.getName(), timestamp, null, file, Files.readAllBytes(f.toPath()));
            }
            sendBundle(app, dir.getName(), timestamp, data.gson.fromJson(head, SyncResponseBundleHeadCommandTO.class), null, null);
        }
    }

    private void sendBundle(Integer app, String name, long timestamp, SyncResponseBundleHeadCommandTO head,
                            SyncResponseBundleFileCommandTO file, byte[] payload) throws IOException {
        send(new SyncResponseCommandTO.Builder().application(app).bundleCommand(new SyncResponseBundleCommandTO.Builder()
                .type(SyncResponseCommandTypeTO.ADD).bundlename(name).bundleSyncTimestamp(timestamp)
                .bundleHeadCommand(head).bundleFileCommand(file).build()), payload);
    }

    /**
     * Per pool file: its meta when the file is newer than every entry timestamp the app acknowledged for the pool,
     * then the entries newer than the app's timestamp for their group and thing, oldest first.
     */
    private void sendPools(Integer app, Map<Integer, Map<Integer, Map<Integer, Long>>> acked) throws IOException {
        for (File f : CloudData.files(data.file("apps", app, "pools"))) {
            JsonObject pool = data.read(f).getAsJsonObject();
            SyncResponseBusinessObjectPoolMetaCommandTO meta = data.gson.fromJson(pool, SyncResponseBusinessObjectPoolMetaCommandTO.class);
            Map<Integer, Map<Integer, Long>> known = acked.getOrDefault(meta.poolId, new HashMap<>());
            long fileTime = f.lastModified();
            long newest = known.values().stream().flatMap(m -> m.values().stream()).mapToLong(Long::longValue).max().orElse(Long.MIN_VALUE);
            if (newest < fileTime) send(new SyncResponseCommandTO.Builder().application(app).businessObjectMetaCommand(meta), null);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : CloudData.list(pool.get("entries"))) entries.add(e.getAsJsonObject());
            entries.sort(Comparator.comparingLong(e -> e.has("timestamp") ? e.get("timestamp").getAsLong() : fileTime));
            for (JsonObject e : entries) {
                long timestamp = e.has("timestamp") ? e.get("timestamp").getAsLong() : fileTime;
                int group = e.has("group") ? e.get("group").getAsInt() : 0;
                int thing = e.has("thingId") ? e.get("thingId").getAsInt() : 0;
                Long last = known.getOrDefault(group, new HashMap<>()).get(thing);
                if (last != null && timestamp <= last) continue;
                boolean deleted = e.has("deleted") && e.get("deleted").getAsBoolean();
                SyncResponseBusinessObjectEntryCommandTO entry = new SyncResponseBusinessObjectEntryCommandTO.Builder().poolId(meta.poolId)
                        .type(deleted ? SyncResponseCommandTypeTO.DELETE : SyncResponseCommandTypeTO.ADD)
                        .key(e.get("key").getAsString()).groupid(group).thingidEntry(thing).timestamp(timestamp).build();
                send(new SyncResponseCommandTO.Builder().application(app).businessObjectEntryCommand(entry),
                        deleted ? null : Serializer.serialize(CloudData.toJava(e.get("value"))));
            }
        }
    }

    /** Keeps the call; answers from apps/<id>/integrations/<name>.json, the first case that fits. */
    private void integrationCall(SyncRequestCallIntegrationInCommandTO call, byte[] payload) throws IOException {
        JsonObject kept = new JsonObject();
        kept.addProperty("integrationInName", call.integrationInName);
        kept.addProperty("applicationid", call.applicationid);
        kept.addProperty("thingid", call.thingid);
        kept.addProperty("cmdid", call.cmdid);
        JsonObject parameters = new JsonObject();
        if (call.parameters != null) call.parameters.forEach((k, v) -> parameters.add(k, data.decode(v.toByteArray())));
        JsonObject headers = new JsonObject();
        if (call.headers != null) call.headers.forEach((k, v) -> headers.add(k, data.decode(v.toByteArray())));
        kept.add("parameters", parameters);
        kept.add("headers", headers);
        kept.add("body", data.decode(payload));
        data.keep(user, "integrationCalls", kept);

        SyncResponseCallIntegrationInCommandTO.Builder answer = new SyncResponseCallIntegrationInCommandTO.Builder()
                .cmdid(call.cmdid).integrationInName(call.integrationInName);
        JsonElement cases = data.apps(user).contains(call.applicationid)
                ? data.read(data.file("apps", call.applicationid, "integrations", call.integrationInName + ".json")) : null;
        for (JsonElement c : CloudData.list(cases)) {
            JsonObject when = c.getAsJsonObject();
            boolean fits = !when.has("body") || when.get("body").equals(kept.get("body"));
            if (when.has("parameters"))
                for (Map.Entry<String, JsonElement> p : when.getAsJsonObject("parameters").entrySet())
                    fits &= p.getValue().equals(parameters.get(p.getKey()));
            if (!fits) continue;
            if (when.has("error")) {
                send(new SyncResponseCommandTO.Builder().callIntegrationInCommand(
                        answer.failedWithException(true).exceptionMessage(when.get("error").getAsString()).build()), null);
            } else {
                send(new SyncResponseCommandTO.Builder().callIntegrationInCommand(answer.build()),
                        Serializer.serialize(CloudData.toJava(when.get("result"))));
            }
            return;
        }
        send(new SyncResponseCommandTO.Builder().callIntegrationInCommand(answer.failedWithException(true)
                .exceptionMessage("No answer for integration " + call.integrationInName + " in application " + call.applicationid).build()), null);
    }

    private File blob(String kind, Integer app, String container, String path, String filename) {
        File dir = data.file("apps", app, kind, container);
        String p = trim(path);
        return new File(p.isEmpty() ? dir : new File(dir, p), filename + (kind.equals("blobs") ? "" : ".json"));
    }

    private static String trim(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /** Stores or deletes the blob and acknowledges it with its new timestamp (0 for a delete). */
    private void blobUpload(SyncRequestUploadBlobCommandTO cmd, byte[] payload) throws IOException {
        File file = blob("blobs", cmd.applicationid, cmd.containerName, cmd.path, cmd.filename);
        File meta = blob("blobs-meta", cmd.applicationid, cmd.containerName, cmd.path, cmd.filename);
        long timestamp = 0;
        if (Boolean.TRUE.equals(cmd.deleteEntry)) {
            file.delete();
            meta.delete();
        } else {
            file.getParentFile().mkdirs();
            meta.getParentFile().mkdirs();
            Files.write(file.toPath(), payload);
            JsonObject m = new JsonObject();
            m.addProperty("mimeType", cmd.mimeType);
            m.add("metadata", data.gson.toJsonTree(cmd.metadata));
            m.addProperty("ttl", cmd.ttl);
            Files.writeString(meta.toPath(), m.toString());
            timestamp = file.lastModified();
        }
        send(new SyncResponseCommandTO.Builder().application(cmd.applicationid).blobUploadCommand(new SyncResponseBlobUploadCommandTO.Builder()
                .cmdid(cmd.cmdid).applicationid(cmd.applicationid).containerName(cmd.containerName).path(cmd.path)
                .filename(cmd.filename).timestamp(timestamp).build()), null);
    }

    private void blobDownload(SyncRequestDownloadBlobCommandTO cmd) throws IOException {
        sendBlob(cmd.cmdid, cmd.applicationid, cmd.containerName, cmd.path, cmd.filename, cmd.localTimestamp, true);
    }

    /** Every blob under the path that is new or newer than the app's copy, gone ones as not existing, then the end. */
    private void blobsDownload(SyncRequestDownloadBlobsCommandTO cmd) throws IOException {
        Map<String, BlobPathEntryTimestampTO> local = new HashMap<>();
        if (cmd.existingBlobPathEntryTimestamps != null)
            for (BlobPathEntryTimestampTO e : cmd.existingBlobPathEntryTimestamps) local.put(trim(trim(e.path) + "/" + e.filename), e);
        File container = data.file("apps", cmd.applicationid, "blobs", cmd.containerName);
        String under = trim(cmd.path);
        for (File f : CloudData.files(under.isEmpty() ? container : new File(container, under))) {
            String dir = trim(container.toPath().relativize(f.getParentFile().toPath()).toString().replace(File.separatorChar, '/'));
            BlobPathEntryTimestampTO known = local.remove(trim(dir + "/" + f.getName()));
            sendBlob(cmd.cmdid, cmd.applicationid, cmd.containerName, dir, f.getName(), known != null ? known.localTimestamp : null, false);
        }
        for (BlobPathEntryTimestampTO gone : local.values())
            sendBlob(cmd.cmdid, cmd.applicationid, cmd.containerName, gone.path, gone.filename, gone.localTimestamp, false);
        send(new SyncResponseCommandTO.Builder().application(cmd.applicationid).blobDownloadCommand(new SyncResponseBlobDownloadCommandTO.Builder()
                .cmdid(cmd.cmdid).applicationid(cmd.applicationid).containerName(cmd.containerName).path(cmd.path).cmdComplete(true).build()), null);
    }

    /** A blob's state for the app: gone (exists=false), unchanged, or changed with its bytes following. */
    private void sendBlob(Integer cmdid, Integer app, String container, String path, String filename, Long localTimestamp, boolean complete) throws IOException {
        File file = blob("blobs", app, container, path, filename);
        SyncResponseBlobDownloadCommandTO.Builder b = new SyncResponseBlobDownloadCommandTO.Builder().cmdid(cmdid).applicationid(app)
                .containerName(container).path(path).filename(filename).cmdComplete(complete);
        byte[] bytes = null;
        if (!file.isFile()) {
            b.exists(false);
        } else {
            long timestamp = file.lastModified();
            boolean changed = localTimestamp == null || timestamp > localTimestamp;
            if (!changed && !complete) return;
            JsonElement meta = data.read(blob("blobs-meta", app, container, path, filename));
            if (meta != null) {
                JsonObject m = meta.getAsJsonObject();
                if (m.has("mimeType") && !m.get("mimeType").isJsonNull()) b.mimeType(m.get("mimeType").getAsString());
                if (m.has("metadata") && !m.get("metadata").isJsonNull()) b.metadata(data.gson.fromJson(m.get("metadata"), Map.class));
            }
            b.exists(true).hasChanged(changed).timestamp(timestamp);
            if (changed) bytes = Files.readAllBytes(file.toPath());
        }
        send(new SyncResponseCommandTO.Builder().application(app).blobDownloadCommand(b.build()), bytes);
    }

    /** Keeps the entry with its value as JSON and acknowledges it by its cmdid. */
    private void queueUpload(SyncRequestQueueUploadCommandTO cmd, byte[] payload) throws IOException {
        JsonObject kept = data.gson.toJsonTree(cmd).getAsJsonObject();
        kept.add("value", data.decode(payload));
        data.keep(user, "queue", kept);
        send(new SyncResponseCommandTO.Builder().application(cmd.applicationid)
                .queueUploadCommand(new SyncResponseQueueUploadCommandTO.Builder().cmdid(cmd.cmdid).build()), null);
    }

    /** Thrift transport over the exchange's streams. */
    private static final class StreamTransport extends Transport {
        private final DataInputStream in;
        private final OutputStream out;

        StreamTransport(DataInputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            return in.read(buffer, offset, count);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            out.write(buffer, offset, count);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() {
        }
    }
}
