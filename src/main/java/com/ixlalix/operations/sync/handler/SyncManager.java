/*
 * Drives a full sync against the server. Each cycle connects, writes the request through
 * SyncRequestWriter, closes the output, then lets SyncResponseProcessor handle responses until it
 * reports end of sync. runSync repeats cycles while local changes remain or the latest processor
 * asks for another round. Business object changes are committed and timestamps persisted in a
 * finally block whether or not the cycle failed, and the connection is closed after each cycle.
 * The iterations and cycleNumber counters and the lastCheckTime stamp carry over from one cycle to
 * the next.
 */
package com.ixlalix.operations.sync.handler;

import com.ixlalix.operations.api.BundleStore;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.LogEntry;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync.SyncSettings;
import com.ixlalix.operations.sync3.ObjectRecord;
import com.ixlalix.operations.sync3.SyncCallback;
import com.ixlalix.operations.sync3.SyncRequest;
import com.ixlalix.operations.sync3.SyncStatsCollector;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.request.SyncRequestWriter;
import com.ixlalix.operations.sync.handler.response.SyncResponseProcessor;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.ParseUtils;
import com.ixlalix.operations.utils.StringUtil;

import com.microsoft.thrifty.protocol.BinaryProtocol;

import lombok.SneakyThrows;

import java.io.IOException;
import java.util.Set;

public class SyncManager {
    private final String tag = SyncManager.class.getSimpleName();

    private final ServiceApi context;
    private final Integer applicationId;
    /**
     * Counts processed responses over the manager's whole life and is never reset, so the
     * iterations == 2 check fires at most once per instance.
     */
    private int iterations = 0;

    private SyncStatsCollector statsCollector;
    private SyncRequestWriter requestWriter;
    private SyncResponseProcessor responseProcessor;
    private SyncRequest request;
    private SyncSettings settings;
    private com.ixlalix.operations.sync3.SyncSettings syncOptions;
    private final SyncConnection connection;
    private SyncCallback listener;
    private int timeoutMillis;
    private Long lastCheckTime;
    /**
     * Reset to 0 by runSync and raised at the start of each cycle; only cycle 1 passes true to the
     * request writer.
     */
    private int cycleNumber = 0;
    private Set<Integer> syncedIds;

    private final AppManager appManager;

    public SyncManager(AppManager appManager, SyncRequest request, SyncCallback listener){
        this.appManager = appManager;
        this.applicationId = appManager.getCurrentAppId();
        this.context = appManager.getDataAccess();
        this.settings = appManager.getCloudSettings();
        this.request = request;
        this.listener = listener;
        this.statsCollector = new SyncStatsCollector();
        this.timeoutMillis = ParseUtils.parseIntOrDefault("0",0);

        this.syncOptions =  request.getSettings();

        // Application ids for this sync, computed once and shared by the request writer and the
        // pending change count in hasPendingChanges.
        this.syncedIds = appManager.filterAllowed(syncOptions, null);

        // Timeouts from the request settings win; when there are no settings or a value is null,
        // the app's cloud defaults are used.
        Integer connectTimeout = syncOptions != null && syncOptions.getConnectTimeout() != null ? syncOptions.getConnectTimeout() : settings.getDefaultSyncConnectTimeoutSeconds();
        Integer readTimeout = syncOptions != null && syncOptions.getReadTimeout() != null ? syncOptions.getReadTimeout() : settings.getDefaultSyncReadTimeoutSeconds();

        this.connection =
                new SyncConnection.Builder(request.getServerUrl(), appManager.getCurrentUser().getToken(), (byte)1).withConnectTimeout(connectTimeout)
                        .withReadTimeout(readTimeout).build();
    }


    /**
     * Clears stored error messages under the key of the writer's last logged error; any failure is
     * swallowed so it cannot stop the response loop.
     */
    private void sendResult() {
        try {
            LogEntry err = requestWriter.getLastError();
            if (err != null)
                context.getErrorMessageStore().deleteErrorMessages(err.getKey());
        }catch(Exception e){
            // ignored
        }
    }

    /**
     * Reports whether upload queue entries are still waiting. With explicit records it returns
     * true as soon as one record's count is above zero; without records it returns true if any
     * synced application id has queued entries.
     */
    private boolean hasPendingChanges() {
        //no payload on this sync
        if(!request.hasPayload()) return false;

        //check pending changes
        BundleStore store = appManager.getDataAccess().getQueueUploadStore();

        if(request.getPayload().getRecords() != null) {
            //Check only for supplied records
            for (ObjectRecord entry : request.getPayload().getRecords()) {
                int rc = store.countQueueUploadEntries(entry.getApplicationId(), entry.getQueueName(),
                        entry.getThingId(), entry.getEntryKey(),
                        entry.getPartitionKey(), entry.getType());

                if (rc > 0) return true;
            }
        }else{
            //Check if the synced ids have pending changes
            int rc = store.countQueueUploadEntriesByApplicationIds(syncedIds);
            return rc > 0;
        }
        return false;
    }



    @SneakyThrows
    private void runSyncCycle() throws ClientException {
        Long from = System.currentTimeMillis();
        boolean completed = false;
        ClientException commitError = null;

        try {

            //connect
            cycleNumber++;
            LogUtil.debug(LogTags.tags("Sync"), "SyncCycle " + cycleNumber, LogDestination.CONSOLE_ONLY,
                    this.getClass());

            // Connect, write, closeOutput and openInputStream must run in this order: the request
            // is fully flushed before the response is read from the same connection.
            connection.connect();

            // The writer and the processor get the same BinaryProtocol over this connection.
            BinaryProtocol store = new BinaryProtocol(connection);

            this.requestWriter = new SyncRequestWriter(
                    this.appManager,
                    this.request,
                    this.connection,
                    store,
                    this.statsCollector,
                    cycleNumber == 1 ? true : false,
                    this.syncedIds);

            //Stage 1: write data to server
            this.requestWriter.performSync();

            //flush data
            connection.closeOutput();

            //switch to reading the response
            connection.openInputStream();

            //Stage 2: processes incoming data from server.
            this.responseProcessor = new SyncResponseProcessor(
                    this.appManager,
                    this.connection, store,
                    this.listener,
                    this.statsCollector);

            // Each pass handles one response; the loop ends only once the processor reports the
            // end of the sync.
            do {
                this.responseProcessor.processResponse();

                iterations++;
                if (iterations == 2) {
                    sendResult();
                }

                // Stats are reported on every fifth response, at most once per timeoutMillis; a
                // lastCheckTime of 0 means no report yet, so the first eligible pass reports at
                // once.
                if (timeoutMillis > 0 && iterations % 5 == 0) {
                    //report stats every 5 iterations, at most once per timeoutMillis
                    if (lastCheckTime > 0) {
                        if (System.currentTimeMillis() - lastCheckTime > timeoutMillis) {
                            lastCheckTime = System.currentTimeMillis();
                            this.statsCollector.reportStats();
                        }
                    } else {
                        lastCheckTime = System.currentTimeMillis();
                        this.statsCollector.reportStats();
                    }
                }
            } while (!this.responseProcessor.isEndOfSync());

            LogUtil.debug(LogTags.tags("Sync"), "End of sync cmd received", LogDestination.CONSOLE_ONLY,
                    this.getClass());
            if (timeoutMillis > 0)
                this.statsCollector.reportStats();
            completed = true;
        } catch (Exception ex) {
            ex.printStackTrace();

            // Both open transactions are cancelled and the processor's batched timestamps cleared
            // before the finally block commits and persists; each cancel's exception is caught so
            // the next cleanup step can still run.
            try {
                context.cancelApplicationDataTransaction();
            } catch (ClientException e) {
            }
            try {
                context.cancelBusinessObjectTransaction();

                //clear any batched timestamps too
                if (responseProcessor != null) {
                    responseProcessor.clearBatchedTimestamps();
                }
            } catch (ClientException e) {
                //swallow exception...
            }

            // For I/O failures the server's error body is read. A non-empty body is thrown as a
            // ClientException carrying that text; otherwise, when the body is empty or cannot be
            // read, AppManager moves to the next cloud URL before the generic exception below is
            // thrown.
            if (ex instanceof IOException) {
                //read out any error stream from the server
                String error;
                try {
                    error = connection.readErrorStream();
                    if(!StringUtil.isEmpty(error)){
                        throw new ClientException(ClientExceptionCode.SyncHandlerRunSyncCycleError, error,
                                LogTags.tags("SyncManager"), ex);
                    }
                } catch (IOException ex2) {
                    error = "error in reading error stream: " + ex2.getMessage();
                }

                AppManager.getInstance().nextCloudUrl();
            }

            LogUtil.warning(LogTags.tags("Sync"), "SyncException: " + ex.getMessage(), ex, LogDestination.CONSOLE_ONLY,
                    this.getClass());

            throw new ClientException(ClientExceptionCode.SyncHandlerRunSyncCycleError,
                    "runSyncCycle failed (" + ex.getMessage() + ").",
                    LogTags.tags("SyncManager"), ex);
        } finally {
            // Runs after success and failure alike. A commit error is kept only for a completed
            // cycle and is thrown after the connection is closed and the time logged; after a
            // failure it is dropped so the original exception propagates.
            try {
                context.commitBusinessObjectTransaction();
            } catch (ClientException e) {
                if (completed) {
                    commitError = e;
                }
            }

            // A ClientException from persisting timestamps is rethrown at once and replaces any
            // exception from the try block; the inner finally still closes the connection.
            try {
                if (responseProcessor != null) {
                    responseProcessor.persistTimestamps();
                }
            } catch (ClientException ex) {
                throw ex;
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }

            Long runtime = System.currentTimeMillis() - from;
            LogUtil
                    .debug(LogTags.tags("Sync"), "Sync (cycle " + cycleNumber + ") time: " + runtime + " ms.",
                            LogDestination.CONSOLE_ONLY, SyncManager.class);
            if (commitError != null) {
                throw commitError;
            }
        }
    }


    public void cancel() throws ClientException {
        try {
            if (connection != null) {
                connection.cancel();
            }
        } catch (Exception ex) {
            throw new ClientException(ClientExceptionCode.CancelSyncError,
                    "Cancel Sync failed (" + ex.getMessage() + ").",
                    LogTags.tags("SyncManager"), ex);
        }
    }

    @SneakyThrows
    public void runSync() throws ClientException {
        Long from = System.currentTimeMillis();
        Long to;

        try {
            cycleNumber = 0;
            lastCheckTime = 0L;

            // A complete payload keeps cycling until nothing is queued for upload and the latest
            // processor does not ask for another sync. On a fresh manager responseProcessor is
            // null, so the first call runs at least one cycle.
            if (request.hasPayload() && request.getPayload().isComplete()) {

                while (true) {
                    if (!hasPendingChanges()) {
                        if (responseProcessor != null && responseProcessor.shouldTriggerSync() == false) {
                            break;  //if we have sent and received without changes - break out
                        }
                    }
                    runSyncCycle();

                }
            } else {

                // Without a complete payload, only shouldTriggerSync decides whether another cycle
                // runs; the processor is replaced each cycle, so the check reads the latest
                // cycle's answer.
                while (true) {
                    if (responseProcessor == null || responseProcessor.shouldTriggerSync()) {
                        runSyncCycle();
                    } else {
                        break;
                    }

                }
            }

            to = System.currentTimeMillis();

            // Reached only when the loop ends without an exception; a failure skips both this
            // callback and the final log.
            listener.onComplete();
        } catch (ClientException e) {
            throw e;
        }
        LogUtil.debug(LogTags.tags("Sync"), "Sync time: " + (to - from) + " ms.", LogDestination.CONSOLE_ONLY,
                SyncManager.class);
    }
}
