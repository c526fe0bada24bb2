package com.ixlalix.operations.api;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;

/**
 * Layer operations built on top of DirectoryApi.
 */
public interface LayerApi extends DirectoryApi {

    void commitBundleUpdate(Integer projectId, String rootName)
            throws ClientException;

    /**
     * The path is an array here, while getExecutableBundleFile and deleteBundleFileMetadataAll take it as a single string.
     */
    List<com.ixlalix.operations.component2.VersionedItem> listBundleFileMetadata(Integer projectId, String rootName, String[] path)
            throws ClientException;

    com.ixlalix.operations.component2.VersionedItem getExecutableBundleFile(Integer projectId, String path);

    void deleteBundleFileMetadataAll(Integer projectId, String path)
        throws ClientException;

}
