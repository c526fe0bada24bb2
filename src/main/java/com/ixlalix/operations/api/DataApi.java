package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.ContextDataScope;
import com.ixlalix.operations.utils.ClientException;

/**
 * Values are stored at several levels: global by application type, then application, pool and file
 * within a project.
 */
public interface DataApi extends Clearable {

    com.ixlalix.operations.component2.IdentifiedValue getApplicationData(Integer projectId, String applicationType)
        throws ClientException;

    void resetApplication(Integer projectId, String applicationType)
            throws ClientException;

    com.ixlalix.operations.component2.ResourcePayload getIdentifiedValue(Integer projectId, String applicationName, String poolName, String fileName)
        throws ClientException;

    com.ixlalix.operations.component2.TypedPayload getPayload(Integer projectId, String applicationName, String poolName)
        throws ClientException;

    /**
     * Addressed by application type alone, with no project id, as is deleteApplication.
     */
    com.ixlalix.operations.component2.PayloadEntry getApplicationRecord(String applicationType)
            throws ClientException;

    void addEntry(Integer projectId, String applicationName, String poolName, ContextScope timestamp, ContextDataScope type)
        throws ClientException;

    /**
     * Values at every level are typed Object, so the compiler checks nothing about what is stored.
     */
    void putApplicationValue(Integer projectId, String applicationName, Object value)
        throws ClientException;

    void removeEntry(Integer projectId, String applicationName, String poolName, String fileName)
        throws ClientException;

    void putPoolValue(Integer projectId, String applicationName, String poolName, Object value)
        throws ClientException;

    void deleteApplication(String applicationName)
            throws ClientException;

    void putFileValue(Integer projectId, String applicationName, String poolName, String fileName, Object inputStream)
        throws ClientException;

    /**
     * Keyed only by application type, with no project or pool.
     */
    void putGlobalValue(String applicationType, Object source)
        throws ClientException;

    void deletePool(Integer projectId, String applicationType, String poolName)
        throws ClientException;

}
