/*
 * Declares storage for per-application error entries with timestamp, code, text, stack trace,
 * severity and operation. DataAccessImpl builds it as ErrorMessageDao on the per-user error
 * database and clears it in initializeUserState.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.component2.LogEntry;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;

/**
 * Returned by getErrorMessageStore. DataAccessImpl builds it on the per-user error database.
 */
public interface EventStore extends Clearable {
    void insertErrorMessage(Integer applicationId, Long errorTimestamp, Short errorCode, String messageText, String stacktrace, String additionalInformation, LogLevel severity, FileOperation operation) throws ClientException;

    int countErrorMessages(Integer applicationId, LogLevel severity);

    List<LogEntry> getErrorMessages(Integer applicationId, Integer limit);

    void deleteErrorMessages(Integer lastKey);
}
