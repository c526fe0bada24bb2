/*
 * Writes one complete sync request as a sequence of SyncRequestCommandTO records to the inherited
 * store, some followed by raw payload bytes written straight to the connection. performSync fixes
 * the order: start command with timeout, device info, client errors, bundle and business object
 * acks, barcode metadata, then at most one kind of work (integration calls, blob operations, queue
 * entries for given records, or mode-driven queue uploads) and finally the end-of-request marker.
 * A command with a payload declares numDataBytes in its header and its bytes follow right after
 * it. The last client error written is kept for getLastError.
 */
package com.ixlalix.operations.sync.request;

import com.ixlalix.operations.api.BundleStore;
import com.ixlalix.operations.api.EntityApi;
import com.ixlalix.operations.api.EventStore;
import com.ixlalix.operations.api.ProjectApi;
import com.ixlalix.operations.api.ReportApi;
import com.ixlalix.operations.component2.BlobPathEntry;
import com.ixlalix.operations.component2.BlobMetadata;
import com.ixlalix.operations.component2.ComponentSpec;
import com.ixlalix.operations.component2.ContextScope;
import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.component2.FileRecord;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.LogEntry;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync3.ObjectRecord;
import com.ixlalix.operations.sync3.ProgressListener;
import com.ixlalix.operations.sync3.SyncEntry;
import com.ixlalix.operations.sync3.SyncRequest;
import com.ixlalix.operations.sync3.SyncSettings;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.BlobPathEntryTimestampTO;
import com.ixlalix.operations.sync.thrift.MobilePlatformTypeTO;
import com.ixlalix.operations.sync.thrift.MonitoringOperationsTO;
import com.ixlalix.operations.sync.thrift.SyncRequestBundleAckCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestBusinessObjectAckCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestCallIntegrationInCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDeviceInfoCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDownloadBlobCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestDownloadBlobsCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestErrorSeverityTO;
import com.ixlalix.operations.sync.thrift.SyncRequestErrorUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestMetadataUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestQueueUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestStartUploadCommandTO;
import com.ixlalix.operations.sync.thrift.SyncRequestUploadBlobCommandTO;
import com.ixlalix.operations.utils.BlobKeyUtils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class SyncRequestWriter extends BaseSyncHandler {

    private final String tag = SyncRequestWriter.class.getSimpleName();

    private final AppManager appManager;
    private final SyncRequest syncRequest;
    /**
     * Cloud settings from the app manager; they supply device identity, the barcode timestamp
     * range and the default caps and timeout used when the request's settings leave a value null.
     */
    private final com.ixlalix.operations.sync.SyncSettings deviceInfoProvider;
    private final EventStore errorStore;
    private final EntityApi bundleStore;
    private final BundleStore queueStore;
    private final ProjectApi blobStore;
    private final ReportApi businessObjectStore;
    private final boolean integrationEnabled;
    /**
     * Applications the acks and most queue uploads are scoped to; passed unchanged to
     * addBundleAcks and, except in current-user context, to addQueueUploads.
     */
    private final Set<Integer> applicationIds;

    private ProgressListener progressListener;

    /**
     * Errors fetched by the latest addClientErrors call; replaced on each call, not appended to.
     */
    private List<LogEntry> pendingErrors;
    /**
     * Last error whose command was written to the stream; stays null when none was written.
     */
    private LogEntry lastError;

    /**
     * All stores are resolved once from the inherited context. The progress listener must be
     * non-null whenever errors, blob uploads, integration calls or queue entries are written,
     * since each of those calls it without a check.
     */
    public SyncRequestWriter(AppManager appManager, SyncRequest syncRequest, SyncConnection connection, Protocol store,
        ProgressListener progressListener, boolean integrationEnabled, Set<Integer> applicationIds) {
        super(connection, store, appManager.getDataAccess());

        this.appManager = appManager;
        this.syncRequest = syncRequest;
        this.deviceInfoProvider = appManager.getCloudSettings();
        this.errorStore = context.getErrorMessageStore();
        this.bundleStore = context.getBundleStore();
        this.queueStore = context.getQueueUploadStore();
        this.blobStore = context.getBlobStore();
        this.businessObjectStore = context.getBusinessObjectStore();
        this.progressListener = progressListener;
        this.integrationEnabled = integrationEnabled;
        this.applicationIds = applicationIds;
    }

    /**
     * Both acks share one SyncRequestCommandTO, so they go out as a single record; the local
     * timestamps are read fresh from the stores on each call.
     */
    private void addBundleAcks(boolean doBundleSync, boolean doBusinessObjectSync, Set<Integer> applicationIds)
        throws ClientException, IOException {
        Map<Integer, Long> objectSyncTimestamps = bundleStore.getBundleSyncTimestamps();
        // Three levels of Integer keys lead to a Long timestamp; the map is passed to the builder
        // as returned, without filtering by applicationIds.
        Map<Integer, Map<Integer, Map<Integer, Long>>> businessObjectTimeStamps =
            businessObjectStore.listSyncTimestampsByPool();

        // Add bundle sync ack
        SyncRequestBundleAckCommandTO ackCmd = new SyncRequestBundleAckCommandTO.Builder()
            .bundleSyncTimestamps(objectSyncTimestamps)
            .syncApplications(applicationIds)
            .doBundleSync(doBundleSync)
            .build();

        LogUtil.debug(LogTags.of("Sync", "ApplicationDataSync"), "Added " + ackCmd.toString(), LogDestination.CONSOLE_ONLY,
            SyncRequestWriter.class);


        // Add business object sync ack
        SyncRequestBusinessObjectAckCommandTO businessObjectAckCmd = new SyncRequestBusinessObjectAckCommandTO.Builder()
            .businessObjectSyncTimestamps(businessObjectTimeStamps)
            .syncApplications(applicationIds)
            .doBusinessObjectSync(doBusinessObjectSync)
            .build();

        LogUtil.debug(LogTags.of("Sync", "BusinessObjectSync"), "Added " + businessObjectAckCmd.toString(),
            LogDestination.CONSOLE_ONLY, SyncRequestWriter.class);

        SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
            .bundleAck(ackCmd)
            .businessObjectAck(businessObjectAckCmd)
            .build();

        cmd.write(store);
    }

    /**
     * A delete reuses the upload command with deleteEntry set and declares zero data bytes, so no
     * payload follows this header.
     */
    private void addBlobDelete(SyncEntry blobEntry) throws IOException {
        SyncRequestUploadBlobCommandTO updateBlobStorageCmd = new SyncRequestUploadBlobCommandTO.Builder()
            .applicationid(blobEntry.getApplicationId())
            .cmdid(blobEntry.getCmdId())
            .containerName(blobEntry.getContainerName())
            .path(blobEntry.getPath())
            .filename(blobEntry.getFilename())
            .deleteEntry(true)
            .build();

        SyncRequestCommandTO cmd = new SyncRequestCommandTO.Builder()
            .blobUpload(updateBlobStorageCmd)
            .numDataBytes(0)
            .build();

        cmd.write(store);

        LogUtil.debug(LogTags.of("Sync", "BlobSync"), "Added blob delete request " + updateBlobStorageCmd.toString(),
            LogDestination.CONSOLE_ONLY, SyncRequestWriter.class);
    }

    /**
     * Lists the blobs already held locally under the entry's path together with their local
     * timestamps; entries whose local timestamp is null or not positive are left out of that list.
     */
    private void addBlobPathDownload(SyncEntry entry) throws ClientException, IOException {
        Integer applicationId = entry.getApplicationId();
        String containerName = entry.getContainerName();
        String path = entry.getPath();

        List<BlobPathEntry> blobPathEntries = context.getBlobStore().getBlobPathEntryTimestamps(applicationId, containerName,
            path);

        List<BlobPathEntryTimestampTO> existingBlobPathEntryTimestamps = new ArrayList<>();
        for (BlobPathEntry blobPathEntry : blobPathEntries) {
            Long localTimestamp = blobPathEntry.getLocalTimestamp();
            // Example: local timestamps null, 0 and 42 yield a list with only the third entry;
            // when none qualifies, an empty list is still sent.
            if (localTimestamp != null && localTimestamp > 0) {
                existingBlobPathEntryTimestamps.add(
                    new BlobPathEntryTimestampTO.Builder()
                        .path(blobPathEntry.getPath())
                        .filename(blobPathEntry.getFilename())
                        .localTimestamp(blobPathEntry.getLocalTimestamp())
                        .build());
            }
        }

        // Send request command
        SyncRequestDownloadBlobsCommandTO downloadCommand = new SyncRequestDownloadBlobsCommandTO.Builder()
            .applicationid(entry.getApplicationId())
            .cmdid(entry.getCmdId())
            .containerName(entry.getContainerName())
            .path(entry.getPath())
            .existingBlobPathEntryTimestamps(existingBlobPathEntryTimestamps)
            .build();
        SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
            .blobsDownload(downloadCommand)
            .build();

        syncRequestCommand.write(store);

        LogUtil.debug(LogTags.of("Sync", "BlobSync"), "Added blob path download request " + downloadCommand.toString(),
            LogDestination.CONSOLE_ONLY, SyncRequestWriter.class);
    }

    /**
     * Requests a single blob, sending its stored metadata timestamp; whatever
     * getBlobMetadataTimestamp returns, null included, goes to the builder unchanged.
     */
    private void addBlobDownload(SyncEntry blobEntry) throws ClientException, IOException {
        // Get last local timestamp
        Long localTimestamp =
            blobStore.getBlobMetadataTimestamp(blobEntry.getApplicationId(), blobEntry.getContainerName(), blobEntry.getPath(),
                blobEntry.getFilename());

        // Send request command
        SyncRequestDownloadBlobCommandTO downloadCommand = new SyncRequestDownloadBlobCommandTO.Builder()
            .applicationid(blobEntry.getApplicationId())
            .cmdid(blobEntry.getCmdId())
            .containerName(blobEntry.getContainerName())
            .path(blobEntry.getPath())
            .filename(blobEntry.getFilename())
            .localTimestamp(localTimestamp)
            .build();
        SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
            .blobDownload(downloadCommand)
            .build();

        syncRequestCommand.write(store);

        LogUtil.debug(LogTags.of("Sync", "BlobSync"), "Added blob download request " + downloadCommand.toString(),
            LogDestination.CONSOLE_ONLY, SyncRequestWriter.class);
    }

    /**
     * Writes a header declaring data.length, then the bytes themselves, then counts one uploaded
     * blob entry; an entry with no bytes is turned into a warning event instead.
     */
    private void addBlobUpload(SyncEntry blobEntry) throws ClientException, IOException {
        Integer cmdid = blobEntry.getCmdId();
        Integer applicationid = blobEntry.getApplicationId();
        String containerName = blobEntry.getContainerName();
        String path = blobEntry.getPath();
        String filename = blobEntry.getFilename();
        String mimeType;
        byte[] data;
        Map<String, String> metadata;
        Integer ttl;
        // A completed entry carries everything itself: status as MIME type, details as metadata,
        // code as ttl, and message and result passed to BlobKeyUtils.loadBytes for the bytes.
        // Otherwise metadata and bytes are read from the blob store by application, container,
        // path and filename.
        if (blobEntry.isCompleted()) {
            mimeType = blobEntry.getStatus();
            metadata = blobEntry.getDetails();
            ttl = blobEntry.getCode();
            data = BlobKeyUtils.loadBytes(blobEntry.getMessage(), blobEntry.getResult());
        } else {
            // getBlobMetadata's result is used without a null check, so a pending upload requires
            // stored metadata for that blob.
            BlobMetadata blob = blobStore.getBlobMetadata(applicationid, containerName, path, filename);
            mimeType = blob.getMimeType();
            metadata = blob.getMetaData();
            ttl = blob.getTtl();
            data = blobStore.readBytes(applicationid, containerName, path, filename);
        }

        // The command is built before the data check but written only when there are bytes to
        // follow it.
        SyncRequestUploadBlobCommandTO uploadCommand = new SyncRequestUploadBlobCommandTO.Builder()
            .cmdid(cmdid)
            .applicationid(applicationid)
            .containerName(containerName)
            .path(path)
            .filename(filename)
            .deleteEntry(false)
            .mimeType(mimeType)
            .metadata(metadata)
            .ttl(ttl)
            .build();

        // Verify data is available first
        if (data == null || data.length == 0) {
            // A missing or empty payload is logged as a warning event and cleared with
            // deleteBlobRequest. Nothing is written, so no header goes out without its bytes.
            context.getErrorMessageStore().insertErrorMessage(blobEntry.getApplicationId(), System.currentTimeMillis(),
                (short) 0, null, null, "Cannot add blob storage entry upload for containername=" + blobEntry.getContainerName() +
                    ", path=" + blobEntry.getPath() + ", filename=" + blobEntry.getFilename() +
                    " - No data exists to upload.", LogLevel.WARNING, FileOperation.EXECUTE);

            // The request is removed by its cmdid and the method returns early, so the progress
            // listener is not notified for it.
            blobStore.deleteBlobRequest(blobEntry.getCmdId());
            return;
        }

        SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
            .blobUpload(uploadCommand)
            .numDataBytes(data.length)
            .build();

        syncRequestCommand.write(store);

        // The header's numDataBytes says how many raw bytes come next, so they are written right
        // after it with nothing in between.
        connection.write(data, 0, data.length);

        // Update progress
        progressListener.onUploadedBlobEntry();

        LogUtil.debug(LogTags.of("Sync", "BlobSync"), "Added blob upload request " + uploadCommand.toString(),
            LogDestination.CONSOLE_ONLY, SyncRequestWriter.class);
    }

    /**
     * Identifies the client: device id, device info and push token from cloud settings, fixed
     * platform and version strings, and the package name of the activity held by the AppManager
     * singleton, which must be set because it is read without a check.
     */
    private void addDeviceInfo() throws IOException {
        SyncRequestDeviceInfoCommandTO deviceInfoCommand = new SyncRequestDeviceInfoCommandTO.Builder()
            .clientVersion("1.6.3")
            .deviceId(deviceInfoProvider.getDeviceId())
            .deviceInfo(deviceInfoProvider.getDeviceInfo())
            .firebaseToken(deviceInfoProvider.getFirebaseToken())
            .platformType(MobilePlatformTypeTO.ANDROID)
            .containerVersion("1.1.1")
            .containerPackagename(AppManager.getInstance().getActivity().getPackageName())
            .build();

        SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
            .deviceInfo(deviceInfoCommand)
            .build();

        syncRequestCommand.write(store);
    }

    /**
     * Written after everything else in performSync; it marks the end of this request.
     */
    private void addEndOfSync() throws IOException {
        SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
            .endOfRequest(true)
            .build();

        syncRequestCommand.write(store);
        LogUtil.debug(LogTags.of("Sync"), "Added endOfSync cmd.", LogDestination.CONSOLE_ONLY, SyncRequestWriter.class);
    }

    /**
     * Error uploads are capped by the request settings, falling back to the device default when
     * the settings or their value are null; for example, settings without a cap and a default of
     * 50 fetch at most 50 messages.
     */
    private void addClientErrors() throws IOException {
        // Fetch errors
        SyncSettings syncSettings = syncRequest.getSettings();
        Integer maxLogMessageUploads = syncSettings != null ? syncSettings.getMaxLogMessageUploads() : null;
        if (maxLogMessageUploads == null) {
            maxLogMessageUploads = deviceInfoProvider.getDefaultMaxNumLogMessageUploads();
        }

        pendingErrors = errorStore.getErrorMessages(null, maxLogMessageUploads);

        // Iterate entries
        for (LogEntry error : pendingErrors) {
            SyncRequestErrorUploadCommandTO errorUploadCommand = new SyncRequestErrorUploadCommandTO.Builder()
                .applicationid(error.getApplicationId())
                .otherkey(error.getOtherKey())
                .additonal(error.getAdditional())
                .stacktrace(error.getStacktrace())
                .severity(SyncRequestErrorSeverityTO.findByValue(error.getLevel().code))
                .operation(MonitoringOperationsTO.findByValue(error.getOperation().code))
                .build();

            SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
                .clientError(errorUploadCommand)
                .build();

            // The write happens before lastError is updated, so an IOException here leaves
            // lastError on the previous error that was fully written.
            syncRequestCommand.write(store);

            // Remember the last written error
            lastError = error;

            // Update progress
            progressListener.onUploadedMessage();
        }
    }

    /**
     * Each change item becomes an integration call header whose cmdid is the item's request index,
     * followed by its payload; getChanges() must not be null, while a null item list writes
     * nothing.
     */
    private void addIntegrationCalls() throws IOException {
        List<ComponentSpec> integrationSpecs = syncRequest.getChanges().getItems();

        if (integrationSpecs != null) {
            for (ComponentSpec integrationSpec : integrationSpecs) {
                SyncRequestCallIntegrationInCommandTO integrationInSyncCommand = new SyncRequestCallIntegrationInCommandTO.Builder()
                    .applicationid(integrationSpec.getApplicationId())
                    .thingid(integrationSpec.getThingId())
                    .cmdid(integrationSpec.getRequestIndex())
                    .integrationInName(integrationSpec.getIntegrationInName())
                    .parameters(integrationSpec.getParameters())
                    .headers(integrationSpec.getHeaders())
                    .build();

                // getPayload() is called for the declared length and again for the write, so it
                // has to return the same non-null bytes each time.
                SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
                    .callIntegrationIn(integrationInSyncCommand)
                    .numDataBytes(integrationSpec.getPayload().length)
                    .build();

                syncRequestCommand.write(store);

                connection.write(integrationSpec.getPayload(), 0, integrationSpec.getPayload().length);

                // Update progress
                progressListener.onUploadedIntegrationCall();

                LogUtil.debug(LogTags.of("Sync", "IntegrationCall"), "Added " + integrationInSyncCommand.toString(),
                    LogDestination.CONSOLE_ONLY, SyncRequestWriter.class);
            }
        }
    }

    /**
     * Sends the recorded barcode scan time range, but only when both bounds differ from their
     * starting values.
     */
    private void addMetadataUpload() throws IOException {
        // Upload the time range of barcode scans
        Long minBarcodeScanTimestamp = deviceInfoProvider.getBarcodeMinTimestamp();
        Long maxBarcodeScanTimestamp = deviceInfoProvider.getBarcodeMaxTimestamp();
        // Example: min 100 and max 200 send the command; min Long.MAX_VALUE with any max, or max 0
        // with any min, sends nothing.
        if (minBarcodeScanTimestamp != Long.MAX_VALUE && maxBarcodeScanTimestamp != 0) {
            SyncRequestMetadataUploadCommandTO mdUploadSyncRequestCmd = new SyncRequestMetadataUploadCommandTO.Builder()
                .minBarcodeScanTimestamp(minBarcodeScanTimestamp)
                .maxBarcodeScanTimestamp(maxBarcodeScanTimestamp)
                .build();

            SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
                .metadata(mdUploadSyncRequestCmd)
                .build();

            syncRequestCommand.write(store);
        }
    }

    /**
     * With records, each record selects entries by its own filter and limit, and an entry matched
     * by more than one record is written once; without records, entries are chosen by application
     * ids, capped by maxQueueEntryUploads, which the record path does not use.
     */
    private void addQueueUploads(List<ObjectRecord> objects, Set<Integer> applicationIds, Integer maxQueueEntryUploads)
        throws ClientException, IOException {
        if (objects != null) {
            // Extending queue uploads for given object(s)
            Stack<Integer> checkedQueueEntries = new Stack<Integer>();

            for (ObjectRecord object : objects) {
                for (FileRecord fileEntry : queueStore.getQueueUploadEntries(object.getApplicationId(), object.getQueueName(), object.getThingId(),
                    object.getEntryKey(), object.getPartitionKey(), object.getType(), object.getLimit())) {

                    // Example: two records that both match the entry with cmdid 7 write it once,
                    // for the first record; the second match is skipped.
                    if (checkedQueueEntries.contains(fileEntry.getCmdId())) {
                        String filterMessage =
                            "Filtering QueueUploadEntry on upload which was already uploaded by another filter: cmdId=" +
                                fileEntry.getCmdId();
                        continue;
                    }

                    addQueueEntry(fileEntry);

                    checkedQueueEntries.push(fileEntry.getCmdId());
                }
            }
        }
        else {
            // Queue uploads without any object(s), i.e. "upload all queue entries for given apps"
            for (FileRecord fileEntry : queueStore.getQueueUploadEntriesByApplicationIds(applicationIds, maxQueueEntryUploads)) {
                addQueueEntry(fileEntry);
            }
        }
    }

    /**
     * The timeout falls back to the device default when the settings or their timeout are null; a
     * result of zero or less writes no start command. Example: a null timeout with default 30
     * sends 30, while a settings timeout of 0 sends nothing even if the default is positive.
     */
    private void addStartUpload(SyncSettings syncSettings) throws IOException {
        Integer syncTimeoutSeconds = syncSettings != null ? syncSettings.getTimeout() : null;

        if (syncTimeoutSeconds == null) {
            syncTimeoutSeconds = deviceInfoProvider.getDefaultSyncTimeoutSeconds();
        }

        if (syncTimeoutSeconds > 0) {
            SyncRequestStartUploadCommandTO startCmd = new SyncRequestStartUploadCommandTO.Builder()
                .syncConnectionTimeoutSeconds(syncTimeoutSeconds)
                .build();

            LogUtil.debug(LogTags.of("Sync"), "Added " + startCmd.toString(), LogDestination.CONSOLE_ONLY,
                SyncRequestWriter.class);

            SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
                .start(startCmd)
                .build();

            syncRequestCommand.write(store);
        }
    }

    /**
     * The queue entry upload cap: the settings value when present, else the device default.
     */
    private Integer getMaxQueueEntryUploads(SyncSettings syncSettings) {
        Integer localMaxQueueEntryUploads = syncSettings != null ? syncSettings.getMaxQueueEntryUploads() : null;
        return localMaxQueueEntryUploads == null ? deviceInfoProvider.getDefaultMaxNumQueueEntryUploads() : localMaxQueueEntryUploads;
    }

    /**
     * The header declares the length of the entry's value and the value bytes follow it. The entry
     * is not removed here; QueueUploadResponseHandler deletes it by cmdid once the server
     * acknowledges it.
     */
    private void addQueueEntry(FileRecord queueEntry) throws IOException {
        SyncRequestQueueUploadCommandTO uploadCmd = new SyncRequestQueueUploadCommandTO.Builder()
                .applicationid(queueEntry.getApplicationId())
                .thingid(queueEntry.getThingId())
                .queueName(queueEntry.getQueueName())
                .entryKey(queueEntry.getEntryKey())
                .cmdid(queueEntry.getCmdId())
                .partitionKey(queueEntry.getPartitionKey())
                .type(queueEntry.getType())
                .build();

        SyncRequestCommandTO syncRequestCommand = new SyncRequestCommandTO.Builder()
                .queueUpload(uploadCmd)
                .numDataBytes(queueEntry.getValue().length)
                .build();

        syncRequestCommand.write(store);

        byte[] msgData = queueEntry.getValue();

        connection.write(msgData, 0, msgData.length);

        // Update progress
        progressListener.onUploadedQueueEntry();

        LogUtil.debug(LogTags.of("Sync", "QueueEntryUploadSync"), "Adding " + uploadCmd.toString() + ", dataSize=" + msgData.length,
            LogDestination.CONSOLE_ONLY, SyncRequestWriter.class);
    }

    /**
     * The common commands are written in the same order for every request; then one branch picks
     * the work, checked in this priority: changes with integration enabled, blob entries, payload
     * records, then the sync mode.
     */
    public void performSync() throws ClientException, IOException {
        // Add start sync upload command
        addStartUpload(syncRequest.getSettings());

        // Add device info
        addDeviceInfo();

        // Add client errors
        addClientErrors();

        // Add bundle and business object acks
        addBundleAcks(syncRequest.shouldDownloadBundles(), syncRequest.shouldDownloadBusinessObjects(), applicationIds);

        // Add metadata upload
        addMetadataUpload();

        // Changes present with integration disabled fall through to the entry, payload and mode
        // checks, so those changes are not sent in this request.
        if (syncRequest.hasChanges() && integrationEnabled) {
            addIntegrationCalls();
        }
        else if (syncRequest.hasEntries()) {
            // Add blob upload, download, delete and path download requests
            List<SyncEntry> blobEntries = syncRequest.getEntries();
            if (blobEntries != null && blobEntries.size() > 0) {
                for (SyncEntry blobEntry : blobEntries) {
                    // A request type outside these four cases writes nothing for that entry.
                    switch (blobEntry.getRequestType()) {
                    case UPLOAD:
                        addBlobUpload(blobEntry);
                        break;
                    case DOWNLOAD:
                        addBlobDownload(blobEntry);
                        break;
                    case DELETE:
                        addBlobDelete(blobEntry);
                        break;
                    case DOWNLOAD_PATH:
                        addBlobPathDownload(blobEntry);
                        break;
                    }
                }
            }
        }
        else if (syncRequest.hasPayload()) {
            // Add queue entry uploads for the given ObjectRecords, or for the given applications if there are none
            Integer maxQueueEntries = getMaxQueueEntryUploads(syncRequest.getSettings());
            // getRecords() may be null, in which case addQueueUploads takes its application-id
            // path with this cap.
            addQueueUploads(syncRequest.getPayload().getRecords(), applicationIds, maxQueueEntries);
        }
        else {
            // Add queue entry uploads for the FULL_SYNC, UPLOAD_ONLY and UPLOAD_QUEUE_ENTRIES_ONLY modes
            if (syncRequest.getMode() != null) {
                switch (syncRequest.getMode()) {
                case FULL_SYNC:
                case UPLOAD_ONLY:
                case UPLOAD_QUEUE_ENTRIES_ONLY:
                    SyncSettings syncSettings = syncRequest.getSettings();
                    Integer localMaxQueueEntryUploads = getMaxQueueEntryUploads(syncSettings);
                    // In current-user context null is passed in place of the application ids; in
                    // any other context applicationIds selects the entries.
                    if (syncSettings != null && syncSettings.getClientContext() == ContextScope.CURRENTUSER) {
                        addQueueUploads(null, null, localMaxQueueEntryUploads);
                    }
                    else {
                        addQueueUploads(null, applicationIds, localMaxQueueEntryUploads);
                    }
                    break;
                // Other modes upload no queue entries, and a null mode skips the switch
                // altogether.
                default:
                    break;
                }
            }
        }

        // Add endOfSync cmd
        addEndOfSync();
    }

    /**
     * Set only by addClientErrors and never reset, so after a later run that writes no errors it
     * still holds the error from the earlier run.
     */
    public LogEntry getLastError() {
        return lastError;
    }
}
