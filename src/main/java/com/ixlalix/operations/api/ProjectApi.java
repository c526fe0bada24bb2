package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Project-level entity, owner and blob operations. It extends FileApi, so one implementation
 * carries the file operations as well.
 */
public interface ProjectApi extends FileApi {

    Integer getProjectId()
    	throws ClientException;

    void setProjectScope(Integer projectId, ContextScope target)
            throws ClientException;

    void deleteProject(Integer projectId)
            throws ClientException;

    /**
     * Entities are addressed by project, application and pool, then by entity name within the
     * pool.
     */
    java.util.List<com.ixlalix.operations.component2.BlobPathEntry> listEntities(Integer projectId, String applicationName, String poolName)
            throws ClientException;

    com.ixlalix.operations.component2.BlobMetadata getEntity(Integer projectId, String applicationName, String poolName, String entityName)
            throws ClientException;

    com.ixlalix.operations.component2.ComponentInfo getComponentInfo(Integer projectId, String applicationName, String poolName, String entityName, boolean isConfigure)
            throws ClientException;

    Long getEntityTimestamp(Integer projectId, String applicationName, String poolName, String entityName)
            throws ClientException;

    /**
     * The caller passes the version and activation time explicitly. Both are boxed, so the
     * signature admits null.
     */
    void writeEntity(Integer projectId, String applicationName, String poolName, String entityName, String key, Map<String, String> values, Integer version, Long orderTimeActivated)
            throws ClientException;

    void changeOwner(Integer projectId, String applicationName, String poolName, String newOwnerName, Long orderTimeActivated)
            throws ClientException;

    void deleteEntity(Integer projectId, String applicationName, String poolName, String key)
            throws ClientException;

    /**
     * countBlobs and requestBlobs share the same request type, source and application/pool
     * addressing.
     */
    int countBlobs(com.ixlalix.operations.sync3.BlobRequestType requestType, Integer sourceId, String applicationName, String poolName)
    	throws ClientException;
    
    void requestBlobs(com.ixlalix.operations.sync3.BlobRequestType requestType, Integer sourceId, String applicationName, String poolName, String growth, Integer growthSize)
    	throws ClientException;
    
    /**
     * This method and getSyncEntries return the same entry type. Here entries are selected by
     * scope and an upper version bound.
     */
    List<com.ixlalix.operations.sync3.SyncEntry> listSyncEntries(com.ixlalix.operations.sync3.BlobRequestType requestType, Integer sourceId, String applicationName, String pollName, Integer upToVersion)
    	throws ClientException;
    	
    /**
     * Selects entries by an explicit set of versions. It is the only method here without a checked
     * exception.
     */
    List<com.ixlalix.operations.sync3.SyncEntry> getSyncEntries(Set<Integer> versions);

}
