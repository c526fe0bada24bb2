package com.ixlalix.operations.sync3;

/**
 * Told of each item a sync run uploads or downloads. SyncStatsCollector counts them.
 */
public interface ProgressListener {
    void onUploadedMessage();
    void onUploadedIntegrationCall();
    void onUploadedBlobEntry();
    void onUploadedQueueEntry();
    void onDownloadedIntegrationCallResponse();
    void onDownloadedBlobEntry();
    void onDownloadedBundle();
    void onDownloadedBusinessObject();
    void onDeletedBusinessObject();
}
