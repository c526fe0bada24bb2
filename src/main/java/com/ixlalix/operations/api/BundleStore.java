/*
 * Declares storage for queued upload entries, returned as FileRecord objects, in the per-user
 * application data database. DataAccessImpl builds it as QueueUploadEntryDao, returns it from
 * getQueueUploadStore, and clearUserData wipes it.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.FileRecord;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Set;

/**
 * Returned by getUser and built on the application data database.
 * getQueueUploadEntriesByApplicationIds and countQueueUploadEntriesByApplicationIds take several
 * application ids at once.
 */
public interface BundleStore extends Clearable {
    /**
     * Removes every entry matching the filter arguments, while deleteQueueUploadEntry removes a
     * single entry by its numeric id.
     */
    void deleteQueueUploadEntries(Integer appId, String queuename, Integer thingId, String entryKey, String type, boolean isTypeNull) throws ClientException;
    int countQueueUploadEntries(Integer applicationId, String queuename, Integer thingId, String entryKey, String partitionKey, String type);
    List<FileRecord> getQueueUploadEntries(Integer appId, String queuename, Integer thingId, String entryKey, String partitionKey, String type, Integer limit) throws ClientException;
    /**
     * Reads a single entry for one application and queue, where getQueueUploadEntries returns a
     * bounded list filtered by thing, key, partition and type.
     */
    FileRecord takeQueueUploadEntry(Integer applicationId, String queuename) throws ClientException;
    void insertOrUpdateQueueUploadEntry(Integer appId, String queuename, String entryKey, Integer thingId, String partitionKey, String type, Object object, boolean skipLookup) throws ClientException;
    void deleteQueueUploadEntry(Integer cmdId) throws ClientException;
    /**
     * Reads across several applications in one query instead of one call per application id.
     */
    List<FileRecord> getQueueUploadEntriesByApplicationIds(Set<Integer> applicationIds, Integer limit);
    int countQueueUploadEntriesByApplicationIds(Set<Integer> applicationIds);
}
