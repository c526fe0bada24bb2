package com.ixlalix.operations.api;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;

/**
 * Layer operations built on top of DirectoryApi.
 */
public interface LayerApi extends DirectoryApi {

    void setOwner(Integer projectId, String rootName)
            throws ClientException;

    /**
     * The path is an array here, while getLayer and dropLayer take it as a single string.
     */
    List<com.ixlalix.operations.component2.VersionedItem> listLayers(Integer projectId, String rootName, String[] path)
            throws ClientException;

    com.ixlalix.operations.component2.VersionedItem getLayer(Integer projectId, String path);

    void dropLayer(Integer projectId, String path)
        throws ClientException;

}
