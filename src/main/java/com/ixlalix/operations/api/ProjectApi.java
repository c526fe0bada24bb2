package com.ixlalix.operations.api;

import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Blob metadata and blob request operations. It extends FileApi, so one implementation
 * carries the file operations as well.
 */
public interface ProjectApi extends FileApi {

    Integer nextCmdIdBlobRequest()
    	throws ClientException;

    void clearByScope(Integer applicationId, ContextScope scope)
            throws ClientException;

    void deleteBlobRequest(Integer cmdId)
            throws ClientException;

    /**
     * Blobs are addressed by application, container and path, then by file name within the
     * path.
     */
    java.util.List<com.ixlalix.operations.component2.BlobPathEntry> getBlobPathEntryTimestamps(Integer applicationId, String containerName, String path)
            throws ClientException;

    com.ixlalix.operations.component2.BlobMetadata getBlobMetadata(Integer applicationId, String containerName, String path, String filename)
            throws ClientException;

    com.ixlalix.operations.component2.ComponentInfo getBlobEntry(Integer applicationId, String containerName, String path, String filename, boolean returnBlobAsBase64)
            throws ClientException;

    Long getBlobMetadataTimestamp(Integer applicationId, String containerName, String path, String filename)
            throws ClientException;

    /**
     * The caller passes the ttl and timestamp explicitly. Both are boxed, so the
     * signature admits null.
     */
    void insertOrUpdateBlobMetadata(Integer applicationId, String containerName, String path, String filename, String mimeType, Map<String, String> metaData, Integer ttl, Long timestamp)
            throws ClientException;

    void updateBlobMetadataTimestamp(Integer applicationId, String containerName, String path, String filename, Long timestamp)
            throws ClientException;

    void deleteBlobMetadata(Integer applicationId, String containerName, String path, String filename)
            throws ClientException;

    /**
     * countBlobRequests and insertOrUpdateBlobRequest share the same request type and
     * application/container/path addressing.
     */
    int countBlobRequests(com.ixlalix.operations.sync3.BlobRequestType requestType, Integer applicationId, String containerName, String path)
    	throws ClientException;
    
    void insertOrUpdateBlobRequest(com.ixlalix.operations.sync3.BlobRequestType requestType, Integer applicationId, String containerName, String path, String filename, Integer priority)
    	throws ClientException;
    
    /**
     * This method and getBlobRequestsByApplicationIds return the same entry type. Here entries
     * are selected by request type and path, at most top of them.
     */
    List<com.ixlalix.operations.sync3.SyncEntry> getBlobRequests(com.ixlalix.operations.sync3.BlobRequestType requestType, Integer applicationId, String containerName, String path, Integer top)
    	throws ClientException;
    	
    /**
     * Selects entries by an explicit set of application ids. It is the only method here without a checked
     * exception.
     */
    List<com.ixlalix.operations.sync3.SyncEntry> getBlobRequestsByApplicationIds(Set<Integer> applicationIds);

}
