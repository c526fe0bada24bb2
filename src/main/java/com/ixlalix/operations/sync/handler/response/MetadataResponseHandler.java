/*
 * Applies a metadata response to local state: each application id and name pair from the response
 * is written into the name registry taken from the inherited context, and the barcode scanning
 * license customer id and key are stored in the cloud settings. Only the key's presence is logged,
 * never its value. Values that StringUtil.isEmpty reports as empty are skipped, so a response
 * without license data keeps whatever was stored before.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.sync.SyncSettings;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.api.NameRegistry;
import com.ixlalix.operations.sync.thrift.SyncResponseMetadataCommandTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.StringUtil;
import com.microsoft.thrifty.protocol.Protocol;

import java.util.Map;

public class MetadataResponseHandler extends BaseSyncHandler {

    private final SyncSettings barcodeLicenseStore;
    private final NameRegistry applicationStore;

    /**
     * Both targets are resolved once here; each later handleMetadata call writes to these same
     * instances.
     */
    public MetadataResponseHandler(AppManager appManager, SyncConnection connection, Protocol store) {
        super(connection, store, appManager.getDataAccess());

        this.barcodeLicenseStore = appManager.getCloudSettings();
        this.applicationStore = context.getNames();
    }

    /**
     * Expects a non-null response; of its fields, only the applications map is checked for null
     * before use.
     */
    public void handleMetadata(SyncResponseMetadataCommandTO response) throws ClientException {
        if (response.applications != null) {
            LogUtil.debug(LogTags.of("Sync", "ApplicationDataSync"), "Applications: " + response.applications.toString(),
                LogDestination.CONSOLE_ONLY, MetadataResponseHandler.class);
            for (Map.Entry<Integer, String> entry : response.applications.entrySet()) {
                // Every entry goes to setName in map iteration order; the registry is not cleared
                // first, so ids absent from this response keep their earlier names.
                applicationStore.setName(entry.getKey(), entry.getValue());
            }
        }

        LogUtil.debug(LogTags.of("Sync", "ApplicationDataSync"),
            "BarcodeScanningLicenseCustomerId: " + response.barcodeScanningLicenseCustomerId, LogDestination.CONSOLE_ONLY,
            MetadataResponseHandler.class);
        // An empty customer id leaves the stored one unchanged instead of erasing it.
        if (! StringUtil.isEmpty(response.barcodeScanningLicenseCustomerId)) {
            barcodeLicenseStore.setBarcodeCustomerId(response.barcodeScanningLicenseCustomerId);
        }

        // The license key itself is kept out of the log
        LogUtil.debug(LogTags.of("Sync", "ApplicationDataSync"),
            "BarcodeScanningLicenseKey: " + (StringUtil.isEmpty(response.barcodeScanningLicenseKey) ? "<empty>" : "<set>"),
            LogDestination.CONSOLE_ONLY, MetadataResponseHandler.class);
        // Same rule as the customer id: only a non-empty key replaces the stored key.
        if (! StringUtil.isEmpty(response.barcodeScanningLicenseKey)) {
            barcodeLicenseStore.setBarcodeKey(response.barcodeScanningLicenseKey);
        }
    }
}
