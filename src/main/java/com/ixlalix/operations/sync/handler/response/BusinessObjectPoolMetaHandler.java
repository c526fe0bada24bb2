/*
 * Applies a pool metadata command. It converts named fields and indexes with SyncMapper, inserts
 * or updates the pool metadata together with the new groups, then deletes the groups listed in
 * delgroups. A null command does nothing.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.ReportApi;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.MessageGroup;
import com.ixlalix.operations.component2.ResourceGroup;
import com.ixlalix.operations.component2.SyncMapper;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectPoolMetaCommandTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.microsoft.thrifty.protocol.Protocol;

import java.util.List;
import java.util.SortedMap;

public class BusinessObjectPoolMetaHandler extends BaseSyncHandler {

    public BusinessObjectPoolMetaHandler(SyncConnection connection, Protocol store, ServiceApi context) {
        super(connection, store, context);
    }

    public void handlePoolMeta(Integer app, SyncResponseBusinessObjectPoolMetaCommandTO command) throws ClientException {
        if (command != null) {
            LogUtil.debug(LogTags.of("Sync", "BusinessObjectSync"), "Received " + command.toString(), LogDestination.CONSOLE_ONLY, BusinessObjectPoolMetaHandler.class);
            ReportApi entities = context.getBusinessObjectStore();

            // The named fields go into a SortedMap keyed by the Short field number, so they stay
            // ordered by that number.
            SortedMap<Short, ResourceGroup> fieldnames = SyncMapper.toNamedFields(command.namedFields);
            List<MessageGroup> indexes = SyncMapper.toIndexes(command.indexes);

            // Both calls run inside whatever business-object transaction SyncResponseProcessor has
            // opened around this command.
            entities.insertOrUpdatePoolMetadata(app, command.poolId, command.poolName, command.storeInMasterdataDatabase, command.newgroups, fieldnames, indexes);
            entities.deletePoolGroups(app, command.poolId, command.delgroups);
        }
    }
}
