package com.ixlalix.operations.component2;

/**
 * Log entries.
 */
public class LogEntry {
    private final Integer key;
    private final Integer applicationId;
    private final Long timestamp;
    private final Short errorCode;
    private final String otherKey;
    private final String stacktrace;
    private final String additional;
    private final LogLevel level;
    private final FileOperation operation;

    public LogEntry(Integer key, Integer applicationId, Long timestamp, Short errorCode, String otherKey, String stacktrace, String additional,
                    LogLevel level, FileOperation operation) {
        this.key = key;
        this.applicationId = applicationId;
        this.timestamp = timestamp;
        this.errorCode = errorCode;
        this.otherKey = otherKey;
        this.stacktrace = stacktrace;
        this.additional = additional;
        // A null level defaults to DEBUG and a null operation to UNKNOWN, so those getters never
        // return null. All other fields are stored as passed and may be null.
        this.level = level == null ? LogLevel.DEBUG : level;
        this.operation = operation == null ? FileOperation.UNKNOWN : operation;
    }

    public String getAdditional() { return additional; }

    public Integer getApplicationId() {
        return applicationId;
    }

    public LogLevel getLevel() {
        return level;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getKey() {
        return key;
    }

    public FileOperation getOperation() {
        return operation;
    }

    public String getOtherKey() { return otherKey; }

    public String getStacktrace() { return stacktrace; }
}
