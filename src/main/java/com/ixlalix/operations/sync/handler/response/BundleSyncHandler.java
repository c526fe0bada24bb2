/*
 * Routes one bundle command from the sync response. File commands go to BundleFileSyncHandler, and
 * head commands go to BundleCommandHandler with a progress event for ADD; afterwards the bundle
 * sync timestamp for the application is checked and stored. Both helpers share this handler's
 * connection, protocol and service API.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.ChangeListener;
import com.ixlalix.operations.api.EntityApi;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.sync3.ProgressListener;
import com.ixlalix.operations.sync3.SyncCallback;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTypeTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;
import java.util.Map;

public class BundleSyncHandler extends BaseSyncHandler {

    private final EntityApi entityApi;
    private final BundleFileSyncHandler fileHandler;
    private final BundleCommandHandler commandHandler;
    private final ProgressListener progress;

    public BundleSyncHandler(SyncConnection connection, Protocol store, ServiceApi context, ChangeListener changeListener, SyncCallback syncListener, ProgressListener progress) {
        super(connection, store, context);

        this.commandHandler = new BundleCommandHandler(connection, store, context, changeListener, syncListener);
        this.fileHandler = new BundleFileSyncHandler(connection, store, context);
        this.entityApi = context.getBundleStore();
        this.progress = progress;
    }

    /**
     * Keeps a stored timestamp from moving backwards. A received timestamp older than the one
     * stored for the app is only reported as a warning to monitoring and is not saved, while an
     * equal, newer or first timestamp is saved. With 500 stored, 400 gives a warning and 500 is
     * saved again.
     */
    private void checkBundleTimestamp(Integer appId, Long timestamp) throws ClientException {
        Map<Integer, Long> timestamps = this.entityApi.getBundleSyncTimestamps();
        Long stored = timestamps.get(appId);
        if(stored != null && timestamp < stored) {
            String errorMessage = "Invalid BundleSyncTimestamp received. Received BundleSyncTimestamp[applicationId=" + appId + ", timestamp=" + timestamp + "] is older than an already synced and persisted BundleSyncTimestamp (existing timestamps:  "+timestamps.toString()+").";
            LogUtil.warning(LogTags.tags("Sync", "ApplicationDataSync"), errorMessage, null, LogDestination.MONITORING, BundleSyncHandler.class);
        }else {
            this.entityApi.saveBundleSyncTimestamp(appId, timestamp);
        }
    }

    public void handleBundle(SyncResponseCommandTO command, SyncResponseBundleCommandTO cmd) throws ClientException, IOException {

        LogUtil.debug(LogTags.tags("Sync", "ApplicationDataSync"), "Received " + cmd.toString(),
                LogDestination.CONSOLE_ONLY, BundleSyncHandler.class);

        // A file command takes precedence; a command with neither part still reaches the timestamp
        // check.
        if (cmd.bundleFileCommand != null) {
            fileHandler.handleBundleFile(command.application, command.numDataBytes, cmd);
        } else if (cmd.bundleHeadCommand != null) {
            commandHandler.handleBundleCommand(command.application, cmd);
            // Only ADD head commands count as a downloaded bundle; file commands raise no progress
            // event here.
            if (cmd.type == SyncResponseCommandTypeTO.ADD) {
                progress.onDownloadedBundle();
            }
        }

        // Runs after either branch, so the timestamp is recorded only once the command itself has
        // been applied without an exception.
        checkBundleTimestamp(command.application, cmd.bundleSyncTimestamp);
    }
}
