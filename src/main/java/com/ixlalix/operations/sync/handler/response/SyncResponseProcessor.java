/*
 * Reads one SyncResponseCommandTO from the protocol on each processResponse call and passes it to
 * the handler for whichever command field is set. Each application-data command gets its own
 * transaction, while business-object commands are grouped into transactions of 200. It also tracks
 * sync timestamps by pool, group and thing id in three nested maps: values persisted at
 * construction, values accepted in the open batch, and values waiting to be persisted. A timestamp
 * that is not a valid update against these maps is logged and not recorded. isEndOfSync and
 * shouldTriggerSync expose the last response read, and persistTimestamps writes the collected
 * values to the store.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.VersionRecord;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync3.ProgressListener;
import com.ixlalix.operations.sync3.SyncCallback;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.QueryUtils;
import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncResponseProcessor extends BaseSyncHandler {

    // --------------------------------------------------------------------------------------------
    // [private constants]
    // --------------------------------------------------------------------------------------------

    private final String        simpleName                  = SyncResponseProcessor.class.getSimpleName();

    // --------------------------------------------------------------------------------------------
    // [private members]
    // --------------------------------------------------------------------------------------------

    private SyncResponseCommandTO                           currentResponse;

    /**
     * Counts business-object meta and entry commands across calls. A transaction opens when the
     * count before the increment is a multiple of 200, and commits when the count after it is. For
     * example, command 1 runs at 0→1 and begins a transaction, command 200 runs at 199→200 and
     * commits, and command 201 begins the next one.
     */
    private int                                             commandCounter              = 0;

    /**
     * Set only from an end-of-sync response, so it stays false until one arrives.
     */
    private boolean                                         triggerSync                 = false;

    private MetadataResponseHandler metadataHandler;
    private BusinessObjectPoolMetaHandler poolMetaHandler;
    private BusinessObjectEntryHandler entryHandler;
    private BundleSyncHandler bundleHandler;
    private QueueUploadResponseHandler queueUploadHandler;
    private MessageResponseHandler messageHandler;
    private IntegrationCallResponseHandler callIntegrationHandler;
    private BlobUploadSyncHandler blobUploadHandler;
    private BlobDownloadSyncHandler blobDownloadHandler;

    /**
     * Maps pool id to group id to thing id to timestamp. It is loaded once from the store at
     * construction and only read afterwards by this class.
     */
    private final Map<Integer, Map<Integer, Map<Integer, Long>>> persistedTimestamps;
    /**
     * Timestamps from committed batches, waiting for persistTimestamps.
     */
    private Map<Integer, Map<Integer, Map<Integer, Long>>> timestampsToPersist;
    /**
     * Timestamps accepted in the open business-object transaction. They move to
     * timestampsToPersist when that transaction commits, or are dropped by clearBatchedTimestamps.
     */
    private final Map<Integer, Map<Integer, Map<Integer, Long>>> batchedTimestamps;

    private ProgressListener syncMonitor;

    // --------------------------------------------------------------------------------------------
    // [constructor]
    // --------------------------------------------------------------------------------------------

    public SyncResponseProcessor(AppManager app, SyncConnection connection, Protocol store, SyncCallback callback, ProgressListener listener) throws ClientException {
        super(connection, store, app.getDataAccess());
        metadataHandler = new MetadataResponseHandler(app, connection, store);
        poolMetaHandler = new BusinessObjectPoolMetaHandler(connection, store, context);
        entryHandler = new BusinessObjectEntryHandler(connection, store, context);
        // Entry handling and bundle handling share this one BusinessObjectEntryHandler instance.
        bundleHandler = new BundleSyncHandler(connection, store, context, entryHandler, callback, listener);
        queueUploadHandler = new QueueUploadResponseHandler(connection, store, context);
        messageHandler = new MessageResponseHandler(connection, store, context, callback);
        callIntegrationHandler = new IntegrationCallResponseHandler(connection, store, context, callback, listener);
        blobUploadHandler = new BlobUploadSyncHandler(connection, store, context);
        blobDownloadHandler = new BlobDownloadSyncHandler(connection, store, context);
        this.persistedTimestamps = context.getBusinessObjectStore().listSyncTimestampsByPool();
        this.timestampsToPersist = new HashMap<Integer, Map<Integer, Map<Integer, Long>>>();
        this.batchedTimestamps = new HashMap<Integer, Map<Integer, Map<Integer, Long>>>();
        this.syncMonitor = listener;
    }

    // --------------------------------------------------------------------------------------------
    // [private methods]
    // --------------------------------------------------------------------------------------------

    private void flushTimestamps() {
        // Copies every batched value into timestampsToPersist through putNestedValue, then empties
        // the batch. It is called right after a commit, so only timestamps of committed data reach
        // the pending map.
        for (Map.Entry<Integer, Map<Integer, Map<Integer, Long>>> attr1 : batchedTimestamps.entrySet()) {
            Integer poolId = attr1.getKey();

            for (Map.Entry<Integer, Map<Integer, Long>> attr2 : attr1.getValue().entrySet()) {
                Integer groupId = attr2.getKey();

                for (Map.Entry<Integer, Long> attr3 : attr2.getValue().entrySet()) {
                    Integer key = attr3.getKey();
                    Long timestamp = attr3.getValue();
                    QueryUtils.putNestedValue(timestampsToPersist, poolId, groupId, key, timestamp);
                }
            }
        }

        batchedTimestamps.clear();
    }

    /**
     * Each record must pass isValidUpdate against the batch (only when batched), then the pending
     * map, then the persisted map, and checking stops at the first failure. A valid record is
     * stored in the batch or in the pending map. An invalid one is only logged as a monitoring
     * warning.
     */
    private void validateTimestamps(Integer app, boolean batched, List<VersionRecord> timestamps2Validate) {
        for (VersionRecord timestamp : timestamps2Validate) {
            Integer poolId = timestamp.getPoolId();
            Integer groupId = timestamp.getGroupId();
            // processResponse fills this with thingidAck, or with thingidEntry when no ack id is
            // given.
            Integer key = timestamp.getThingIdAck();
            Long syncTimestamp = timestamp.getTimestamp();

            boolean isValid = true;

            if (batched) {
                isValid = QueryUtils.isValidUpdate(batchedTimestamps, poolId, groupId, key, syncTimestamp);
            }

            if (isValid) {
                isValid = QueryUtils.isValidUpdate(timestampsToPersist, poolId, groupId, key, syncTimestamp);
            }

            if (isValid) {
                isValid = QueryUtils.isValidUpdate(persistedTimestamps, poolId, groupId, key, syncTimestamp);
            }

            if (isValid) {
                Map<Integer, Map<Integer, Map<Integer, Long>>> targetTimestamps = batched ? batchedTimestamps : timestampsToPersist;
                QueryUtils.putNestedValue(targetTimestamps, poolId, groupId, key, syncTimestamp);
            } else {
                String message = "Invalid BusinessObjectSyncTimestamp received. "
                        + "Received BusinessObjectSyncTimestamp[applicationId=" + app + ", poolId=" + poolId + ", groupId=" + groupId + ", thingIdAck=" + key + ", timestamp=" + syncTimestamp + "] "
                        + "is older than latest BusinessObjectSyncTimestamp. "
                        + "Existing timestampsBatched: " + batchedTimestamps.toString()
                        + ", existing timestampsToPersist: " + timestampsToPersist.toString()
                        + ", existing timestampsPersisted: " + persistedTimestamps.toString();

                LogUtil.warning(LogTags.of("Sync", "BusinessObjectSync"), message, null, LogDestination.MONITORING, SyncResponseProcessor.class);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // [public methods]
    // --------------------------------------------------------------------------------------------

    public void clearBatchedTimestamps() {
        // Drops the uncommitted batch without moving it to timestampsToPersist.
        batchedTimestamps.clear();
    }

    public boolean isEndOfSync() {
        // Needs at least one processResponse call first, because currentResponse is null until
        // then.
        return currentResponse.endOfSync;
    }

    public boolean shouldTriggerSync() {
        return triggerSync;
    }

    public void persistTimestamps() throws ClientException {
        // mergeNestedValues combines the batch with the pending map before the loop writes
        // timestampsToPersist. The map itself is not cleared afterwards.
        QueryUtils.mergeNestedValues(timestampsToPersist, batchedTimestamps);

        for (Map.Entry<Integer, Map<Integer, Map<Integer, Long>>> attr1 : timestampsToPersist.entrySet()) {
            Integer poolId = attr1.getKey();

            for (Map.Entry<Integer, Map<Integer, Long>> attr2 : attr1.getValue().entrySet()) {
                Integer groupId = attr2.getKey();

                for (Map.Entry<Integer, Long> attr3 : attr2.getValue().entrySet()) {
                    Integer key = attr3.getKey();
                    Long timestamp = attr3.getValue();

                    // A zero timestamp means removal. For example, pool 3, group 1, thing 7 with
                    // timestamp 0 deletes that stored timestamp instead of writing 0.
                    if (timestamp == 0L)
                        context.getBusinessObjectStore().deletePoolSyncTimestamp(poolId, groupId, key);
                    else
                        context.getBusinessObjectStore().insertOrUpdatePoolSyncTimestamp(poolId, groupId, key, timestamp);
                }
            }
        }
    }

    public void processResponse() throws ClientException, IOException {
        new SyncResponseCommandTO.Builder().build();
        // Reads exactly one response from the protocol. Handlers below may read payload bytes that
        // follow it.
        currentResponse = SyncResponseCommandTO.ADAPTER.read(store);

        // An end-of-sync response carries no command, and only its triggerSync flag is kept.
        if (currentResponse.endOfSync) {
            triggerSync = currentResponse.triggerSync;
        } else if (currentResponse.metadataCommand != null) {

            // Metadata, bundle and queue-upload commands each run in their own application-data
            // transaction. If the handler throws, the exception propagates before the commit.
            context.beginApplicationDataTransaction();

            metadataHandler.handleMetadata(currentResponse.metadataCommand);

            context.commitApplicationDataTransaction();

        } else if (currentResponse.bundleCommand != null) {

            context.beginApplicationDataTransaction();

            bundleHandler.handleBundle(currentResponse, currentResponse.bundleCommand);

            context.commitApplicationDataTransaction();

        } else if (currentResponse.businessObjectMetaCommand != null) {
            // Meta and entry commands share one counter, so a batch of 200 can mix both kinds.
            if (commandCounter++ % 200 == 0)
                context.beginBusinessObjectDataTransaction();

            poolMetaHandler.handlePoolMeta(currentResponse.application, currentResponse.businessObjectMetaCommand);

            if (commandCounter % 200 == 0) {
                context.commitBusinessObjectTransaction();

                // Timestamps move to timestampsToPersist only after the data they cover has been
                // committed.
                flushTimestamps();
            }
        } else if (currentResponse.businessObjectEntryCommand != null) {

            if (commandCounter++ % 200 == 0)
                context.beginBusinessObjectDataTransaction();

            // For ADD, the entry handler reads numDataBytes of payload before the timestamps below
            // are checked.
            entryHandler.handleEntry(currentResponse.application, currentResponse.businessObjectEntryCommand.type, currentResponse.numDataBytes, currentResponse.businessObjectEntryCommand, syncMonitor);

            List<VersionRecord> timestamps2Validate = new ArrayList<VersionRecord>();

            // The entry's own timestamp is checked only when it has both a timestamp and a group
            // id. Its key is thingidAck, or thingidEntry when no ack id is set.
            if (currentResponse.businessObjectEntryCommand.timestamp != null
                    && currentResponse.businessObjectEntryCommand.groupid != null) {
                timestamps2Validate.add(
                        new VersionRecord(
                                currentResponse.businessObjectEntryCommand.poolId,
                                currentResponse.businessObjectEntryCommand.groupid,
                                (currentResponse.businessObjectEntryCommand.thingidAck != null) ? currentResponse.businessObjectEntryCommand.thingidAck : currentResponse.businessObjectEntryCommand.thingidEntry,
                                currentResponse.businessObjectEntryCommand.timestamp));
            }

            // Maps group id to thing id to timestamp for further acknowledgements within the same
            // pool as the entry.
            Map<Integer, Map<Integer, Long>> ack = currentResponse.businessObjectEntryCommand.updateAckTimestamps;
            if (ack != null) {
                for (Map.Entry<Integer, Map<Integer, Long>> attrGroup : ack.entrySet()) {
                    Integer groupId = attrGroup.getKey();

                    for (Map.Entry<Integer, Long> attrEntry : attrGroup.getValue().entrySet()) {
                        Integer thingId = attrEntry.getKey();
                        Long timestamp = attrEntry.getValue();
                        timestamps2Validate.add(new VersionRecord(currentResponse.businessObjectEntryCommand.poolId, groupId, thingId, timestamp));
                    }
                }
            }

            // The true argument means these records are checked against, and recorded in, the
            // current batch.
            validateTimestamps(currentResponse.application, true, timestamps2Validate);

            if (commandCounter % 200 == 0) {
                context.commitBusinessObjectTransaction();

                flushTimestamps();
            }
        } else if (currentResponse.queueUploadCommand != null) {
            context.beginApplicationDataTransaction();

            queueUploadHandler.handleQueueUpload(currentResponse.queueUploadCommand);

            context.commitApplicationDataTransaction();
        } else if (currentResponse.messageCommand != null) {

            // Message, integration-call and blob commands run without a transaction opened here.
            messageHandler.handleMessage(currentResponse.messageCommand);

        } else if (currentResponse.callIntegrationInCommand != null) {

            callIntegrationHandler.handleIntegrationCall(currentResponse.callIntegrationInCommand, currentResponse.numDataBytes);

        } else if (currentResponse.blobUploadCommand != null) {

            blobUploadHandler.handleBlobUpload(currentResponse, currentResponse.blobUploadCommand);

        } else if (currentResponse.blobDownloadCommand != null) {

            blobDownloadHandler.handleBlobDownload(currentResponse, currentResponse.blobDownloadCommand, syncMonitor);

        } else {
            // A response that is not end-of-sync must carry one of the commands checked above, or
            // processing stops with this exception.
            throw new IllegalStateException("No command in SyncResponseCommandTO.");
        }
    }
}
