package com.ixlalix.operations.component2;

/**
 * A locally stored blob under a requested path: its path, filename and local timestamp.
 */
public class BlobPathEntry {
    private final String path;
    private final String filename;
    private final Long localTimestamp;

    public BlobPathEntry(String path, String filename, Long localTimestamp) {
        this.path = path;
        this.filename = filename;
        this.localTimestamp = localTimestamp;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    public Long getLocalTimestamp() {
        return localTimestamp;
    }
}
