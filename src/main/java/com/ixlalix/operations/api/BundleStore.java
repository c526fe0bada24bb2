package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.FileRecord;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Set;

/**
 * Returned by getUser and built on the application data database. getRecords and countAllRecords
 * take several application ids at once.
 */
public interface BundleStore extends Clearable {
    void updateRecord(Integer applicationId, String bundleName, Integer recordId, String key, String value, boolean flag) throws ClientException;
    int countRecords(Integer applicationId, String bundleName, Integer recordId, String key, String value, String filter);
    List<FileRecord> findRecords(Integer applicationId, String bundleName, Integer recordId, String key, String value, String filter, Integer limit) throws ClientException;
    FileRecord getRecord(Integer applicationId, String key) throws ClientException;
    void saveRecord(Integer applicationId, String bundleName, String name, Integer recordId, String key, String value, Object data, boolean flag) throws ClientException;
    void deleteRecords(Integer applicationId) throws ClientException;
    List<FileRecord> getRecords(Set<Integer> applicationIds, Integer limit);
    int countAllRecords(Set<Integer> applicationIds);
}
