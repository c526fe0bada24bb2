/*
 * Tracks one blob request of a sync: identifying data fixed at construction, and a result filled
 * in later. setResult stores status, details, code, message and result in one call and sets
 * completed to true. isCompleted therefore tells whether a response has been recorded, and until
 * then the result getters return null.
 */
package com.ixlalix.operations.sync3;

import java.util.Map;

public class SyncEntry {
    private final Integer cmdId;
    private final Integer applicationId;
    private final String filename;
    private final String containerName;
    private final String path;
    private String status;
    private Integer code;
    private String message;
    private String result;
    private Map<String, String> details;
    /**
     * Only setResult changes this, and nothing sets it back to false.
     */
    private boolean completed = false;
    private final BlobRequestType requestType;

    public SyncEntry(BlobRequestType requestType, Integer cmdId, Integer applicationId, String containerName, String path, String filename) {
        this.requestType = requestType;
        this.cmdId = cmdId;
        this.applicationId = applicationId;
        this.containerName = containerName;
        this.path = path;
        this.filename = filename;
    }

    /**
     * Each call overwrites all five result fields, nulls included, and marks the entry completed
     * whatever status is passed.
     */
    public void setResult(String status, Map<String, String> details, Integer code, String message, String result) {
        this.status = status;
        this.details = details;
        this.code = code;
        this.message = message;
        this.result = result;
        this.completed = true;
    }

    public Integer getApplicationId() {
        return this.applicationId;
    }

    public String getMessage() {
        return this.message;
    }

    public BlobRequestType getRequestType() {
        return requestType;
    }

    public Integer getCmdId() {
        return cmdId;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getResult() {
        return this.result;
    }

    public String getFilename() {
        return this.filename;
    }

    public Map<String, String> getDetails() {
        return this.details;
    }

    public String getStatus() {
        return this.status;
    }

    public String getPath() {
        return this.path;
    }

    public Integer getCode() {
        return code;
    }

    public boolean isCompleted() {
        return completed;
    }
}
