/*
 * Counts sync progress events as a ProgressListener, with one int counter per event kind, and
 * pushes a snapshot of all counters to the current bundle instance. Counters only grow for the
 * life of the object, so each reportStats call sends running totals, not deltas. The snapshot goes
 * out as the attribute onSyncStatsUpdate: a map from num-prefixed keys to Integer counts.
 */
package com.ixlalix.operations.sync3;

import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.utils.ClientException;

import java.util.HashMap;
import java.util.Map;

public class SyncStatsCollector implements ProgressListener {

    private int uploadedMessages = 0;
    private int uploadedQueueEntries = 0;
    private int uploadedIntegrationCalls = 0;
    private int downloadedBundles = 0;
    private int downloadedBusinessObjects = 0;
    private int deletedBusinessObjects = 0;
    private int downloadedIntegrationCallResponses = 0;
    private int uploadedBlobEntries = 0;
    private int downloadedBlobEntries = 0;

    @Override
    public void onDownloadedIntegrationCallResponse() {
        downloadedIntegrationCallResponses++;
    }

    @Override
    public void onUploadedMessage() {
        uploadedMessages++;
    }

    @Override
    public void onUploadedQueueEntry() {
        uploadedQueueEntries++;
    }

    @Override
    public void onUploadedIntegrationCall() {
        uploadedIntegrationCalls++;
    }

    @Override
    public void onDownloadedBlobEntry() {
        downloadedBlobEntries++;
    }

    @Override
    public void onUploadedBlobEntry() {
        uploadedBlobEntries++;
    }

    @Override
    public void onDeletedBusinessObject() {
        deletedBusinessObjects++;
    }

    @Override
    public void onDownloadedBundle() {
        downloadedBundles++;
    }

    @Override
    public void onDownloadedBusinessObject() {
        downloadedBusinessObjects++;
    }

    /**
     * Does nothing when no bundle instance is current. A ClientException from setAttribute is
     * printed, not thrown to the caller.
     */
    public void reportStats() {
        // report statistics to the current instance
        ComponentInstance currentInstance = AppManager.getInstance().getSessionState().getCurrentBundleInstance();
        if (currentInstance != null) {
            // Each call builds a fresh map of boxed values, so a receiver holding an earlier
            // snapshot does not see later counts.
            Map<String, Object> stats = new HashMap<>();
            stats.put("numUploadedMessages", uploadedMessages);
            stats.put("numUploadedQueueEntries", uploadedQueueEntries);
            stats.put("numUploadedIntegrationCalls", uploadedIntegrationCalls);
            stats.put("numDownloadedBundles", downloadedBundles);
            stats.put("numDownloadedIntegrationCallResponses", downloadedIntegrationCallResponses);
            stats.put("numDownloadedBusinessObjects", downloadedBusinessObjects);
            stats.put("numDeletedBusinessObjects", deletedBusinessObjects);
            stats.put("numUploadedBlobEntries", uploadedBlobEntries);
            stats.put("numDownloadedBlobEntries", downloadedBlobEntries);
            try {
                currentInstance.setAttribute("onSyncStatsUpdate", stats);
            } catch (ClientException e) {
                e.printStackTrace();
            }
        }
    }
}
