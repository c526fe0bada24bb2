/*
 * Handles the server's answer to one integration call: the response is logged, then either its
 * exception message or its deserialized result is reported to the monitoring callback under the
 * response's cmdid, and the progress listener is told about it. The result bytes are read with
 * readBytes only on the success path, so a failed call consumes none of numDataBytes here. A null
 * response is ignored: nothing is read, reported or counted.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.NamedValue;
import com.ixlalix.operations.sync3.ProgressListener;
import com.ixlalix.operations.sync3.SyncCallback;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseCallIntegrationInCommandTO;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;
import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;

public class IntegrationCallResponseHandler extends BaseSyncHandler {

    /**
     * Progress listener, despite its name; it is notified once for each non-null response, whether
     * the call failed or succeeded.
     */
    private ProgressListener blobStore;
    private SyncCallback monitoringSink;

    public IntegrationCallResponseHandler(SyncConnection connection, Protocol context,
        ServiceApi serviceApi, SyncCallback monitoringSink, ProgressListener blobStore) {
        super(connection, context, serviceApi);
        this.monitoringSink = monitoringSink;
        this.blobStore = blobStore;
    }

    public void handleIntegrationCall(SyncResponseCallIntegrationInCommandTO response, int numDataBytes) throws IOException {
        if (response != null) {
            LogUtil.debug(LogTags.of("Sync", "IntegrationCall"),
                "Received " + response.toString() + ", numDataBytes=" + numDataBytes, LogDestination.CONSOLE_ONLY,
                IntegrationCallResponseHandler.class);

            if (response.failedWithException != null) {
                LogUtil.warning(LogTags.of("Sync", "IntegrationCall"),
                    "IntegrationCall to " + response.integrationInName + " failed with exception: " + response.exceptionMessage, null,
                    LogDestination.MONITORING, IntegrationCallResponseHandler.class);
                // On failure the NamedValue gets null first and the exception message second; the
                // success branch swaps these, putting the result first and null second.
                monitoringSink.onObjectStatus(response.cmdid, new NamedValue(null, response.exceptionMessage));
            }
            else {
                // The result bytes are read only here, after the failure check, so numDataBytes
                // bytes are taken from the inherited reader just when the call succeeded.
                byte[] data = readBytes(numDataBytes);
                monitoringSink.onObjectStatus(response.cmdid, new NamedValue(Serializer.deserialize(data), null));
            }
            blobStore.onDownloadedIntegrationCallResponse();
        }
    }
}
