/*
 * Dispatches sync calls from the JavaScript side, identified by short method codes, to the
 * session's sync manager, connectivity checker, sync status and cloud settings. It also turns
 * their results into return values or ClientExceptions. getMethodIds publishes the name-to-code
 * table for each API version, and handle switches on those codes. Most operations fill exactly one
 * slot of a SyncRequest: a sync mode, an integration ChangeSet, a list of blob SyncEntry items, or
 * a queue SyncPayload. They run it synchronously through sync() and map a null result or a result
 * with errors to an exception. Full syncs and integration calls also pass the returned blob list
 * to emitBundleUpdates, which stores it in session state and notifies the running bundle.
 */
package com.ixlalix.operations.sync.api;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.ixlalix.operations.api.ProjectApi;
import com.ixlalix.operations.events.EventEmitter;
import com.ixlalix.operations.component2.Blob;
import com.ixlalix.operations.component2.ComponentInfo;
import com.ixlalix.operations.component2.ComponentSpec;
import com.ixlalix.operations.component2.FileOperation;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.LogLevel;
import com.ixlalix.operations.component2.NamedValue;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.api2.ApiBase;
import com.ixlalix.operations.serializer.JsonSerializer2;
import com.ixlalix.operations.bundle.instance.BundleInstance;
import com.ixlalix.operations.sync3.BlobRequestType;
import com.ixlalix.operations.sync3.ChangeSet;
import com.ixlalix.operations.sync3.ObjectRecord;
import com.ixlalix.operations.sync3.SyncEntry;
import com.ixlalix.operations.sync3.SyncMode;
import com.ixlalix.operations.sync3.SyncPayload;
import com.ixlalix.operations.sync3.SyncRequest;
import com.ixlalix.operations.sync3.SyncResult;
import com.ixlalix.operations.sync3.SyncSettings;
import com.ixlalix.operations.utils.BlobKeyUtils;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.FileUtils;
import com.ixlalix.operations.utils.JsonConverter;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;

import okio.ByteString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Relies on the operations and session fields and on getParamOrDefault inherited from ApiBase. The
 * class itself holds no state, so every call works only on the shared session objects.
 */
public class SyncManagerApi extends ApiBase {

    public SyncManagerApi(AppManager appManager) {
        super(appManager);
    }

    /**
     * Serializes each value with Serializer and wraps the bytes as an okio ByteString under the
     * same key, ready for ComponentSpec. A null map returns null rather than an empty map, so
     * absent parameters or headers stay absent in the spec. An empty map yields an empty HashMap.
     */
    private Map<String, ByteString> toHubValues(Map<String, Object> params) {
        if (params != null) {
            Map<String, ByteString> buffers = new HashMap<>();
            for (Map.Entry<String, Object> one : params.entrySet()) {
                buffers.put(one.getKey(), ByteString.of(Serializer.serializeToBuffer(one.getValue())));
            }
            return buffers;
        }
        return null;
    }

    /**
     * Stores the whole list in session state, even when no blob matches the current bundle, and
     * then emits one event per matching blob. A null list changes nothing, so earlier
     * notifications stay stored. With no current bundle instance, the list is stored but no event
     * is emitted.
     */
    private void emitBundleUpdates(List<Blob> blobs) {
        if (blobs != null) {
            this.operations.getSessionState().setBundleUpdateNotifications(blobs);
            BundleInstance bundle = this.operations.getSessionState().getCurrentBundleInstance();
            if (bundle != null) {
                // compare to list of updated blobs
                for (Blob blob : blobs) {
                    // A blob matches only if it reports an update and both its app id and its name
                    // equal those of the running bundle. Several matching blobs in one list
                    // produce several events.
                    if (blob.hasUpdate() &&
                            blob.getAppId() == bundle.getApplicationId() &&
                            blob.getName().equals(bundle.getBundleName())) {
                        // The event payload is a React Native WritableMap with exactly the keys
                        // title, version and versionInfo, taken from the blob's fields.
                        WritableMap params = Arguments.createMap();
                        params.putString("title", blob.title);
                        params.putString("version", blob.version);
                        params.putString("versionInfo", blob.versionInfo);
                        EventEmitter.emitEvent("onBundleUpdateNotification", params);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or empty option string, and callers pass that null into SyncRequest
     * unchanged. Otherwise Gson maps the JSON onto SyncSettings. Any parse failure becomes a
     * ClientException whose message quotes the raw input.
     */
    private SyncSettings parseSyncOptions(String syncOptionsValue) throws ClientException {
        SyncSettings syncSettings = null;
        if (!StringUtil.isEmpty(syncOptionsValue)) {
            try {
                syncSettings = new Gson().fromJson(syncOptionsValue, SyncSettings.class);
                return syncSettings;
            } catch (Exception e) {
                throw new ClientException(ClientExceptionCode.SyncManagerApiParseSyncOptionsError, "Could not parse SyncOptions from value: " + syncOptionsValue, LogTags.of("SyncManagerAPI"), e);
            }
        }
        return syncSettings;
    }

    @Override
    @SneakyThrows
    public Object handle(int appId, short methodName, Map<String, Object> args) {
        // Cases are not in numeric order. Each one ends in return or throw, so nothing falls
        // through except the deliberate 9/10 pair.
        switch (methodName) {
            case 1:
                // method startSync():
                Integer syncTypeValue = (Integer) getParamOrDefault("syncType", args, SyncMode.FULL_SYNC.code);
                // When syncType is absent, the default is FULL_SYNC's code, so a bare startSync()
                // requests a full sync. fromCode converts the integer back to the enum.
                SyncMode syncType = SyncMode.fromCode(syncTypeValue);
                String syncOptionsValue = (String) getParamOrDefault("syncOptions", args, null);
                SyncSettings syncOptions = parseSyncOptions(syncOptionsValue);
                // Only the mode and the options are set. The change set, blob request and queue
                // payload slots stay null, so this request only starts a sync of the chosen mode.
                SyncRequest syncRequest3 = new SyncRequest(syncType, syncOptions, null, null, null);
                SyncResult syncResult2 = this.operations.getSyncManager().sync(syncRequest3);
                if (syncResult2 != null) {
                    // Bundle notifications are emitted before the error check, so they go out even
                    // for a sync that reports errors.
                    emitBundleUpdates(syncResult2.getBlobs());
                }
                if (syncResult2 != null && !syncResult2.hasErrors()) {
                    // On success, API version 1 callers (handle's first argument) receive true, version 2 null.
                    return appId == 1 ? true : null;
                } else if (syncResult2 != null) {
                    // The sync summary becomes the exception message, so the caller sees the sync
                    // manager's own error text.
                    throw new ClientException(ClientExceptionCode.SyncManagerApiStartSyncError, syncResult2.getSummary(), LogTags.of("SyncManagerAPI"), null);
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiStartSyncError, "Unknown error in SyncManager.startSync()!", LogTags.of("SyncManagerAPI"), null);
                }
            case 2:
                // method cancelSync()
                if (this.operations.getSyncManager().isSyncRunning()) {
                    this.operations.getSyncManager().cancelSync();
                } else {
                    throw new ClientException(ClientExceptionCode.CancelSyncError, "Cannot cancel sync, since there currently is no synchronization triggered.", LogTags.of("SyncManagerAPI"), null);
                }
                return null;

            case 4:
                // method isNetworkAvailable()
                return this.operations.getConnectivityChecker().isNetworkAvailable();

            case 3:
                // method callIntegration()
                String integrationInName = (String) getParamOrDefault("integrationInName", args, null);
                // thingId defaults to 0 when absent.
                Integer thingId = (Integer) getParamOrDefault("thingId", args, 0);

                Object payload = getParamOrDefault("payload", args, null);

                Map<String, Object> parameters = (Map<String, Object>) getParamOrDefault("parameters", args, null);
                Map<String, Object> headers = (Map<String, Object>) getParamOrDefault("headers", args, null);
                Boolean syncNewAssignments = (Boolean) getParamOrDefault("syncNewAssignments", args, Boolean.FALSE);
                // The syncNewAssignments flag goes into the ChangeSet, so this integration call
                // can also pull newly assigned data.
                ChangeSet callIntegrationChangeSet = new ChangeSet(syncNewAssignments);

                // The spec targets the current app and uses the fixed request index 1. That is the
                // key read back from objectStatuses below, so the two values must stay equal.
                ComponentSpec callIntegrationDescription = new ComponentSpec(
                        this.operations.getCurrentAppId(),
                        thingId,
                        integrationInName,
                        1,
                        this.toHubValues(parameters),
                        this.toHubValues(headers),
                        Serializer.serialize(payload));
                callIntegrationChangeSet.addItem(callIntegrationDescription);
                // Only the change set slot is filled. No sync mode or options are passed for this
                // single-call variant.
                SyncRequest syncRequest4 = new SyncRequest(null, null, callIntegrationChangeSet, null, null);
                SyncResult syncResult3 = this.operations.getSyncManager().sync(syncRequest4);
                if (syncResult3 != null) {
                    emitBundleUpdates(syncResult3.getBlobs());
                }
                if (syncResult3 != null && !syncResult3.hasErrors()) {
                    NamedValue namedValue = null;
                    Map<Integer, NamedValue> objectStatuses = syncResult3.getObjectStatuses();
                    if (objectStatuses != null) {
                        // Key 1 is the request index given to the ComponentSpec above. A map
                        // without that key leaves namedValue null.
                        namedValue = objectStatuses.get(1);  // expected value at index 1
                    }
                    if (namedValue != null) {
                        // response received => process it
                        Object response = namedValue.getValue();
                        // In the returned NamedValue, the key carries error text and the value
                        // carries the integration response. A non-empty key therefore fails the
                        // call even though the sync itself reported no errors.
                        String responseError = namedValue.getKey();

                        if (!StringUtil.isEmpty(responseError)) {
                            throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsError, responseError, LogTags.of("SyncManagerAPI"), null);
                        }

                        // The response object is returned to the caller as a JSON string.
                        return JsonConverter.toJson(response);
                    } else {
                        // A successful sync with no status for index 1 still counts as a failure,
                        // because the caller expects a response.
                        throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsError, "error in SyncManager.callIntegration(): No incoming integration response received!", LogTags.of("SyncManagerAPI"), null);
                    }
                } else if (syncResult3 != null) {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsError, syncResult3.getSummary(), LogTags.of("SyncManagerAPI"), null);
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsError, "Unknown error in SyncManager.startSync()!", LogTags.of("SyncManagerAPI"), null);
                }

            case 5:
                // method isInitialSyncSuccessful()
                return this.operations.getCloudSettings().getInitialSyncSuccessful();

            case 6:
                // method isLastSyncSuccessful()
                Integer syncTypeValue2 = (Integer) getParamOrDefault("syncType", args, null);
                Integer appId2 = this.operations.getCurrentAppId();
                // With a syncType, the status for that mode and the current app is returned.
                // Without one, the app's overall last-sync flag is returned.
                if(syncTypeValue2 != null) {
                    SyncMode syncType2 = SyncMode.fromCode(syncTypeValue2);
                    return this.operations.getSyncStatus().getSuccessful(syncType2, appId2);
                } else {
                    return this.operations.getSyncStatus().getLastSyncSuccessful(appId2);
                }

            case 7:
                // method getLastSyncSuccessfulTimestamp()
                Integer syncTypeValue3 = (Integer) getParamOrDefault("syncType", args, null);
                Integer appId3 = this.operations.getCurrentAppId();
                Long lastSyncSuccess;
                // Same choice as for isLastSyncSuccessful: a per-mode timestamp when syncType is
                // given, otherwise the app's overall last success timestamp.
                if (syncTypeValue3 != null) {
                    SyncMode syncType3 = SyncMode.fromCode(syncTypeValue3);
                    lastSyncSuccess = this.operations.getSyncStatus().getSuccessTimestamp(syncType3, appId3);
                } else {
                    lastSyncSuccess = this.operations.getSyncStatus().getLastSuccessTimestamp(appId3);
                }

                // convert Long (including null) into Double:
                return lastSyncSuccess != null ? new Double(lastSyncSuccess.doubleValue()) : null;

            case 8:
                // method getLastSyncAttemptTimestamp()
                Integer syncTypeValue4 = (Integer) getParamOrDefault("syncType", args, null);
                Integer appId4 = this.operations.getCurrentAppId();
                Long lastSyncAttempt;
                // Picks the per-mode attempt timestamp when syncType is given, otherwise the app's
                // overall last attempt timestamp.
                if (syncTypeValue4 != null) {
                    SyncMode syncType4 = SyncMode.fromCode(syncTypeValue4);
                    lastSyncAttempt = this.operations.getSyncStatus().getAttemptTimestamp(syncType4, appId4);
                } else {
                    lastSyncAttempt = this.operations.getSyncStatus().getLastAttemptTimestamp(appId4);
                }

                // convert Long (including null) into Double:
                return lastSyncAttempt != null ? new Double(lastSyncAttempt.doubleValue()) : null;

            case 9:
            case 10:
                // methods callIntegrationWithAppname() and callIntegrationsWithAppname()
                String callIntegrationDataJson = (String) getParamOrDefault("integrationCallDatas", args, null);
                List<Map<String, Object>> callIntegrationDatas = (List<Map<String, Object>>) JsonConverter.fromJson(callIntegrationDataJson);
                // syncNewAssignments is unboxed straight into a primitive here, and its value
                // becomes the ChangeSet flag below.
                boolean syncNewAssignments2 = (Boolean) getParamOrDefault("syncNewAssignments", args, false);
                // Indexes start at 1 and rise by one per entry, so every ComponentSpec in the
                // change set gets a distinct index. For two entries, the first gets 1 and the
                // second gets 2.
                int requestIndex = 1;

                String syncOptionsJson = (String) getParamOrDefault("syncOptions", args, null);
                SyncSettings syncOptions2 = parseSyncOptions(syncOptionsJson);

                // A null or empty call list is rejected below, before any sync request is built.
                if (callIntegrationDatas != null && callIntegrationDatas.size() != 0) {
                    ChangeSet changeSet = new ChangeSet(syncNewAssignments2);
                    Map<Integer, String> requestKeys = new HashMap<>();
                    for (Map<String, Object> callIntegrationData : callIntegrationDatas) {
                        String appnameValue = (String) getParamOrDefault("applicationname", callIntegrationData, null);
                        // The app name is resolved per entry, so one change set can carry calls
                        // for several apps.
                        Integer appId5 = this.operations.resolveAppId(appnameValue);
                        Integer thingId2 = (Integer) getParamOrDefault("thingId", callIntegrationData, 0);
                        String integrationInName2 = (String) getParamOrDefault("integrationInName", callIntegrationData, null);

                        Object payload2 = getParamOrDefault("payload", callIntegrationData, null);

                        Map<String, Object> parameters2 = (Map<String, Object>) getParamOrDefault("parameters", callIntegrationData, null);
                        Map<String, Object> headers2 = (Map<String, Object>) getParamOrDefault("headers", callIntegrationData, null);
                        // responseKey falls back to the integration name. Two calls to the same
                        // integration without explicit keys therefore map their indexes to the
                        // same key.
                        String responseKey = (String) getParamOrDefault("responseKey", callIntegrationData, integrationInName2);

                        ComponentSpec componentSpec = new ComponentSpec(appId5, thingId2, integrationInName2, requestIndex, this.toHubValues(parameters2), this.toHubValues(headers2), Serializer.serialize(payload2));
                        changeSet.addItem(componentSpec);
                        // requestKeys records index to responseKey, for example {1:"orders",
                        // 2:"stock"}. Method 10 uses this map to label each result in its JSON.
                        requestKeys.put(requestIndex, responseKey);
                        requestIndex += 1;
                    }

                    // Unlike the single callIntegration, this request passes the caller's sync
                    // options together with the change set.
                    SyncRequest syncRequest5 = new SyncRequest(null, syncOptions2, changeSet, null, null);
                    SyncResult syncResult4 = this.operations.getSyncManager().sync(syncRequest5);
                    if (syncResult4 != null) {
                        emitBundleUpdates(syncResult4.getBlobs());

                        // Failures here are logged rather than thrown. The debug line goes to the
                        // console only, and the error entry goes to the error log. The serialized
                        // result is still returned, so the caller can inspect each call's outcome.
                        if(!syncResult4.isSuccessful()) {
                            LogUtil.debug(LogTags.of("SyncManagerAPI"), "Error in CallIntegration(s)WithAppname: " + syncResult4.getSummary(), LogDestination.CONSOLE_ONLY, SyncManagerApi.class);
                            // always write error in log file
                            AppManager.getInstance().logError((short)ClientExceptionCode.SyncManagerApiCallIntegrationsWithAppnameError.ordinal(), "CallIntegration(s)WithAppname error", null, syncResult4.getSummary(), LogLevel.ERROR, FileOperation.EXECUTE);
                        }
                    }

                    // Code 9 returns the plain serialized result. Code 10 returns results keyed by
                    // the responseKeys collected above. A null sync result is passed to the
                    // serializer as is.
                    if (methodName == 9) {
                        return JsonSerializer2.syncResultToJson(changeSet, syncResult4);
                    } else {
                        return JsonSerializer2.syncResultsByKeyToJson(changeSet, syncResult4, requestKeys);
                    }
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiCallIntegrationsWithAppnameError, "Cannot execute callIntegration(s) with empty integrationCallData!", LogTags.of("SyncManagerAPI"), null);
                }

            case 11:
                // method uploadBlob()
                String blobEntryJson = (String) getParamOrDefault("blobEntry", args, null);
                Map<String, Object> blobEntry = (Map<String, Object>) JsonConverter.fromJson(blobEntryJson);

                String syncOptionsJson2 = (String) getParamOrDefault("syncOptions", args, null);
                SyncSettings syncOptions3 = parseSyncOptions(syncOptionsJson2);

                if (blobEntry != null && !blobEntry.isEmpty()) {
                    // Each blob request draws a fresh command id from the blob store, and that id
                    // is stored in the SyncEntry.
                    Integer cmdId = session.getBlobStore().nextCmdIdBlobRequest();
                    String appnameValue2 = (String) getParamOrDefault("applicationname", blobEntry, null);
                    Integer appId6 = this.operations.resolveAppId(appnameValue2);
                    String containerName = (String) getParamOrDefault("containername", blobEntry, null);
                    String path = (String) getParamOrDefault("path", blobEntry, "");
                    // The path defaults to the empty string and is then normalised with a trailing
                    // separator, the same way as in the other blob operations.
                    path = FileUtils.withTrailingSeparator(path);
                    String name = (String) getParamOrDefault("filename", blobEntry, null);
                    String mimeType = (String) getParamOrDefault("mimeType", blobEntry, null);
                    Map<String, String> values = (Map<String, String>) getParamOrDefault("metaData", blobEntry, null);
                    Integer ttl = (Integer) getParamOrDefault("ttl", blobEntry, null);
                    String base64Data = (String) getParamOrDefault("base64Data", blobEntry, null);
                    String dataPath = (String) getParamOrDefault("dataPath", blobEntry, null);

                    // add to local blob storage is only used from SyncManager.uploadBlobEntry!
                    Boolean addToLocalBlobStorage = (Boolean) getParamOrDefault("addToLocalBlobStorage", args, Boolean.FALSE);
                    // When the flag is set, the bytes are first stored locally: the file is
                    // created, filled with the loaded bytes, and given metadata including the TTL.
                    // This all happens before the upload request is queued. If neither base64Data
                    // nor dataPath yields bytes, the call fails and nothing is uploaded.
                    if (addToLocalBlobStorage) {
                        byte[] bytes = BlobKeyUtils.loadBytes(base64Data, dataPath);
                        if (bytes != null) {
                            ProjectApi blobApi = session.getBlobStore();

                            blobApi.createFile(appId6, containerName, path, name);

                            blobApi.writeBytes(appId6, containerName, path, name, bytes, bytes.length);

                            blobApi.insertOrUpdateBlobMetadata(appId6, containerName, path, name, mimeType, values, ttl, 0L);
                        } else {
                            throw new ClientException(ClientExceptionCode.SyncManagerApiUploadBlobError, "Data cannot be found for " + BlobKeyUtils.blobKeyToString(appId6, containerName, path, name), LogTags.of("SyncManagerAPI"), null);
                        }
                    }

                    List<SyncEntry> blobRequests = new ArrayList<>();

                    // The UPLOAD entry carries the metadata and both data sources, base64Data and
                    // dataPath, whether or not a local copy was written above.
                    SyncEntry blobRequest = new SyncEntry(BlobRequestType.UPLOAD, cmdId, appId6, containerName, path, name);
                    blobRequest.setResult(mimeType, values, ttl, base64Data, dataPath);
                    blobRequests.add(blobRequest);

                    SyncRequest syncRequest6 = new SyncRequest(null, syncOptions3, null, blobRequests, null);
                    SyncResult syncResult5 = this.operations.getSyncManager().sync(syncRequest6);
                    if (syncResult5 != null && !syncResult5.hasErrors()) {
                        return null;
                    } else if (syncResult5 != null) {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiUploadBlobError, syncResult5.getSummary(), LogTags.of("SyncManagerAPI"), null);
                    } else {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiUploadBlobError, "Unknown error in SyncManager.uploadBlobEntry()!", LogTags.of("SyncManagerAPI"), null);
                    }
                }
                // Reached only when blobEntry is null or empty, because every branch inside the if
                // returns or throws.
                throw new ClientException(ClientExceptionCode.SyncManagerApiUploadBlobError, "Cannot upload empty blobstorage entry", LogTags.of("SyncManagerAPI"), null);

            case 13:
                // method downloadBlob()
                Integer cmdId6 = session.getBlobStore().nextCmdIdBlobRequest();
                String appnameValue4 = (String) getParamOrDefault("applicationname", args, null);
                Integer appId10 = this.operations.resolveAppId(appnameValue4);
                String containerName4 = (String) getParamOrDefault("containername", args, null);
                String path4 = (String) getParamOrDefault("path", args, "");
                path4 =
                        com.ixlalix.operations.utils.FileUtils.withTrailingSeparator(path4);
                String filename = (String) getParamOrDefault("filename", args, null);
                // asBase64 only affects how the blob is read back from the local store after the
                // download, not the request that is sent.
                Boolean asBase64 = (Boolean) getParamOrDefault("asBase64", args, Boolean.FALSE);

                String syncOptionsJson5 = (String) getParamOrDefault("syncOptions", args, null);
                SyncSettings syncOptions5 = parseSyncOptions(syncOptionsJson5);

                List<SyncEntry> blobRequests2 = new ArrayList<>();
                SyncEntry downloadBlob = new SyncEntry(BlobRequestType.DOWNLOAD, cmdId6, appId10, containerName4, path4,
                        filename);
                blobRequests2.add(downloadBlob);

                SyncRequest syncRequest7 = new SyncRequest(null, syncOptions5, null, blobRequests2, null);
                SyncResult syncResult7 = this.operations.getSyncManager().sync(syncRequest7);
                // After a sync without errors, the blob is read back from the local blob store
                // rather than from the sync result. A missing local entry is therefore reported as
                // a download failure.
                if (syncResult7 != null && !syncResult7.hasErrors()) {

                    ComponentInfo applicationData = session.getBlobStore().getBlobEntry(appId10, containerName4, path4, filename, asBase64);
                    if (applicationData != null) {
                        // The JSON carries the app's name, looked up from the session names by the
                        // resolved app id.
                        return JsonSerializer2.applicationDataToJson(applicationData, session.getNames().getName(appId10));
                    }
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobError, "Error in SyncManager.downloadBlobEntry(). Could not download " + BlobKeyUtils.blobKeyToString(appId10, containerName4, path4, filename) + " which might not exist (anymore) in the Northwind Platform.", LogTags.of("SyncManagerAPI"), null);

                } else if (syncResult7 != null) {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobError, syncResult7.getSummary(), LogTags.of("SyncManagerAPI"), null);
                }
                throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobError, "Unknown error in SyncManager.downloadBlob()!", LogTags.of("SyncManagerAPI"), null);

            case 12:
                // delete a blob entry
                Integer cmdId5 = session.getBlobStore().nextCmdIdBlobRequest();
                String appnameValue3 = (String) getParamOrDefault("applicationname", args, null);
                Integer appId9 = this.operations.resolveAppId(appnameValue3);
                String containerName3 = (String) getParamOrDefault("containername", args, null);
                String path3 = (String) getParamOrDefault("path", args, "");
                path3 =
                        com.ixlalix.operations.utils.FileUtils.withTrailingSeparator(path3);
                String filename3 = (String) getParamOrDefault("filename", args, null);
                Boolean deleteFromLocalBlobStorage3 =
                        (Boolean) getParamOrDefault("deleteFromLocalBlobStorage", args, Boolean.FALSE);

                try {
                    // Metadata is deleted before the file. A ClientException from either step is
                    // only logged, so the remote DELETE request is still sent. Exceptions of other
                    // types propagate.
                    if (deleteFromLocalBlobStorage3) {
                        ProjectApi projectApi = session.getBlobStore();

                        projectApi.deleteBlobMetadata(appId9, containerName3, path3, filename3);
                        projectApi.deleteFile(appId9, containerName3, path3, filename3);
                    }
                } catch (ClientException e) {
                    // local deletion errors are only logged
                    AppManager.getInstance().logError((short)ClientExceptionCode.SyncManagerApiDeleteBlobError.ordinal(), "DELETE_BLOB error", null, e.getMessage(), LogLevel.ERROR, FileOperation.EXECUTE);
                }

                List<SyncEntry> blobRequests3 = new ArrayList<>();
                SyncEntry deleteBlob = new SyncEntry(BlobRequestType.DELETE, cmdId5, appId9, containerName3, path3, filename3);
                blobRequests3.add(deleteBlob);

                // No sync options are passed for deletes, unlike the other blob operations.
                SyncRequest syncRequest8 = new SyncRequest(null, null, null, blobRequests3, null);
                SyncResult syncResult8 = this.operations.getSyncManager().sync(syncRequest8);
                if (syncResult8 != null && !syncResult8.hasErrors()) {
                    return null;
                } else if (syncResult8 != null) {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDeleteBlobError, syncResult8.getSummary(), LogTags.of("SyncManagerAPI"), null);
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDeleteBlobError, "Unknown error in SyncManager.startSync()!", LogTags.of("SyncManagerAPI"), null);
                }

            case 14:
                // method downloadBlobs()
                Integer cmdId3 = session.getBlobStore().nextCmdIdBlobRequest();
                String appnameValue5 = (String) getParamOrDefault("applicationname", args, null);
                Integer appId7 = this.operations.resolveAppId(appnameValue5);
                String containerName2 = (String) getParamOrDefault("containername", args, null);
                String path2 = (String) getParamOrDefault("path", args, "");
                path2 =
                        com.ixlalix.operations.utils.FileUtils.withTrailingSeparator(path2);

                String syncOptionsJson3 = (String) getParamOrDefault("syncOptions", args, null);
                SyncSettings syncOptions4 = parseSyncOptions(syncOptionsJson3);

                List<SyncEntry> blobRequests4 = new ArrayList<>();
                // DOWNLOAD_PATH with a null filename asks for everything under the path. The call
                // returns null, so the caller does not receive the downloaded content here.
                SyncEntry downloadBlobs = new SyncEntry(BlobRequestType.DOWNLOAD_PATH, cmdId3, appId7, containerName2, path2, null);
                blobRequests4.add(downloadBlobs);

                SyncRequest syncRequest9 = new SyncRequest(null, syncOptions4, null, blobRequests4, null);
                SyncResult syncResult9 = this.operations.getSyncManager().sync(syncRequest9);
                if (syncResult9 != null && !syncResult9.hasErrors()) {
                    return null;
                } else if (syncResult9 != null) {
                    // This variant of ClientException is built without log tags, unlike most other
                    // branches.
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobsError, syncResult9.getSummary());
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiDownloadBlobsError, "Unknown error in SyncManager.downloadBlobs()!");
                }

            case 15:
                // method synchronizeBlobRequests()
                String filterValueJson = (String) getParamOrDefault("filters", args, null);
                // Each filter selects pending blob requests by request type, app, container, path
                // and limit. A missing blobRequestType becomes -1 before fromCode converts it.
                List<Map<String, Object>> filterValue = (List<Map<String, Object>>) JsonConverter.fromJson(filterValueJson);

                String syncOptionsJson4 = (String) getParamOrDefault("syncOptions", args, null);
                SyncSettings syncOptions4a = parseSyncOptions(syncOptionsJson4);

                ProjectApi blobWorker = session.getBlobStore();
                List<SyncEntry> blobRequests5 = new ArrayList<>();
                if (filterValue != null) {
                    for (Map<String, Object> filter : filterValue) {
                        Integer typeValue = (Integer) getParamOrDefault("blobRequestType", filter, -1);
                        BlobRequestType blobRequestType = BlobRequestType.fromCode(typeValue);
                        String appnameValue6 = (String) getParamOrDefault("applicationname", filter, null);
                        Integer appId8 = this.operations.resolveAppId(appnameValue6);
                        String containerName5 = (String) getParamOrDefault("containername", filter, null);
                        // Here the path defaults to null, not to the empty string used by the
                        // other blob operations.
                        String path5 = (String) getParamOrDefault("path", filter, null);
                        path5 = com.ixlalix.operations.utils.FileUtils.withTrailingSeparator(path5);
                        Integer limitNum = (Integer) getParamOrDefault("limit", filter, null);
                        // The matching pending requests are collected from the local blob store
                        // and accumulate across filters into one list.
                        blobRequests5.addAll(blobWorker.getBlobRequests(blobRequestType, appId8, containerName5, path5,
                                limitNum));
                    }
                } else {
                    // restrict to the app ids allowed for the current user:
                    List<SyncEntry> blobRequests5a = blobWorker.getBlobRequestsByApplicationIds(this.operations.filterAllowed(syncOptions4a,
                            this.operations.getDataAccess().getNames().getAll().keySet()));
                    if (blobRequests5a != null && blobRequests5a.size() > 0) {
                        blobRequests5.addAll(blobRequests5a);
                    }
                }

                // With nothing pending, the call returns null without starting a sync.
                if (blobRequests5.size() > 0) {
                    SyncRequest synchronizeBlobRequests =
                            new SyncRequest(null, syncOptions4a, null, blobRequests5, null);
                    SyncResult synchronizeBlobRequestResult = this.operations.getSyncManager().sync(synchronizeBlobRequests);
                    if (synchronizeBlobRequestResult != null && !synchronizeBlobRequestResult.hasErrors()) {
                        return null;
                    } else if (synchronizeBlobRequestResult != null) {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiSynchronizeBlobRequestsError, synchronizeBlobRequestResult.getSummary());
                    } else {
                        throw new ClientException(ClientExceptionCode.SyncManagerApiSynchronizeBlobRequestsError, "Unknown error in SyncManager.synchronizeBlobRequests()!");
                    }
                } else {
                    return null;
                }

            case 16:
                // method uploadQueueEntries()
                String filterValueJson2 = (String) getParamOrDefault("filters", args, null);
                List<Map<String, Object>> filterValue2 =
                        (List<Map<String, Object>>) JsonConverter.fromJson(filterValueJson2);
                Boolean syncUntilEmpty = (Boolean) getParamOrDefault("syncUntilEmpty", args, false);

                String syncOptionsJson6 = (String) getParamOrDefault("syncOptions", args, null);
                SyncSettings syncOptions6 = parseSyncOptions(syncOptionsJson6);

                List<ObjectRecord> queueRequests = new ArrayList<>();
                // A null or empty filter list takes the default branch. Each filter becomes one
                // ObjectRecord that names a queue selection and its limit.
                if (filterValue2 != null && filterValue2.size() > 0) {
                    for (Map<String, Object> filter : filterValue2) {
                        String appnameValue7 = (String) getParamOrDefault("applicationname", filter, null);
                        Integer appId10a = this.operations.resolveAppId(appnameValue7);
                        String queueName6 = (String) getParamOrDefault("queuename", filter, null);
                        Integer thingId8 = (Integer) getParamOrDefault("thingId", filter, null);
                        String partitionKey = (String) getParamOrDefault("partitionKey", filter, null);
                        String entryKey = (String) getParamOrDefault("entryKey", filter, null);
                        String entryType = (String) getParamOrDefault("type", filter, null);
                        Integer numLimit = (Integer) getParamOrDefault("limit", filter, null);
                        // A null limit is accepted, but a limit of exactly 0 is rejected before
                        // any request is built.
                        if(numLimit != null && numLimit == 0) {
                            final String msg = "Cannot execute uploadQueueEntries with a filter that contains a value limit=0. This may lead to undetected issues in applications. Consider to apply a limit value null or > 0 in filters.";
                            throw new ClientException(ClientExceptionCode.SyncManagerApiUploadQueueEntriesError, msg);
                        }

                        queueRequests.add(new ObjectRecord(appId10a, queueName6, thingId8, partitionKey, entryKey, entryType, numLimit));
                    }
                } else {
                    // default maxNumQueueEntryUploads
                    Integer maxQueueEntryUploads = this.operations.getCloudSettings().getDefaultMaxNumQueueEntryUploads();
                    if (maxQueueEntryUploads != null && maxQueueEntryUploads == 0) {
                        final String msg = "Cannot execute uploadQueueEntries without a filter with global property maxNumQueueEntryUploadsPerSync value=0. Consider to use the method with a filter.";
                        throw new ClientException(ClientExceptionCode.SyncManagerApiUploadQueueEntriesError, msg);
                    } else {
                        // Setting the list to null, instead of leaving it empty, tells SyncPayload
                        // that no filter was given.
                        queueRequests = null;
                    }
                }

                // syncUntilEmpty is passed with the queue selection, so the sync manager decides
                // whether to repeat uploads until the queues drain.
                SyncPayload syncPayload = new SyncPayload(queueRequests, syncUntilEmpty);
                SyncRequest syncRequest10 = new SyncRequest(null, syncOptions6, null, null, syncPayload);
                SyncResult syncResult10 = this.operations.getSyncManager().sync(syncRequest10);
                if (syncResult10 != null && !syncResult10.hasErrors()) {
                    return null;
                } else if (syncResult10 != null) {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiUploadQueueEntriesError, syncResult10.getSummary());
                } else {
                    throw new ClientException(ClientExceptionCode.SyncManagerApiUploadQueueEntriesError, "Unknown error in SyncManager.uploadQueueEntries()!");
                }

            // Codes 50 to 54 each store one default in cloud settings and return null. A missing
            // argument stores null.
            case 50:
                Integer maxNumQueueEntryUploadsDefault =
                        (Integer) getParamOrDefault("maxNumQueueEntryUploads", args, null);
                this.operations.getCloudSettings().setDefaultMaxNumQueueEntryUploads(maxNumQueueEntryUploadsDefault);
                return null;

            // Sets the default maximum number of log messages uploaded, stored as given.
            case 54:
                Integer maxNumLogMessageUploadsDefault =
                        (Integer) getParamOrDefault("maxNumLogMessageUploads", args, null);
                this.operations.getCloudSettings().setDefaultMaxNumLogMessageUploads(maxNumLogMessageUploadsDefault);
                return null;

            // Sets the default connect timeout, in seconds according to the setter's name, stored
            // unchecked.
            case 51:
                Integer syncConnectTimeoutDefault =
                        (Integer) getParamOrDefault("syncConnectTimeout", args, null);
                this.operations.getCloudSettings().setDefaultSyncConnectTimeoutSeconds(syncConnectTimeoutDefault);
                return null;

            // Sets the default read timeout, in seconds according to the setter's name, stored
            // unchecked.
            case 52:
                Integer syncReadTimeoutDefault =
                        (Integer) getParamOrDefault("syncReadTimeout", args, null);
                this.operations.getCloudSettings().setDefaultSyncReadTimeoutSeconds(syncReadTimeoutDefault);
                return null;

            // Sets the overall default sync timeout, in seconds according to the setter's name,
            // stored unchecked.
            case 53:
                Integer syncTimeoutDefault =
                        (Integer) getParamOrDefault("syncTimeout", args, null);
                this.operations.getCloudSettings().setDefaultSyncTimeoutSeconds(syncTimeoutDefault);
                return null;

            default:
                // handle does not check the API version, so any code listed above is dispatched,
                // whichever version's table the caller used.
                throw new ClientException(ClientExceptionCode.UnsupportedMethodError, "Unsupported methodId: " + methodName, LogTags.of("SyncManagerAPI"), null);
        }
    }

    /**
     * Builds a fresh map on each call. Version 2 omits callIntegration (code 3) and adds codes 5,
     * 9 to 16 and 50 to 54. Version 1 has code 3 but none of those. Any other version yields an
     * empty map, so no method names resolve for it. For example, "callIntegration" has an id only
     * under version 1.
     */
    @Override
    protected Map<String, Short> getMethodIds(short apiVersion) {
        Map<String, Short> result = new HashMap<>();
        switch (apiVersion) {
            case 2:
                // API version 2:
                result.put("startSync", (short) 1);
                result.put("cancelSync", (short) 2);
                result.put("isNetworkAvailable", (short) 4);
                result.put("isInitialSyncSuccessful", (short) 5);
                result.put("isLastSyncSuccessful", (short) 6);
                result.put("getLastSyncSuccessfulTimestamp",
                        (short) 7);
                result.put("getLastSyncAttemptTimestamp",
                        (short) 8);
                result.put("callIntegrationWithAppname",
                        (short) 9);
                result.put("callIntegrationsWithAppname",
                        (short) 10);
                result.put("uploadBlob", (short) 11);
                result.put("deleteBlob", (short) 12);
                result.put("downloadBlob",
                        (short) 13);
                result.put("downloadBlobs", (short) 14);
                result.put("synchronizeBlobRequests",
                        (short) 15);
                result.put("uploadQueueEntries",
                        (short) 16);
                result.put("setDefaultMaxNumQueueEntryUploads",
                        (short) 50);
                result.put("setDefaultSyncTimeout",
                        (short) 53);
                result.put("setDefaultSyncReadTimeout",
                        (short) 52);
                result.put("setDefaultSyncConnectTimeout",
                        (short) 51);
                result.put("setDefaultMaxNumLogMessageUploads",
                        (short) 54);
                break;
            case 1:
                // API version 1:
                result.put("startSync", (short) 1);
                result.put("cancelSync", (short) 2);
                result.put("callIntegration", (short) 3);
                result.put("isNetworkAvailable", (short) 4);
                result.put("isLastSyncSuccessful", (short) 6);
                result.put("getLastSyncSuccessfulTimestamp",
                        (short) 7);
                result.put("getLastSyncAttemptTimestamp",
                        (short) 8);
                break;
        }
        return result;
    }
}
