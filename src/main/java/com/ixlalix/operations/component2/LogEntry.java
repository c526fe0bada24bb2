package com.ixlalix.operations.component2;

/**
 * Log entries.
 */
public class LogEntry {
    private final Integer processId;
    private final Integer threadId;
    private final Long timestamp;
    private final Short flags;
    private final String tag;
    private final String message;
    private final String source;
    private final LogLevel level;
    private final FileOperation category;

    public LogEntry(Integer processId, Integer threadId, Long timestamp, Short flags, String tag, String message, String source,
                    LogLevel level, FileOperation category) {
        this.processId = processId;
        this.threadId = threadId;
        this.timestamp = timestamp;
        this.flags = flags;
        this.tag = tag;
        this.message = message;
        this.source = source;
        // A null level defaults to DEBUG and a null category to UNKNOWN, so those getters never
        // return null. All other fields are stored as passed and may be null.
        this.level = level == null ? LogLevel.DEBUG : level;
        this.category = category == null ? FileOperation.UNKNOWN : category;
    }

    public String getSource() { return source; }

    public Integer getThreadId() {
        return threadId;
    }

    public LogLevel getLevel() {
        return level;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getProcessId() {
        return processId;
    }

    public FileOperation getCategory() {
        return category;
    }

    public String getTag() { return tag; }

    public String getMessage() { return message; }
}
