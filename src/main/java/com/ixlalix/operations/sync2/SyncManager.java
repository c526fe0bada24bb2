/*
 * Runs one sync request at a time by starting a SyncTask and waiting for its result, while
 * recording per-application status flags and timestamps in the app's SyncStatus. Before the run,
 * markPending marks the request's mode and the narrower modes it covers as unsuccessful with an
 * attempt time. On success, markSynchronizing marks them successful with a success time; on any
 * other outcome inside the run, resetFlags clears success for the broader modes that include the
 * request's mode. The screen is kept on during the run, and cancelSync can cancel the running
 * task.
 */
package com.ixlalix.operations.sync2;

import android.app.Activity;
import android.view.WindowManager;

import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.SessionState;
import com.ixlalix.operations.sync.SyncStatus;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.sync3.SyncMode;
import com.ixlalix.operations.sync3.SyncRequest;
import com.ixlalix.operations.sync3.SyncResult;
import com.ixlalix.operations.sync3.SyncSettings;
import com.ixlalix.operations.sync3.SyncTask;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;
import com.ixlalix.operations.utils.LogTags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SyncManager {
    private final Activity activity;
    /**
     * Both flags are volatile so a thread other than the one blocked in sync sees their current
     * values.
     */
    private volatile boolean syncRunning;
    private volatile boolean cancelled;
    private SyncResult result;
    /**
     * Set only inside sync before syncRunning turns true, and cleared in its finally block.
     */
    private SyncTask currentTask;
    private AppManager syncContext;
    /**
     * Both maps are filled once by initSyncTypes from the constructor and are only read
     * afterwards.
     */
    private Map<SyncMode, SyncMode[]> uploadTypes;
    private Map<SyncMode, SyncMode[]> downloadTypes;

    public SyncManager(AppManager context, Activity activity) {
        syncContext = context;
        syncRunning = false;
        cancelled = false;
        initSyncTypes();
        this.activity = activity;
    }

    /**
     * Posts the change to the UI thread, which Android requires for window changes, so this can be
     * called from whichever thread runs sync.
     */
    private void setScreenKeepOn(boolean keep) {
        if (keep)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        else
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
    }

    private SyncMode[] getUploadTypes(SyncRequest request) {
        // Only a request with no entries, payload or changes gets the mode's types. Any other
        // request, a null mode or an unmapped mode gets an empty array, so no per-mode flags
        // change.
        if (!request.hasEntries() && !request.hasPayload() && !request.hasChanges()) {
            SyncMode mode = request.getMode();
            if (mode != null) {
                SyncMode[] types = uploadTypes.get(mode);
                if (types != null)
                    return types;
            }
        }
        return new SyncMode[0];
    }

    private SyncMode[] getDownloadTypes(SyncRequest request) {
        // Uses the same gate as getUploadTypes but reads the map of broader modes. FULL_SYNC has
        // no entry there, so it yields an empty array.
        if (!request.hasEntries() && !request.hasPayload() && !request.hasChanges()) {
            SyncMode mode = request.getMode();
            if (mode != null) {
                SyncMode[] types = downloadTypes.get(mode);
                if (types != null)
                    return types;
            }
        }
        return new SyncMode[0];
    }

    /**
     * uploadTypes maps a mode to itself and the narrower modes it covers, e.g. UPLOAD_ONLY to
     * UPLOAD_ONLY and UPLOAD_QUEUE_ENTRIES_ONLY. downloadTypes maps a mode to the broader modes
     * that include it, e.g. DOWNLOAD_BUNDLES_ONLY to FULL_SYNC and DOWNLOAD_ONLY.
     */
    private void initSyncTypes() {
        uploadTypes = new HashMap<>();
        uploadTypes.put(SyncMode.FULL_SYNC, new SyncMode[] {
                SyncMode.FULL_SYNC,
                SyncMode.UPLOAD_ONLY,
                SyncMode.DOWNLOAD_ONLY, SyncMode.DOWNLOAD_BUNDLES_ONLY, SyncMode.DOWNLOAD_BUSINESSOBJECTS_ONLY,
                SyncMode.UPLOAD_QUEUE_ENTRIES_ONLY });
        uploadTypes.put(SyncMode.UPLOAD_ONLY, new SyncMode[] { SyncMode.UPLOAD_ONLY, SyncMode.UPLOAD_QUEUE_ENTRIES_ONLY });
        uploadTypes.put(SyncMode.DOWNLOAD_ONLY, new SyncMode[] { SyncMode.DOWNLOAD_ONLY, SyncMode.DOWNLOAD_BUNDLES_ONLY, SyncMode.DOWNLOAD_BUSINESSOBJECTS_ONLY });
        uploadTypes.put(SyncMode.DOWNLOAD_BUNDLES_ONLY, new SyncMode[] { SyncMode.DOWNLOAD_BUNDLES_ONLY });
        uploadTypes.put(SyncMode.DOWNLOAD_BUSINESSOBJECTS_ONLY, new SyncMode[] { SyncMode.DOWNLOAD_BUSINESSOBJECTS_ONLY });
        uploadTypes.put(SyncMode.UPLOAD_QUEUE_ENTRIES_ONLY, new SyncMode[] { SyncMode.UPLOAD_QUEUE_ENTRIES_ONLY });
        downloadTypes = new HashMap<>();
        downloadTypes.put(SyncMode.UPLOAD_ONLY, new SyncMode[] { SyncMode.FULL_SYNC });
        downloadTypes.put(SyncMode.DOWNLOAD_ONLY, new SyncMode[] { SyncMode.FULL_SYNC });
        downloadTypes.put(SyncMode.DOWNLOAD_BUNDLES_ONLY, new SyncMode[] { SyncMode.FULL_SYNC, SyncMode.DOWNLOAD_ONLY });
        downloadTypes.put(SyncMode.DOWNLOAD_BUSINESSOBJECTS_ONLY, new SyncMode[] { SyncMode.FULL_SYNC, SyncMode.DOWNLOAD_ONLY });
        downloadTypes.put(SyncMode.UPLOAD_QUEUE_ENTRIES_ONLY, new SyncMode[] { SyncMode.FULL_SYNC, SyncMode.UPLOAD_ONLY });
    }

    /**
     * Marks the last sync as failed with the attempt time, and does the same for each covered
     * mode. In multi-app mode this applies to every id in applicationIDs; otherwise it applies
     * only to the current app.
     */
    private void markPending(Long timestamp, SyncRequest request, boolean isMultiAppSync,
            Set<Integer> applicationIDs) throws ClientException {
        SyncMode[] types = getUploadTypes(request);
        SyncStatus urlBuilder = syncContext.getSyncStatus();
        Integer currentAppID = syncContext.getCurrentAppId();
        if (isMultiAppSync) {
            for (Integer applicationID : applicationIDs) {
                urlBuilder.setLastSyncSuccessful(applicationID, false);
                urlBuilder.setLastAttemptTimestamp(applicationID, timestamp);
                urlBuilder.setSuccessfulForAll(types, applicationID, false);
                urlBuilder.setAttemptTimestamps(types, applicationID, timestamp);
            }
        } else {
            urlBuilder.setLastSyncSuccessful(currentAppID, false);
            urlBuilder.setLastAttemptTimestamp(currentAppID, timestamp);
            urlBuilder.setSuccessfulForAll(types, currentAppID, false);
            urlBuilder.setAttemptTimestamps(types, currentAppID, timestamp);
        }
    }

    private void markSynchronizing(SyncRequest request, Long timestamp, boolean isMultiAppSync,
            Set<Integer> applicationIDs) throws ClientException {
        SyncMode[] types = getUploadTypes(request);
        SyncStatus urlBuilder = syncContext.getSyncStatus();
        Integer currentAppID = syncContext.getCurrentAppId();
        if (isMultiAppSync) {
            // The initial-sync flag in cloud settings is set only on a multi-app success.
            syncContext.getCloudSettings().setInitialSyncSuccessful(true);
            for (Integer applicationID : applicationIDs) {
                urlBuilder.setLastSyncSuccessful(applicationID, true);
                urlBuilder.setSuccessfulForAll(types, applicationID, true);
                // A null timestamp still updates the success flags but leaves the success times
                // untouched.
                if (timestamp != null) {
                    urlBuilder.setLastSuccessTimestamp(applicationID, timestamp);
                    urlBuilder.setSuccessTimestamps(types, applicationID, timestamp);
                }
            }
        } else {
            urlBuilder.setLastSyncSuccessful(currentAppID, true);
            urlBuilder.setSuccessfulForAll(types, currentAppID, true);
            if (timestamp != null) {
                urlBuilder.setLastSuccessTimestamp(currentAppID, timestamp);
                urlBuilder.setSuccessTimestamps(types, currentAppID, timestamp);
            }
        }
    }

    /**
     * Runs from the finally block of sync whenever the run did not succeed.
     */
    private void resetFlags(SyncRequest request, boolean isMultiAppSync, Set<Integer> applicationIDs)
            throws ClientException {
        // Unlike markPending, this leaves the request's own modes alone, clears success only for
        // the broader modes and writes no timestamps. For example, a plain
        // UPLOAD_QUEUE_ENTRIES_ONLY request clears FULL_SYNC and UPLOAD_ONLY.
        SyncMode[] types = getDownloadTypes(request);
        SyncStatus urlBuilder = syncContext.getSyncStatus();
        Integer currentAppID = syncContext.getCurrentAppId();
        if (isMultiAppSync) {
            for (Integer applicationID : applicationIDs) {
                urlBuilder.setLastSyncSuccessful(applicationID, false);
                urlBuilder.setSuccessfulForAll(types, applicationID, false);
            }
        } else {
            urlBuilder.setLastSyncSuccessful(currentAppID, false);
            urlBuilder.setSuccessfulForAll(types, currentAppID, false);
        }
    }

    /**
     * Does nothing until a task has been created. The cancelled flag is read in sync's catch
     * block to choose the error message.
     */
    public void cancelSync() {
        // Reading the field once keeps the null check and the cancel call on the same task, even
        // if sync's finally block clears the field in between.
        SyncTask task = currentTask;
        if (task != null) {
            cancelled = true;
            task.cancel(true);
        }
    }

    public SyncResult sync(SyncRequest request) throws ClientException {
        // A new run is refused while one is running.
        if (!syncRunning) {
            ServiceApi cloudManager = syncContext.getDataAccess();
            // An open application-data or business-object transaction blocks the sync before any
            // flag is written.
            if (cloudManager.isApplicationDataTransactionActive() || cloudManager.isBusinessObjectTransactionActive()) {
                throw new ClientException(ClientExceptionCode.SyncManagerExecuteSyncError,
                        "Cannot start DataSynchronization since DB has an open transaction.",
                        LogTags.forName("SyncManager"), null);
            } else {
                Long timestamp = System.currentTimeMillis();
                // With no current app (no profile, or the main instance), flags are written for
                // every application id known to the cloud manager and for NO_APP_ID, under which
                // the main instance reads them.
                Integer currentAppId = syncContext.getCurrentAppId();
                boolean isMultiAppSync = currentAppId == null || currentAppId.equals(SessionState.NO_APP_ID);
                // The id set is built in both modes but read by the flag methods only in multi-app
                // mode. Copying the key set lets NO_APP_ID be added without changing the source
                // map.
                Set<Integer> applicationIDs = new HashSet<>(syncContext.getDataAccess().getNames().getAll().keySet());
                applicationIDs.add(SessionState.NO_APP_ID);
                // Flags are marked pending before the network checks, and those checks throw
                // outside the try. A failing check therefore leaves the pending flags in place,
                // and resetFlags does not run.
                markPending(timestamp, request, isMultiAppSync, applicationIDs);
                if (!syncContext.getConnectivityChecker().isNetworkAvailable())
                    throw new ClientException(ClientExceptionCode.SyncManagerNoNetworkConnectionError,
                            "Cannot start sync - no network connection available!",
                            LogTags.forName("SyncManager"), null);
                SyncSettings settings = request.getSettings();
                // Boolean.TRUE.equals treats a null setting as false, so only an explicit true
                // requires a fast network.
                if (settings != null && Boolean.TRUE.equals(settings.getSyncOnFastNetworkOnly())
                        && !syncContext.getConnectivityChecker().isFastNetworkAvailable())
                    throw new ClientException(ClientExceptionCode.SyncManagerFastNetworkConnectionNotAvailableError,
                            "Cannot start sync - sync option isFastNetworkConnection=true is not met",
                            LogTags.forName("SyncManager"), null);
                // Stays false unless the task reports success, so the finally block resets flags
                // after an exception or an unsuccessful result.
                boolean success = false;
                try {
                    setScreenKeepOn(true);
                    // syncRunning is set only after the task exists, so cancel can reach the task
                    // once isSyncRunning returns true.
                    currentTask = new SyncTask(request);
                    syncRunning = true;
                    // Through get(), sync returns only once the task has produced its result. Any
                    // exception thrown here, including after cancelSync, lands in the catch block.
                    result = currentTask.execute().get();
                    SyncResult retVal = new SyncResult(result);
                    result = null;
                    // The timestamp is taken again so the recorded success time is the end of the
                    // run, not its start.
                    timestamp = System.currentTimeMillis();
                    success = retVal.isSuccessful();
                    // An unsuccessful result is still returned, not thrown; only the flags differ.
                    if (success)
                        markSynchronizing(request, timestamp, isMultiAppSync, applicationIDs);
                    return retVal;
                } catch (Exception e) {
                    // Every exception, including a ClientException from markSynchronizing, is
                    // wrapped in a new one, and cancelled picks its message.
                    if (cancelled) {
                        throw new ClientException(ClientExceptionCode.SyncManagerExecuteSyncError,
                                "Sync cancelled by user.",
                                LogTags.forName("SyncManager"), e);
                    } else
                        throw new ClientException(ClientExceptionCode.SyncManagerExecuteSyncError,
                                e.getMessage(),
                                LogTags.forName("SyncManager"), e);
                } finally {
                    // Runs on both return and throw. It clears the running state so a later sync
                    // can start and a later cancelSync finds no task.
                    setScreenKeepOn(false);
                    syncRunning = false;
                    currentTask = null;
                    cancelled = false;
                    // If markSynchronizing threw after success was set, the flags are not reset.
                    if (!success)
                        resetFlags(request, isMultiAppSync, applicationIDs);
                }
            }
        } else
            throw new ClientException(ClientExceptionCode.SyncManagerExecuteSyncError,
                    "Cannot start sync since there is already a running SyncRequest!",
                    LogTags.forName("SyncManager"), null);
    }

    public boolean isSyncRunning() {
        return syncRunning;
    }
}
