package com.ixlalix.operations.sync3;

/**
 * Told of each item a sync run uploads or downloads. SyncStatsCollector counts them.
 */
public interface ProgressListener {
    void onErrorUploaded();
    void onIntegrationCallSent();
    void onBlobUploaded();
    void onQueueUploaded();
    void onResponse();
    void onBlobDownloaded();
    void onBundleAdded();
    void onAdded();
    void onRemoved();
}
