/*
 * Handles the server's acknowledgement of one uploaded queue entry by deleting the local entry
 * with the acknowledged cmdid, the same cmdid SyncRequestWriter.addQueueEntry sent with it, from
 * the queue upload store of the service API.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.BundleStore;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseQueueUploadCommandTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.microsoft.thrifty.protocol.Protocol;

public class QueueUploadResponseHandler extends BaseSyncHandler {

    private final BundleStore queueStore;

    public QueueUploadResponseHandler(SyncConnection connection, Protocol context, ServiceApi serviceApi) {
        super(connection, context, serviceApi);
        this.queueStore = serviceApi.getQueueUploadStore();
    }

    /**
     * A null response is ignored; for any other ack the delete runs, and a ClientException from
     * the store reaches the caller.
     */
    public void handleQueueUpload(SyncResponseQueueUploadCommandTO response) throws ClientException {
        if (response != null) {
            LogUtil.debug(LogTags.of("Sync", "QueueEntryUploadSync"), "UploadQueueEntry ack for cmdId=" + response.cmdid,
                LogDestination.CONSOLE_ONLY, QueueUploadResponseHandler.class);
            queueStore.deleteQueueUploadEntry(response.cmdid);
        }
    }
}
