package com.ixlalix.operations.component2;

import java.util.Map;

/**
 * Plain holder; every field is boxed or a reference and may be null. The metaData map is kept and
 * returned by reference, so changes made through getMetaData are seen by every holder of this
 * object.
 */
public class ComponentInfo {
    private Integer applicationId;
    private String containerName;
    private String path;
    private String filename;
    private String mimeType;
    private Map<String, String> metaData;
    private Integer ttl;
    private String base64Data;
    private String dataPath;
    private Long timestamp;

    public ComponentInfo(Integer applicationId, String containerName, String path, String filename, String mimeType, Map<String, String> metaData, Integer ttl, String base64Data, String dataPath, Long timestamp) {
        this.applicationId = applicationId;
        this.containerName = containerName;
        this.path = path;
        this.filename = filename;
        this.mimeType = mimeType;
        this.metaData = metaData;
        this.ttl = ttl;
        this.base64Data = base64Data;
        this.dataPath = dataPath;
        this.timestamp = timestamp;
    }

    public String getBase64Data() {
        return base64Data;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getFilename() {
        return filename;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getTtl() {
        return ttl;
    }
}
