/*
 * Applies one bundle file command: ADD stages the file and streams numDataBytes bytes from the
 * connection into it chunk by chunk, DELETE stages its removal, and other command types are
 * ignored.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.LayerApi;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleCommandTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;

public class BundleFileSyncHandler extends BaseSyncHandler {

    private final LayerApi layerApi;
    /**
     * Chunk size for copying bundle file bytes off the connection.
     */
    private final int bufferSize = 1024;

    public BundleFileSyncHandler(SyncConnection connection, Protocol store, ServiceApi context) {
        super(connection, store, context);

        this.layerApi = context.getBundleFileStore();
    }

    public void handleBundleFile(Integer applicationId, Integer numDataBytes, SyncResponseBundleCommandTO cmd) throws ClientException, IOException {
        switch (cmd.type) {
            case ADD:
                LogUtil.debug(LogTags.tags("Sync", "ApplicationDataSync"),
                        "ADD BundleFile (applicationId=" +applicationId+", bundlename=" + cmd.bundlename + ", filename=" + cmd.bundleFileCommand.filename +
                                ", numDataBytes="+ numDataBytes +")", LogDestination.CONSOLE_ONLY,
                        BundleFileSyncHandler.class);

                int blkSize = numDataBytes;

                // Staging runs before the loop, so a file with numDataBytes 0 is still staged with
                // no chunks written.
                layerApi.stageFileAdd(applicationId, cmd.bundlename, cmd.bundleFileCommand.filename, cmd.bundleFileCommand.executable);
                while (blkSize > 0) {
                    // Full 1024-byte arrays are used until the tail, which gets an exact-size
                    // array so bytes of the next command stay on the stream; 2500 bytes are read
                    // as 1024, 1024 and 452 when each read fills its array.
                    byte[] buf = blkSize >= bufferSize ? new byte[bufferSize] : new byte[blkSize];
                    int len = connection.read(buf, 0, buf.length);
                    if (len < 0) {
                        throw new IOException("Unexpected end of stream while reading bundle file");
                    }
                    blkSize -= len;

                    // Passes len, since a short read leaves the rest of buf unused.
                    layerApi.writeChunk(applicationId, cmd.bundlename, cmd.bundleFileCommand.filename, buf, len, cmd.bundleFileCommand.executable);
                }
                break;
            case DELETE:
                LogUtil.debug(LogTags.tags("Sync", "ApplicationDataSync"),
                        "DELETE BundleFile (applicationId=" +applicationId+", bundlename=" + cmd.bundlename + ", filename=" + cmd.bundleFileCommand.filename +")", LogDestination.CONSOLE_ONLY,
                        BundleFileSyncHandler.class);
                layerApi.stageFileDelete(applicationId, cmd.bundlename, cmd.bundleFileCommand.filename);
                break;
            // Other types read no data bytes from the connection.
            default:
                //ignore
        }
    }
}
