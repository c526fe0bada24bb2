/*
 * Applies one blob download command from the sync response to local blob storage. When the server
 * says the blob no longer exists, it deletes the local copy; otherwise it streams the command's
 * data bytes into a temporary file, updates the metadata and then commits the file. Whichever
 * branch runs, a command flagged complete also removes its blob request by command id.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.ProjectApi;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.BlobMetadata;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.sync3.ProgressListener;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseBlobDownloadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.FileUtils;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.StringUtil;

import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;

public class BlobDownloadSyncHandler extends BaseSyncHandler {

    private final ProjectApi projects;
    /**
     * Chunk size for copying blob bytes from the connection into the temp file.
     */
    private final int bufferSize = 4096;

    public BlobDownloadSyncHandler(SyncConnection connection, Protocol store, ServiceApi context) {
        super(connection, store, context);

        this.projects = context.getBlobStore();
    }

    public void handleBlobDownload(SyncResponseCommandTO command, SyncResponseBlobDownloadCommandTO syncBlob, ProgressListener progressListener) throws ClientException, IOException {
        if (syncBlob != null) {
            LogUtil.debug(LogTags.tags("Sync", "BlobSync"), syncBlob.toString(), LogDestination.CONSOLE_ONLY, BlobDownloadSyncHandler.class);

            Integer appid = syncBlob.applicationid;
            String container = syncBlob.containerName;
            // A null or empty path becomes empty before the trailing separator is added, so the
            // storage calls never receive a null path.
            String path = StringUtil.isEmpty(syncBlob.path) ? "" : syncBlob.path;
            path = FileUtils.withTrailingSeparator(path);
            String filename = syncBlob.filename;
            Long timestamp = syncBlob.timestamp;
            Boolean exists = syncBlob.exists;

            // Only an explicit false counts as deleted; a null exists flag falls through to the
            // change branch.
            if(exists != null && !exists) {
                //if blobEntry doesn't exist anymore on Backend --> delete blobEntry locally
                LogUtil.debug(LogTags.tags("Sync", "BlobSync"), "BlobEntry does not exist anymore on Acme Server - deleting the entry locally (" +
                        "container=" + container + ", path=" + path + ", filename=" + filename + ")", LogDestination.CONSOLE_ONLY, BlobDownloadSyncHandler.class);
                BlobMetadata currentBlobEntry = projects.getBlobMetadata(appid, container, path, filename);
                // Metadata and file are removed only when a local entry exists with a positive
                // timestamp.
                if(currentBlobEntry != null && currentBlobEntry.getTimestamp() > 0) {
                    projects.deleteBlobMetadata(appid, container, path, filename);
                    projects.deleteFile(appid, container, path, filename);
                }

            }else {
                Boolean hasChanged = syncBlob.hasChanged;
                // A null or false hasChanged leaves the local blob as it is and reads no data
                // bytes.
                if (hasChanged != null && hasChanged) {
                    LogUtil.debug(LogTags.tags("Sync", "BlobSync"), "BlobEntry has changed - adding entry update (" +
                            "container=" + container + ", path=" + path + ", filename=" + filename + ")", LogDestination.CONSOLE_ONLY, BlobDownloadSyncHandler.class);
                    //blobFile content has changed or blobFile is newly added:

                    //write to temp filename
                    String tmpFileName = filename + "#temp#";

                    int blkSize = command.numDataBytes;
                    if (blkSize > 0) {
                        //write current content to temp location
                        projects.createFile(appid, container, path, tmpFileName);

                        //write content to temp location
                        while (blkSize > 0) {
                            // Reads at most 4096 bytes per pass and fewer for the tail, so no
                            // bytes of the next command are taken; 10000 bytes are read as 4096,
                            // 4096 and 1808 when each read fills its array.
                            byte[] buf = blkSize >= bufferSize ? new byte[bufferSize] : new byte[blkSize];
                            int len = connection.read(buf, 0, buf.length);
                            if (len < 0) {
                                throw new IOException("Unexpected end of stream while reading blob file");
                            }
                            blkSize -= len;

                            // Only len bytes are written, since a read may return fewer than the
                            // array length.
                            projects.writeBytes(appid, container, path, tmpFileName, buf, len);
                        }
                    }
                    //update blobEntry
                    projects.insertOrUpdateBlobMetadata(appid, container, path, filename, syncBlob.mimeType, syncBlob.metadata, null, timestamp);

                    // With no data bytes no temp file was created, so nothing is committed and no
                    // progress event is raised.
                    if (command.numDataBytes > 0) {
                        //now rename the temp to filename
                        projects.commitTempFile(appid, container, path, tmpFileName);

                        if (progressListener != null) {
                            progressListener.onDownloadedBlobEntry();
                        }
                    }
                }
            }
            Boolean cmdComplete = syncBlob.cmdComplete;
            if (cmdComplete != null && cmdComplete) {
                //remove blobEntryRequest
                projects.deleteBlobRequest(syncBlob.cmdid);
                LogUtil.debug(LogTags.tags("Sync", "BlobSync"), "BlobEntryRequest removed for cmdId= " + syncBlob.cmdid, LogDestination.CONSOLE_ONLY, BlobDownloadSyncHandler.class);
            }
        }
    }
}
