package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.component2.LogEntry;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;

/**
 * Returned by getSession. DataAccessImpl builds it on the per-user error database.
 */
public interface EventStore extends Clearable {
    void addEntry(Integer applicationId, Long timestamp, Short code, String source, String message, String details, LogLevel level, FileOperation operation) throws ClientException;

    int countEntries(Integer applicationId, LogLevel level);

    List<LogEntry> getEntries(Integer applicationId, Integer limit);

    void deleteEntries(Integer applicationId);
}
