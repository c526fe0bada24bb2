/*
 * Handles the server's acknowledgement of a blob upload. A zero timestamp marks a delete
 * acknowledgement that is only logged, any other timestamp is stored on the local blob metadata,
 * and in both cases the pending blob request for the command id is removed.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.ProjectApi;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseBlobUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import com.microsoft.thrifty.protocol.Protocol;

public class BlobUploadSyncHandler extends BaseSyncHandler {

    private final ProjectApi projects;

    public BlobUploadSyncHandler(SyncConnection connection, Protocol store, ServiceApi context) {
        super(connection, store, context);

        this.projects = context.getBlobStore();
    }

    public void handleBlobUpload(SyncResponseCommandTO command, SyncResponseBlobUploadCommandTO syncBlobUpload) throws ClientException {
        // A null upload command is ignored and no request is removed.
        if(syncBlobUpload != null) {
            LogUtil.debug(LogTags.tags("Sync", "BlobSync"), syncBlobUpload.toString(), LogDestination.CONSOLE_ONLY, BlobUploadSyncHandler.class);

            if (syncBlobUpload.timestamp == 0) {
                //delete acknowledgement
                LogUtil.debug(LogTags.tags("Sync", "BlobSync"), "BlobStorageUpload delete ack for cmdId=" + syncBlobUpload.cmdid, LogDestination.CONSOLE_ONLY, BlobUploadSyncHandler.class);
            } else {
                LogUtil.debug(LogTags.tags("Sync", "BlobSync"), "BlobStorageUpload ack for cmdId=" + syncBlobUpload.cmdid, LogDestination.CONSOLE_ONLY, BlobUploadSyncHandler.class);
                // Copies the acknowledged timestamp onto the metadata of the blob named by
                // application id, container, path and filename.
                projects.updateBlobMetadataTimestamp(syncBlobUpload.applicationid, syncBlobUpload.containerName, syncBlobUpload.path, syncBlobUpload.filename, syncBlobUpload.timestamp);
            }
            //remove blob upload request
            projects.deleteBlobRequest(syncBlobUpload.cmdid);
        }
    }
}
