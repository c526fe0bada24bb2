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
    private final Integer deviceId;
    private int iterations = 0;

    private SyncStatsCollector pendingWrites;
    private SyncRequestWriter currentFetch;
    private SyncResponseProcessor session;
    private SyncRequest request;
    private SyncSettings settings;
    private com.ixlalix.operations.sync3.SyncSettings syncState;
    private final SyncConnection syncStore;
    private SyncCallback listener;
    private int timeoutMillis;
    private Long lastCheckTime;
    private int cycleNumber = 0;
    private Set<Integer> syncedIds;

    private final AppManager database;

    public SyncManager(AppManager database, SyncRequest request, SyncCallback listener){
        this.database = database;
        this.deviceId = database.getCurrentAppId();
        this.context = database.getCloudManager();
        this.settings = database.getCloudSettings();
        this.request = request;
        this.listener = listener;
        this.pendingWrites = new SyncStatsCollector();
        this.timeoutMillis = ParseUtils.parseIntOrDefault("0",0);

        this.syncState =  request.getSettings();

        this.syncedIds = database.filterAllowed(syncState, null);

        Integer connectTimeout = syncState != null && syncState.getConnectTimeout() != null ? syncState.getConnectTimeout() : settings.getDefaultSyncConnectTimeoutSeconds();
        Integer readTimeout = syncState != null && syncState.getReadTimeout() != null ? syncState.getReadTimeout() : settings.getDefaultSyncReadTimeoutSeconds();

        this.syncStore =
                new SyncConnection.Builder(request.getServerUrl(), database.getCurrentUser().getToken(), (byte)1).withConnectTimeout(connectTimeout)
                        .withReadTimeout(readTimeout).build();
    }


    private void sendResult() {
        try {
            LogEntry err = currentFetch.getLastError();
            if (err != null)
                context.getErrorMessageStore().deleteErrorMessages(err.getKey());
        }catch(Exception e){
            // ignored
        }
    }

    private boolean hasPendingChanges() {
        //no payload on this sync
        if(!request.hasPayload()) return false;

        //check pending changes
        BundleStore store = database.getCloudManager().getQueueUploadStore();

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

            syncStore.connect();

            BinaryProtocol store = new BinaryProtocol(syncStore);

            this.currentFetch = new SyncRequestWriter(
                    this.database,
                    this.request,
                    this.syncStore,
                    store,
                    this.pendingWrites,
                    cycleNumber == 1 ? true : false,
                    this.syncedIds);

            //Stage 1: write data to server
            this.currentFetch.performSync();

            //flush data
            syncStore.closeOutput();

            //switch to reading the response
            syncStore.openInputStream();

            //Stage 2: processes incoming data from server.
            this.session = new SyncResponseProcessor(
                    this.database,
                    this.syncStore, store,
                    this.listener,
                    this.pendingWrites);

            do {
                this.session.processResponse();

                iterations++;
                if (iterations == 2) {
                    sendResult();
                }

                if (timeoutMillis > 0 && iterations % 5 == 0) {
                    //report stats every 5 iterations, at most once per timeoutMillis
                    if (lastCheckTime > 0) {
                        if (System.currentTimeMillis() - lastCheckTime > timeoutMillis) {
                            lastCheckTime = System.currentTimeMillis();
                            this.pendingWrites.reportStats();
                        }
                    } else {
                        lastCheckTime = System.currentTimeMillis();
                        this.pendingWrites.reportStats();
                    }
                }
            } while (!this.session.isEndOfSync());

            LogUtil.debug(LogTags.tags("Sync"), "End of sync cmd received", LogDestination.CONSOLE_ONLY,
                    this.getClass());
            if (timeoutMillis > 0)
                this.pendingWrites.reportStats();
            completed = true;
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                context.cancelApplicationDataTransaction();
            } catch (ClientException e) {
            }
            try {
                context.cancelBusinessObjectTransaction();

                //clear any batched timestamps too
                if (session != null) {
                    session.clearBatchedTimestamps();
                }
            } catch (ClientException e) {
                //swallow exception...
            }

            if (ex instanceof IOException) {
                //read out any error stream from the server
                String error;
                try {
                    error = syncStore.readErrorStream();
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
            try {
                context.commitBusinessObjectTransaction();
            } catch (ClientException e) {
                if (completed) {
                    commitError = e;
                }
            }

            try {
                if (session != null) {
                    session.persistTimestamps();
                }
            } catch (ClientException ex) {
                throw ex;
            } finally {
                if (syncStore != null) {
                    syncStore.close();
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
            if (syncStore != null) {
                syncStore.cancel();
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

            if (request.hasPayload() && request.getPayload().isComplete()) {

                while (true) {
                    if (!hasPendingChanges()) {
                        if (session != null && session.shouldTriggerSync() == false) {
                            break;  //if we have sent and received without changes - break out
                        }
                    }
                    runSyncCycle();

                }
            } else {

                while (true) {
                    if (session == null || session.shouldTriggerSync()) {
                        runSyncCycle();
                    } else {
                        break;
                    }

                }
            }

            to = System.currentTimeMillis();

            listener.onComplete();
        } catch (ClientException e) {
            throw e;
        }
        LogUtil.debug(LogTags.tags("Sync"), "Sync time: " + (to - from) + " ms.", LogDestination.CONSOLE_ONLY,
                SyncManager.class);
    }
}
