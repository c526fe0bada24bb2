/*
 * Reads and writes per-application sync status in a SettingStore, with each value stored under an
 * application id plus a key string. The aggregate values (last attempt, last success flag, last
 * success time) use fixed keys, while per-mode values get their keys from three SyncMode mapping
 * methods. A null or unlisted mode maps to a null key. In that case getters return the Defaults
 * value without reading the store, and setters write nothing. The plural setters apply one value
 * to every mode in an array and ignore a null array; they leave the aggregate keys alone, which
 * have their own setters.
 */
package com.ixlalix.operations.sync;

import com.ixlalix.operations.api.SettingStore;
import com.ixlalix.operations.sync3.SyncMode;
import com.ixlalix.operations.utils.ClientException;

/** Wrapper class for getting and setting sync status information. */
public class SyncStatus {
    private SettingStore store;

    public SyncStatus(SettingStore store) {
        this.store = store;
    }

    /**
     * Maps the six listed modes to their attempt-timestamp keys; any mode without a case falls
     * through to null.
     */
    private String attemptTimestampKey(SyncMode syncType) {
        // Switching on a null enum would throw NullPointerException, so null is answered first.
        if (syncType == null)
            return null;
        switch (syncType) {
            case FULL_SYNC:
                return "lastFullSyncAttemptTimestamp";
            case DOWNLOAD_ONLY:
                return "lastDownloadOnlySyncAttemptTimestamp";
            case DOWNLOAD_BUNDLES_ONLY:
                return "lastDownloadBundlesOnlySyncAttemptTimestamp";
            case DOWNLOAD_BUSINESSOBJECTS_ONLY:
                return "lastDownloadBusinessObjectsOnlySyncAttemptTimestamp";
            case UPLOAD_ONLY:
                return "lastUploadOnlySyncAttemptTimestamp";
            case UPLOAD_QUEUE_ENTRIES_ONLY:
                return "lastUploadQueueEntriesOnlySyncAttemptTimestamp";
        }
        return null;
    }

    /**
     * Mirrors attemptTimestampKey case by case for the success-flag keys, with the same null
     * results.
     */
    private String successKey(SyncMode syncType) {
        if (syncType == null)
            return null;
        switch (syncType) {
            case FULL_SYNC:
                return "lastFullSyncSuccessful";
            case DOWNLOAD_ONLY:
                return "lastDownloadOnlySyncSuccessful";
            case DOWNLOAD_BUNDLES_ONLY:
                return "lastDownloadBundlesOnlySyncSuccessful";
            case DOWNLOAD_BUSINESSOBJECTS_ONLY:
                return "lastDownloadBusinessObjectsOnlySyncSuccessful";
            case UPLOAD_ONLY:
                return "lastUploadOnlySyncSuccessful";
            case UPLOAD_QUEUE_ENTRIES_ONLY:
                return "lastUploadQueueEntriesOnlySyncSuccessful";
        }
        return null;
    }

    /**
     * The third parallel mapping, for success-timestamp keys.
     */
    private String successTimestampKey(SyncMode syncType) {
        if (syncType == null)
            return null;
        switch (syncType) {
            case FULL_SYNC:
                return "lastFullSyncSuccessfulTimestamp";
            case DOWNLOAD_ONLY:
                return "lastDownloadOnlySyncSuccessfulTimestamp";
            case DOWNLOAD_BUNDLES_ONLY:
                return "lastDownloadBundlesOnlySyncSuccessfulTimestamp";
            case DOWNLOAD_BUSINESSOBJECTS_ONLY:
                return "lastDownloadBusinessObjectsOnlySyncSuccessfulTimestamp";
            case UPLOAD_ONLY:
                return "lastUploadOnlySyncSuccessfulTimestamp";
            case UPLOAD_QUEUE_ENTRIES_ONLY:
                return "lastUploadQueueEntriesOnlySyncSuccessfulTimestamp";
        }
        return null;
    }

    // ----------
    // GETTER
    // ----------

    public Long getLastAttemptTimestamp(Integer applicationId) throws ClientException {
        // This key is independent of any mode, and within this class only setLastAttemptTimestamp
        // writes it.
        return store.getLong(applicationId, "lastSyncAttemptTimestamp", Defaults.defaultAttemptTimestamp);
    }

    public Long getAttemptTimestamp(SyncMode syncType, Integer applicationId) throws ClientException {
        // Example: FULL_SYNC for application 3 reads lastFullSyncAttemptTimestamp of application
        // 3, or null when unset.
        String key = attemptTimestampKey(syncType);
        if (key != null)
            return store.getLong(applicationId, key, Defaults.defaultAttemptTimestamp);
        // Reached for a null or unmapped mode; the store is not consulted.
        return Defaults.defaultAttemptTimestamp;
    }

    /* Returns whether the last sync was successful. */
    public Boolean getLastSyncSuccessful(Integer applicationId) throws ClientException {
        return store.getBoolean(applicationId, "lastSyncSuccessful", Defaults.defaultSuccessful);
    }

    /* Returns whether the last sync of the given sync type was successful. */
    public Boolean getSuccessful(SyncMode syncType, Integer applicationId) throws ClientException {
        String key = successKey(syncType);
        if (key != null)
            return store.getBoolean(applicationId, key, Defaults.defaultSuccessful);
        // An unmapped mode reads as not successful (false).
        return Defaults.defaultSuccessful;
    }

    public Long getLastSuccessTimestamp(Integer applicationId) throws ClientException {
        return store.getLong(applicationId, "lastSyncSuccessfulTimestamp", Defaults.defaultSuccessTimestamp);
    }

    public Long getSuccessTimestamp(SyncMode syncType, Integer applicationId) throws ClientException {
        String key = successTimestampKey(syncType);
        if (key != null)
            return store.getLong(applicationId, key, Defaults.defaultSuccessTimestamp);
        return Defaults.defaultSuccessTimestamp;
    }

    // ----------
    // SETTER
    // ----------

    public void setLastAttemptTimestamp(Integer applicationId, Long timestamp) throws ClientException {
        store.setLong(applicationId, "lastSyncAttemptTimestamp", timestamp);
    }

    /**
     * A null array is ignored, and null entries inside it are skipped by the null-key check in
     * setAttemptTimestampFor.
     */
    public void setAttemptTimestamps(SyncMode[] syncTypes, Integer applicationId, Long timestamp) throws ClientException {
        if (syncTypes == null)
            return;
        for (SyncMode syncType : syncTypes)
            setAttemptTimestampFor(syncType, applicationId, timestamp);
    }

    /**
     * Keys come from the same mapping the getter uses, so a value written for a mode is read back
     * by getAttemptTimestamp.
     */
    private void setAttemptTimestampFor(SyncMode syncType, Integer applicationId, Long timestamp) throws ClientException {
        String key = attemptTimestampKey(syncType);
        if (key != null)
            store.setLong(applicationId, key, timestamp);
    }

    /* Sets whether the last sync was successful. */
    public void setLastSyncSuccessful(Integer applicationId, Boolean bool) throws ClientException {
        store.setBoolean(applicationId, "lastSyncSuccessful", bool);
    }

    /* Sets whether the last sync of each given sync type was successful. */
    public void setSuccessfulForAll(SyncMode[] syncTypes, Integer applicationId, Boolean bool) throws ClientException {
        if (syncTypes == null)
            return;
        // Every mode in the array receives the same flag, e.g. {FULL_SYNC, UPLOAD_ONLY} with true
        // sets lastFullSyncSuccessful and lastUploadOnlySyncSuccessful to true.
        for (SyncMode syncType : syncTypes)
            setSuccessfulFor(syncType, applicationId, bool);
    }

    /* Sets whether the last sync of the given sync type was successful. */
    private void setSuccessfulFor(SyncMode syncType, Integer applicationId, Boolean bool) throws ClientException {
        String key = successKey(syncType);
        if (key != null)
            store.setBoolean(applicationId, key, bool);
    }

    public void setLastSuccessTimestamp(Integer applicationId, Long timestamp) throws ClientException {
        store.setLong(applicationId, "lastSyncSuccessfulTimestamp", timestamp);
    }

    /* Sets the success timestamp of each given sync type.
     */
    public void setSuccessTimestamps(SyncMode[] syncTypes, Integer applicationId, Long timestamp) throws ClientException {
        // Writes the same timestamp for each mode; lastSyncSuccessfulTimestamp needs a separate
        // setLastSuccessTimestamp call.
        if (syncTypes == null)
            return;
        for (SyncMode syncType : syncTypes)
            setSuccessTimestampFor(syncType, applicationId, timestamp);
    }

    private void setSuccessTimestampFor(SyncMode syncType, Integer applicationId, Long timestamp) throws ClientException {
        String key = successTimestampKey(syncType);
        if (key != null)
            store.setLong(applicationId, key, timestamp);
    }

    /**
     * With nothing stored, a sync reads as unsuccessful and both timestamps read as null.
     */
    interface Defaults {
        Boolean defaultSuccessful = false;
        Long defaultAttemptTimestamp = null;
        Long defaultSuccessTimestamp = null;
    }
}
