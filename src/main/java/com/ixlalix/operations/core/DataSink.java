/*
 * Backups are identified by location plus persistence id. backup also takes string parameters,
 * delete takes a date, and listAllBackups groups string-keyed entry maps under string keys.
 */
package com.ixlalix.operations.core;

import com.ixlalix.operations.component2.DataArea;
import com.ixlalix.operations.component2.StorageLocation;
import com.ixlalix.operations.utils.ClientException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Backups keyed by StorageLocation: create, restore, delete, list and import. AppManager exposes its
 * BackupManager through this type.
 */
public interface DataSink {

    void restore(StorageLocation location, String persistenceId, Long size, List<DataArea> data) throws ClientException;

    void backup(StorageLocation location, String persistenceId, Long size, Map<String, String> params, List<DataArea> data) throws ClientException;

    void delete(StorageLocation location, String persistenceId, Long date) throws ClientException;

    void importBackups(File subDir, File localFile, String remoteFile) throws ClientException, IOException;

    Map<String, List<Map<String, Object>>> listAllBackups(StorageLocation location);

    /**
     * The row ids are passed together as one string.
     */
    void deleteAllVersions(StorageLocation location, String rowIds) throws ClientException;

    void setMaxBackups(Integer appId) throws ClientException;

    /**
     * Narrows the listing for a location by a type string.
     */
    List<Map<String, Object>> listBackups(StorageLocation location, String type);

}
