// Stand-in for the app's cloud, which can't be had here: the data folder the cloud stand-in answers from.
// Layout (JSON; TO field and enum names are those of the project's sync/thrift transfer objects):
//   users.json                          {"<user>": {"password": "...", "apps": [<appId>, ...]}}
//   apps/<id>/app.json                  {"name": "<application name>"}
//   apps/<id>/messages.json             [SyncResponseMessageCommandTO, ...], sent with every bundle sync
//   apps/<id>/bundles/<name>/bundle.json  SyncResponseBundleHeadCommandTO (modules inside "modules"), plus
//                                       "executableFiles": [file names sent with executable=true]
//   apps/<id>/bundles/<name>/files/**   the bundle's files; a bundle's sync timestamp is its newest file time
//   apps/<id>/pools/<file>.json         SyncResponseBusinessObjectPoolMetaCommandTO plus "entries":
//                                       [{"key", "group", "thingId", "timestamp", "value", "deleted"}]
//                                       (entry timestamp defaults to the file's time, group and thingId to 0)
//   apps/<id>/integrations/<name>.json  one case or a list of cases {"parameters"?, "body"?, "result" | "error"};
//                                       the first case whose given parameters/body equal the call's answers it
//   apps/<id>/blobs/<container>/<path>/<file>  blob bytes (uploads land here); blobs-meta/... .json their
//                                       {"mimeType", "metadata", "ttl"}; a blob's timestamp is its file time
//   received/<user>/<kind>.jsonl        what the app sent: logins, start, deviceInfo, clientErrors, acks, barcodeUsage,
//                                       integrationCalls, queue
package cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixlalix.operations.utils.Serializer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CloudData {

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dir;

    CloudData(File dir) {
        this.dir = dir;
    }

    File file(Object... parts) {
        File f = dir;
        for (Object part : parts) f = new File(f, String.valueOf(part));
        return f;
    }

    /** The parsed file, or null when it does not exist. */
    JsonElement read(File f) throws IOException {
        return f.isFile() ? JsonParser.parseString(Files.readString(f.toPath())) : null;
    }

    private JsonObject user(String name) throws IOException {
        JsonElement users = read(file("users.json"));
        return users != null && users.getAsJsonObject().has(name) ? users.getAsJsonObject().getAsJsonObject(name) : null;
    }

    String password(String user) throws IOException {
        JsonObject u = user(user);
        return u != null && u.has("password") ? u.get("password").getAsString() : null;
    }

    List<Integer> apps(String user) throws IOException {
        List<Integer> apps = new ArrayList<>();
        JsonObject u = user(user);
        if (u != null && u.has("apps")) for (JsonElement a : u.getAsJsonArray("apps")) apps.add(a.getAsInt());
        return apps;
    }

    String appName(int app) throws IOException {
        JsonElement a = read(file("apps", app, "app.json"));
        return a != null ? a.getAsJsonObject().get("name").getAsString() : null;
    }

    /** Appends one JSON line to received/<user>/<kind>.jsonl. */
    synchronized void keep(String user, String kind, Object value) throws IOException {
        File f = file("received", user, kind + ".jsonl");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), gson.toJson(value) + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Files under dir, depth first in name order. */
    static List<File> files(File dir) {
        List<File> out = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children == null) return out;
        Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) out.addAll(files(c));
            else out.add(c);
        }
        return out;
    }

    /** The newest modification time of a file or of anything under a folder. */
    static long lastModified(File f) {
        long t = f.lastModified();
        for (File c : files(f)) t = Math.max(t, c.lastModified());
        return t;
    }

    /** JSON to the plain Java values the app's Serializer writes: maps, lists, strings, booleans, int/long/double. */
    static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) map.put(m.getKey(), toJava(m.getValue()));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) list.add(toJava(x));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal n = p.getAsBigDecimal();
        if (n.scale() > 0) return n.doubleValue();
        long l = n.longValueExact();
        return l == (int) l ? (Object) (int) l : (Object) l;
    }

    /** Bytes in the app's Serializer format as JSON, or as base64 text when they are not in that format. */
    JsonElement decode(byte[] bytes) {
        try {
            return gson.toJsonTree(Serializer.deserialize(bytes));
        } catch (RuntimeException e) {
            return new JsonPrimitive(Base64.getEncoder().encodeToString(bytes));
        }
    }

    /** A JSON list, or a one-element list for a single value; empty for null. */
    static JsonArray list(JsonElement e) {
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (e != null) a.add(e);
        return a;
    }
}
