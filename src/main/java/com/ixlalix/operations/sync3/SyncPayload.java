/*
 * Immutable pair of upload filter records and a completeness flag; the list reference is stored as
 * given, so it may be null.
 */
package com.ixlalix.operations.sync3;

import java.util.List;

public class SyncPayload {
    private final List<ObjectRecord> records;
    private final boolean complete;
    public SyncPayload(List<ObjectRecord> records, boolean complete) {
        this.records = records;
        this.complete = complete;
    }
    public List<ObjectRecord> getRecords() {
        return records;
    }
    public boolean isComplete() {
        return complete;
    }
}
