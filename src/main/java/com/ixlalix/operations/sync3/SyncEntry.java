package com.ixlalix.operations.sync3;

import java.util.Map;

/**
 * One object in a sync run. Its identity fields are fixed at construction; the outcome fields stay
 * null until setResult fills them.
 */
public class SyncEntry {
    private final Integer id;
    private final Integer revision;
    private final String objectId;
    private final String objectName;
    private final String objectType;
    private String status;
    private Integer code;
    private String message;
    private String result;
    private Map<String, String> details;
    /**
     * Set by setResult and never reset.
     */
    private boolean completed = false;
    private final BlobRequestType af;

    public SyncEntry(BlobRequestType af, Integer id, Integer rev, String name, String type, String objectId) {
        this.af = af;
        this.id = id;
        this.revision = rev;
        this.objectName = name;
        this.objectType = type;
        this.objectId = objectId;
    }

    /**
     * Marks the entry completed whatever the status is. Completed only means a result was
     * recorded, not that it succeeded.
     */
    public void setResult(String status, Map<String, String> details, Integer code, String message, String result) {
        this.status = status;
        this.details = details;
        this.code = code;
        this.message = message;
        this.result = result;
        this.completed = true;
    }

    public Integer getRevision() {
        return this.revision;
    }

    public String getMessage() {
        return this.message;
    }

    public BlobRequestType getContext() {
        return af;
    }

    public Integer getId() {
        return id;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getResult() {
        return this.result;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public Map<String, String> getDetails() {
        return this.details;
    }

    public String getStatus() {
        return this.status;
    }

    public String getObjectType() {
        return this.objectType;
    }

    public Integer getCode() {
        return code;
    }

    public boolean isCompleted() {
        return completed;
    }
}
