/*
 * Caches general sync settings read from a PreferenceStore and writes changes back to it. The
 * constructor runs load(), which fills every field from its store key or, when the key is absent,
 * from DefaultValues. Calling load() again overwrites the cache with the store's current values.
 * Each setter writes to the store first and only then updates the field, so a ClientException from
 * the store leaves the cached value unchanged. The three timeout setters and the log-upload setter
 * cache the DefaultValues entry when given null; every other setter caches null as given.
 */
package com.ixlalix.operations.sync;

import com.ixlalix.operations.api.PreferenceStore;
import com.ixlalix.operations.utils.ClientException;

/** Accessor class for the most general sync settings. */
public class SyncSettings {
    private String barcodeCustomerId;
    private String barcodeKey;
    private String cloudName;
    private String[] cloudHosts;
    private String deviceId;
    private String deviceInfo;
    private String firebaseToken;
    private Integer defaultMaxNumLogMessageUploads;
    private Integer defaultMaxNumQueueEntryUploads;
    private Integer defaultSyncTimeoutSeconds;
    private Integer defaultSyncConnectTimeoutSeconds;
    private Integer defaultSyncReadTimeoutSeconds;
    private Integer maxNumVersionsPerBackup;
    private String username;
    private Long barcodeMinTimestamp;
    private Long barcodeMaxTimestamp;
    private Boolean initialSyncSuccessful;
    /**
     * Every getter reads the cached fields, not this store; only load() and the setters touch it.
     */
    private final PreferenceStore store;

    /**
     * Loading here means getters return stored or default values right after construction; a load
     * failure propagates and no instance is made.
     */
    public SyncSettings(PreferenceStore store) throws ClientException {
        this.store = store;
        load();
    }

    /**
     * Unlike the timeout setters, this caches null as given, and
     * defaultMaxNumQueueEntryUploadsValue is null anyway.
     */
    public void setDefaultMaxNumQueueEntryUploads(Integer defaultMaxNumQueueEntryUploads) throws ClientException {
        store.putInt("defaultMaxNumQueueEntryUploads", defaultMaxNumQueueEntryUploads);
        this.defaultMaxNumQueueEntryUploads = defaultMaxNumQueueEntryUploads;
    }

    public void setDefaultSyncConnectTimeoutSeconds(Integer defaultSyncConnectTimeoutSeconds) throws ClientException {
        store.putInt("defaultSyncConnectTimeoutSeconds", defaultSyncConnectTimeoutSeconds);
        // Example: passing null caches DefaultValues.defaultSyncConnectTimeoutSeconds, which is
        // 10, so the getter returns 10 while null is what went to the store.
        this.defaultSyncConnectTimeoutSeconds = (defaultSyncConnectTimeoutSeconds != null ? defaultSyncConnectTimeoutSeconds : DefaultValues.defaultSyncConnectTimeoutSeconds);
    }

    public void setDefaultSyncReadTimeoutSeconds(Integer defaultSyncReadTimeoutSeconds) throws ClientException {
        store.putInt("defaultSyncReadTimeoutSeconds", defaultSyncReadTimeoutSeconds);
        // Null caches the 60-second default.
        this.defaultSyncReadTimeoutSeconds = (defaultSyncReadTimeoutSeconds != null ? defaultSyncReadTimeoutSeconds : DefaultValues.defaultSyncReadTimeoutSeconds);
    }

    public void setDefaultSyncTimeoutSeconds(Integer defaultSyncTimeoutSeconds) throws ClientException {
        store.putInt("defaultSyncTimeoutSeconds", defaultSyncTimeoutSeconds);
        // Null caches the 90-second default.
        this.defaultSyncTimeoutSeconds = (defaultSyncTimeoutSeconds != null ? defaultSyncTimeoutSeconds : DefaultValues.defaultSyncTimeoutSeconds);
    }

    public void setDeviceId(String deviceId) throws ClientException {
        store.putString("deviceId", deviceId);
        this.deviceId = deviceId;
    }

    public void setDeviceInfo(String deviceInfo) throws ClientException {
        store.putString("deviceInfo", deviceInfo);
        this.deviceInfo = deviceInfo;
    }

    public void setFirebaseToken(String firebaseToken) throws ClientException {
        store.putString("firebaseToken", firebaseToken);
        this.firebaseToken = firebaseToken;
    }

    public void setInitialSyncSuccessful(Boolean initialSyncSuccessful) throws ClientException {
        store.putBoolean("initialSyncSuccessful", initialSyncSuccessful);
        this.initialSyncSuccessful = initialSyncSuccessful;
    }

    public void setMaxNumVersionsPerBackup(Integer maxNumVersionsPerBackup) throws ClientException {
        // No null substitution here: null is cached as given, whereas load() uses 10 only when the
        // key is absent.
        store.putInt("maxNumVersionsPerBackup", maxNumVersionsPerBackup);
        this.maxNumVersionsPerBackup = maxNumVersionsPerBackup;
    }

    public String getBarcodeCustomerId() {
        return barcodeCustomerId;
    }

    public String getBarcodeKey() {
        return barcodeKey;
    }

    public Long getBarcodeMaxTimestamp() {
        return barcodeMaxTimestamp;
    }

    public Long getBarcodeMinTimestamp() {
        return barcodeMinTimestamp;
    }

    public String[] getCloudHosts() {
        return cloudHosts;
    }

    public String getCloudName() {
        return cloudName;
    }

    public String getUsername() {
        return username;
    }

    public Integer getDefaultMaxNumLogMessageUploads() {
        return defaultMaxNumLogMessageUploads;
    }

    public Integer getDefaultMaxNumQueueEntryUploads() {
        return defaultMaxNumQueueEntryUploads;
    }

    public Integer getDefaultSyncConnectTimeoutSeconds() {
        return defaultSyncConnectTimeoutSeconds;
    }

    public Integer getDefaultSyncReadTimeoutSeconds() {
        return defaultSyncReadTimeoutSeconds;
    }

    public Integer getDefaultSyncTimeoutSeconds() {
        return defaultSyncTimeoutSeconds;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public Integer getMaxNumVersionsPerBackup() {
        return maxNumVersionsPerBackup;
    }

    public Boolean getInitialSyncSuccessful() {
        return initialSyncSuccessful;
    }

    /**
     * Store keys differ from field names for the username (currentUsername) and the barcode values
     * (barcodeScanningLicense... and barcodeScanningUsage...). Changing a key string stops
     * existing stored values from being read.
     */
    public void load() throws ClientException {
        username = store.getString("currentUsername", DefaultValues.defaultUsername);
        barcodeCustomerId = store.getString("barcodeScanningLicenseCustomerId", DefaultValues.defaultBarcodeCustomerId);
        barcodeKey = store.getString("barcodeScanningLicenseKey", DefaultValues.defaultBarcodeKey);
        // With no stored values, the min timestamp starts at Long.MAX_VALUE and the max at 0.
        barcodeMinTimestamp = store.getLong("barcodeScanningUsageMinTimestamp", DefaultValues.defaultBarcodeMinTimestamp);
        barcodeMaxTimestamp = store.getLong("barcodeScanningUsageMaxTimestamp", DefaultValues.defaultBarcodeMaxTimestamp);
        cloudName = store.getString("cloudName", DefaultValues.defaultCloudName);
        cloudHosts = store.getStringArray("cloudHosts", DefaultValues.defaultCloudHosts);
        deviceId = store.getString("deviceId", DefaultValues.defaultDeviceId);
        deviceInfo = store.getString("deviceInfo", DefaultValues.defaultDeviceInfo);
        firebaseToken = store.getString("firebaseToken", DefaultValues.defaultFirebaseToken);

        defaultMaxNumLogMessageUploads = store.getInt("defaultMaxNumLogMessageUploads", DefaultValues.defaultMaxNumLogMessageUploads);
        maxNumVersionsPerBackup = store.getInt("maxNumVersionsPerBackup", DefaultValues.defaultMaxNumVersionsPerBackup);
        // The queue-entry default is null, so with no stored value the getter returns null.
        defaultMaxNumQueueEntryUploads = store.getInt("defaultMaxNumQueueEntryUploads", DefaultValues.defaultMaxNumQueueEntryUploadsValue);
        initialSyncSuccessful = store.getBoolean("initialSyncSuccessful", DefaultValues.defaultInitialSyncSuccessful);
        defaultSyncTimeoutSeconds = store.getInt("defaultSyncTimeoutSeconds", DefaultValues.defaultSyncTimeoutSeconds);
        defaultSyncConnectTimeoutSeconds = store.getInt("defaultSyncConnectTimeoutSeconds", DefaultValues.defaultSyncConnectTimeoutSeconds);
        defaultSyncReadTimeoutSeconds = store.getInt("defaultSyncReadTimeoutSeconds", DefaultValues.defaultSyncReadTimeoutSeconds);
    }

    /**
     * Writes under barcodeScanningLicenseCustomerId, the key load() reads this field from.
     */
    public void setBarcodeCustomerId(String barcodeCustomerId) throws ClientException {
        store.putString("barcodeScanningLicenseCustomerId", barcodeCustomerId);
        this.barcodeCustomerId = barcodeCustomerId;
    }

    // ----------
    // SETTER
    // ----------

    public void setBarcodeKey(String barcodeKey) throws ClientException {
        store.putString("barcodeScanningLicenseKey", barcodeKey);
        this.barcodeKey = barcodeKey;
    }

    public void setBarcodeMaxTimestamp(Long barcodeMaxTimestamp) throws ClientException {
        // The max and min timestamps are set independently, and nothing here keeps the min no
        // greater than the max.
        store.putLong("barcodeScanningUsageMaxTimestamp", barcodeMaxTimestamp);
        this.barcodeMaxTimestamp = barcodeMaxTimestamp;
    }

    public void setBarcodeMinTimestamp(Long barcodeMinTimestamp) throws ClientException {
        store.putLong("barcodeScanningUsageMinTimestamp", barcodeMinTimestamp);
        this.barcodeMinTimestamp = barcodeMinTimestamp;
    }

    public void setCloudHosts(String[] cloudHostsAsStringArray) throws ClientException {
        store.putStringArray("cloudHosts", cloudHostsAsStringArray);
        // The cache keeps the caller's array itself, so later edits to that array show through
        // getCloudHosts until the next load().
        this.cloudHosts = cloudHostsAsStringArray;
    }

    public void setCloudName(String cloudName) throws ClientException {
        store.putString("cloudName", cloudName);
        this.cloudName = cloudName;
    }

    public void setUsername(String username) throws ClientException {
        store.putString("currentUsername", username);
        this.username = username;
    }

    public void setDefaultMaxNumLogMessageUploads(Integer defaultMaxNumLogMessageUploads) throws ClientException {
        store.putInt("defaultMaxNumLogMessageUploads", defaultMaxNumLogMessageUploads);
        // Null caches the 1000-message default.
        this.defaultMaxNumLogMessageUploads = (defaultMaxNumLogMessageUploads != null ? defaultMaxNumLogMessageUploads : DefaultValues.defaultMaxNumLogMessageUploads);
    }

    /**
     * Interface fields are implicitly public static final, so these act as shared constants; null
     * entries make a missing key read as null.
     */
    interface DefaultValues {
        String defaultUsername = null;
        String defaultBarcodeCustomerId = null;
        String defaultBarcodeKey = null;
        String defaultCloudName = null;
        String[] defaultCloudHosts = null;
        String defaultDeviceId = null;
        String defaultDeviceInfo = null;
        String defaultFirebaseToken = null;
        /**
         * Starting the min at Long.MAX_VALUE and the max at 0 makes any positive timestamp smaller
         * than the min and larger than the max.
         */
        Long defaultBarcodeMinTimestamp = Long.MAX_VALUE;
        Long defaultBarcodeMaxTimestamp = 0L;
        Boolean defaultInitialSyncSuccessful = false;
        Integer defaultMaxNumVersionsPerBackup = 10;
        Integer defaultMaxNumQueueEntryUploadsValue = null;
        Integer defaultSyncTimeoutSeconds = 90;
        /**
         * This takes defaultMaxNumVersionsPerBackup's value, so it is 10, and changing the backup
         * default also changes this timeout.
         */
        Integer defaultSyncConnectTimeoutSeconds = defaultMaxNumVersionsPerBackup;
        Integer defaultSyncReadTimeoutSeconds = 60;
        Integer defaultMaxNumLogMessageUploads = 1000;
    }
}
