package com.ixlalix.operations.core;

import com.ixlalix.operations.component2.DataArea;
import com.ixlalix.operations.component2.StorageLocation;
import com.ixlalix.operations.utils.ClientException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Outgoing data changes, deletes and file uploads keyed by StorageLocation. AppManager exposes its
 * BackupManager through this type.
 */
public interface DataSink {

    void sendData(StorageLocation location, String persistenceId, Long size, List<DataArea> data) throws ClientException;

    void sendDataWithParams(StorageLocation location, String persistenceId, Long size, Map<String, String> params, List<DataArea> data) throws ClientException;

    void sendDelete(StorageLocation location, String persistenceId, Long date) throws ClientException;

    void uploadFile(File subDir, File localFile, String remoteFile) throws ClientException, IOException;

    Map<String, List<Map<String, Object>>> getPendingChanges(StorageLocation location);

    /**
     * Row ids arrive as a single String rather than a list.
     */
    void markSynced(StorageLocation location, String rowIds) throws ClientException;

    void deleteApplication(Integer appId) throws ClientException;

    List<Map<String, Object>> queryRecords(StorageLocation location, String type);

}
