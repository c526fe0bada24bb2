/*
 * Turns a server message command into a SyncResponseMessage, mapping its numeric severity through
 * Severity.fromCode and copying the text, monitoring fields and technical details. The message is
 * logged to the monitoring destination and then passed to the sync callback.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.sync3.Severity;
import com.ixlalix.operations.sync3.SyncCallback;
import com.ixlalix.operations.sync3.SyncResponseMessage;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseMessageCommandTO;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.microsoft.thrifty.protocol.Protocol;

public class MessageResponseHandler extends BaseSyncHandler {

    private SyncCallback monitoringSink;

    public MessageResponseHandler(SyncConnection connection, Protocol context, ServiceApi serviceApi, SyncCallback monitoringSink) {
        super(connection, context, serviceApi);
        this.monitoringSink = monitoringSink;
    }

    public void handleMessage(SyncResponseMessageCommandTO message) {
        // A missing callback or a null message makes the call a no-op, so such messages are not
        // logged either.
        if (monitoringSink != null && message != null) {
            SyncResponseMessage syncMessage =
                new SyncResponseMessage(Severity.fromCode(message.severity.value), message.text,
                    message.monitoringObject, message.monitoringOperation, message.monitoringTimestamp, message.technicaldetails);
            // Every forwarded message is logged at warning level, whatever severity it carries.
            LogUtil.warning(LogTags.of("Sync", "SyncResponseMessage"), syncMessage.toString(), null, LogDestination.MONITORING,
                MessageResponseHandler.class);
            monitoringSink.onMessage(syncMessage);
        }
    }
}
