/*
 * Holds one blob's stored metadata row as immutable fields set once in the constructor. Only the
 * mime type, metadata map, time to live and timestamp have getters; the address fields are kept
 * but are not read back through this class.
 */
package com.ixlalix.operations.component2;

import java.util.Map;

/**
 * One row of the local BlobMetadata table: a blob's address, mime type, metadata, time to live and timestamp.
 */
public class BlobMetadata {
    private final Integer applicationId;
    private final String containerName;
    private final String path;
    private final String filename;
    private final String mimeType;
    private final Map<String, String> metaData;
    private final Integer ttl;
    private final Long timestamp;

    /**
     * Every argument is stored as given, with no null checks; ttl and timestamp are boxed, so
     * either may be null and a caller that unboxes them must check first.
     */
    public BlobMetadata(Integer applicationId, String containerName, String path, String filename, String mimeType, Map<String, String> metaData, Integer ttl, Long timestamp) {
        this.applicationId = applicationId;
        this.containerName = containerName;
        this.path = path;
        this.filename = filename;
        this.mimeType = mimeType;
        this.metaData = metaData;
        this.ttl = ttl;
        this.timestamp = timestamp;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Map<String, String> getMetaData() {
        // Returns the very map the constructor received, not a copy, so a change made to it on
        // either side is seen by the other.
        return metaData;
    }

    public Integer getTtl() {
        return ttl;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
