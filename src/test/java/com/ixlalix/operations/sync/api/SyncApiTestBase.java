package com.ixlalix.operations.sync.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlalix.operations.AppTestBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The SyncManager tests' shared steps: edit the cloud stand-in's data, read what it received. */
abstract class SyncApiTestBase extends AppTestBase {

    /** What the cloud kept of the app's uploads of one kind (received/demo/KIND.jsonl), "" when nothing. */
    protected String received(String kind) throws IOException {
        File f = new File(cloudData, "received/demo/" + kind + ".jsonl");
        return f.isFile() ? Files.readString(f.toPath()) : "";
    }

    protected JsonObject readCloud(String path) throws IOException {
        return JsonParser.parseString(Files.readString(new File(cloudData, path).toPath())).getAsJsonObject();
    }

    /** Writes a cloud data file, dated a second later than before so the cloud takes it as changed. */
    protected void writeCloud(String path, Object json) throws IOException {
        File f = new File(cloudData, path);
        long before = f.lastModified();
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), json.toString());
        f.setLastModified(Math.max(before + 1000, System.currentTimeMillis()));
    }
}
