/*
 * Applies one bundle command from a sync response. For ADD, it maps the bundle head command
 * through SyncMapper and registers the bundle-level listeners with the ChangeListener. It then
 * clears the stored bundle and its modules, saves the new metadata and each module through
 * addModule, and may commit the update through the context and send a Blob to the SyncCallback.
 * For DELETE, it removes the bundle and its modules with both boolean flag values, clears file
 * metadata and directories through layerApi, and informs the ChangeListener. ADD only ever passes
 * true as the leading boolean to the store calls.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.ApplicationDataStore;
import com.ixlalix.operations.api.ChangeListener;
import com.ixlalix.operations.api.EntityApi;
import com.ixlalix.operations.api.LayerApi;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.Blob;
import com.ixlalix.operations.component2.BundleDescriptor;
import com.ixlalix.operations.component2.BundleType;
import com.ixlalix.operations.component2.ChangeListenerInfo;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.ModuleCategory;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.SyncMapper;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.sync3.SyncCallback;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.MobileModuleTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleCommandTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.StringUtil;
import com.microsoft.thrifty.protocol.Protocol;

import java.util.List;
import java.util.Map;

/**
 * Applies bundle ADD and DELETE commands from a sync response to the entity store, the moduleStore and
 * the layers, and reports listener changes to the optional ChangeListener.
 */
public class BundleCommandHandler extends BaseSyncHandler {

    /**
     * Bundle entity store from context.getBundleStore(). ADD reads it for the previous version
     * before overwriting the bundle.
     */
    private EntityApi bundleStore;
    private ApplicationDataStore moduleStore;
    /**
     * Taken from context.getBundleFileStore(). Only DELETE uses it, to remove file metadata and
     * directories.
     */
    private LayerApi layerApi;

    /**
     * May be null. Every use is guarded, so without it bundles still sync but no listeners are
     * registered and no deletion is reported.
     */
    private ChangeListener changeListener;
    /**
     * Receives a Blob when an ADD changes the version of an existing bundle. It is used without a
     * null check on that path.
     */
    private SyncCallback callback;

    /**
     * Fetches the three stores from context once, and the handler keeps those references for its
     * lifetime.
     */
    public BundleCommandHandler(SyncConnection connection, Protocol store, ServiceApi context, ChangeListener changeListener, SyncCallback callback) {
        super(connection, store, context);
        this.bundleStore = context.getBundleStore();
        this.moduleStore = context.getModuleStore();
        this.layerApi = context.getBundleFileStore();
        this.changeListener = changeListener;
        this.callback = callback;
    }

    // --------------------------------------------------------------------------------------------
    // public methods
    // --------------------------------------------------------------------------------------------

    public void addModule(Integer app, String bundlename, String modulename, MobileModuleTO module) throws ClientException {
        // Stores one module of a bundle in the moduleStore. Module target listeners are keyed by
        // Component.buildKey(bundlename, modulename), while the bundle's own listeners use the
        // bundle name alone.
        ModuleCategory moduleType = ModuleCategory.fromCode(module.moduleType.value);
        Map<String, ValueEntry> properties = SyncMapper.toValueEntries(module.configurations);
        Map<String, NamedComponents> targetListeners = SyncMapper.toTargetListeners(Component.buildKey(bundlename, modulename), module.targetListeners);
        Map<String, TargetTrigger> triggerTargetDefs = SyncMapper.toTargetTriggers(module.targetTriggers);
        ComponentGroup flowDef = SyncMapper.toBundleFlow(module.flowDefinition);
        // These module listeners go only to moduleStore.saveModule. Unlike the bundle-level listeners,
        // they are not passed to changeListener.
        List<ChangeListenerInfo> listeners = SyncMapper.toListeners(app, bundlename, modulename, module.syncBOListeners);

        LogUtil.debug(LogTags.of("Sync", "ApplicationDataSync"), "ADD module (applicationId=" + app + ", bundlename=" + bundlename + ", modulename=" + modulename + ")", LogDestination.CONSOLE_ONLY, BundleCommandHandler.class);
        // The leading true matches the true that ADD passes to deleteModules, so modules saved
        // here land in the same set that was just cleared.
        moduleStore.saveModule(true, app, bundlename, modulename, module.parentModulename, moduleType, module.priority, properties, targetListeners, triggerTargetDefs, flowDef, listeners);
    }

    /**
     * Dispatches on command.type. Any type value other than ADD or DELETE leaves every store
     * untouched. The app value is passed unchanged to every store call.
     */
    public void handleBundleCommand(Integer app, SyncResponseBundleCommandTO command) throws ClientException {

        switch (command.type) {
            case ADD:

                LogUtil.debug(LogTags.of("Sync", "ApplicationDataSync"), "ADD Bundle (bundlename=" + command.bundlename + ", bundleSyncTimestamp=" + command.bundleSyncTimestamp + ")", LogDestination.CONSOLE_ONLY, BundleCommandHandler.class);

                // Converts the wire enum value of the bundle type to the local BundleType through
                // its code.
                BundleType bundleType = BundleType.fromCode(command.bundleHeadCommand.bundleType.value);
                Map<String, ValueEntry> properties = SyncMapper.toValueEntries(command.bundleHeadCommand.configurations);
                Map<String, NamedComponents> targetListeners = SyncMapper.toTargetListeners(command.bundlename, command.bundleHeadCommand.targetListeners);
                Map<String, TargetTrigger> triggerTargetDefs = SyncMapper.toTargetTriggers(command.bundleHeadCommand.targetTriggers);
                ComponentGroup flowDef = SyncMapper.toBundleFlow(command.bundleHeadCommand.flowDefinition);
                // The null module name marks these as bundle-level listeners, as opposed to the
                // per-module ones built in addModule.
                List<ChangeListenerInfo> listeners = SyncMapper.toListeners(app, command.bundlename, null, command.bundleHeadCommand.syncBOListeners);

                // Listeners are registered before any store is changed, so they stay registered
                // even if a later delete or save throws.
                if (listeners != null && changeListener != null)
                    for (ChangeListenerInfo l : listeners)
                        changeListener.addChangeListener(app, l);

                // Must be read before the delete below, which would remove the previous version. A
                // null result means the bundle is new, and that drives both the early break and
                // notifyOnUpdate.
                BundleDescriptor original = bundleStore.getBundle(app, command.bundlename);

                // always activate/reactivate a bundle
                bundleStore.deleteBundle(true, app, command.bundlename);
                // Old modules are cleared too, so a module missing from the new command does not
                // survive the update.
                moduleStore.deleteModules(true, app, command.bundlename);

                bundleStore.saveBundleMetadata(
                        true,
                        app,
                        command.bundlename,
                        bundleType,
                        command.bundleHeadCommand.parentBundlename,
                        command.bundleHeadCommand.showInMainMenu,
                        command.bundleHeadCommand.priority,
                        command.bundleHeadCommand.autoStart,
                        command.bundleHeadCommand.title,
                        command.bundleHeadCommand.version,
                        command.bundleHeadCommand.versionInfo,
                        properties,
                        targetListeners,
                        triggerTargetDefs,
                        flowDef,
                        listeners);

                Map<String, MobileModuleTO> modules = command.bundleHeadCommand.modules;

                // With a null or empty modules map, the bundle ends up with no modules, because
                // all of them were deleted above.
                if (modules != null && !modules.isEmpty())
                    for (Map.Entry<String, MobileModuleTO> module : command.bundleHeadCommand.modules.entrySet()) {
                        addModule(app, command.bundlename, module.getKey(), module.getValue());
                    }

                // When updates are activated by the client API and the bundle already existed,
                // stop after saving. commitBundleUpdate and the update notification are then skipped. A
                // new bundle is always refreshed.
                if (command.bundleHeadCommand.activateUpdatesByClientApi) {
                    if (original != null)
                        break;
                }

                // Reached for every new bundle, and for existing bundles when
                // activateUpdatesByClientApi is false.
                context.commitBundleUpdate(app, command.bundlename);

                // Notifies only for an existing bundle whose new version is non-empty and differs
                // from the stored one. Stored null and new "2" notifies, and stored "1" and new
                // "2" notifies. Stored "1" with new "1" or an empty version does not, and a new
                // bundle never does.
                boolean notifyOnUpdate = original != null && ((original.getVersion() == null && !StringUtil.isEmpty(command.bundleHeadCommand.version)) || (original.getVersion() != null && !StringUtil.isEmpty(command.bundleHeadCommand.version) && !original.getVersion().equals(command.bundleHeadCommand.version)));

                if (notifyOnUpdate) {
                    Boolean agbEventTmp = command.bundleHeadCommand.emitBundleUpdateNotificationEvent;
                    // A missing emitBundleUpdateNotificationEvent counts as false.
                    boolean agbEvent = agbEventTmp != null ? agbEventTmp : false;
                    callback.onBlob(new Blob(app, command.bundlename, command.bundleHeadCommand.title, command.bundleHeadCommand.version, command.bundleHeadCommand.versionInfo, agbEvent));
                }
                break;

            case DELETE:
                LogUtil.debug(LogTags.of("Sync", "ApplicationDataSync"), "DELETE Bundle (bundlename=" + command.bundlename + ")", LogDestination.CONSOLE_ONLY, BundleCommandHandler.class);

                // deactivate and reactivate the bundle
                bundleStore.deleteBundle(false, app, command.bundlename);
                bundleStore.deleteBundle(true, app, command.bundlename);
                moduleStore.deleteModules(false, app, command.bundlename);
                moduleStore.deleteModules(true, app, command.bundlename);

                // File metadata and bundle directories are removed only on DELETE. ADD leaves
                // existing files in place.
                layerApi.deleteBundleFileMetadataAll(app, command.bundlename);
                layerApi.deleteBundleDirectories(app, command.bundlename);

                // Lets the listener drop what it holds for this bundle. A
                // BusinessObjectEntryHandler removes listeners of this app whose key starts with
                // the bundle name.
                if (changeListener != null)
                    changeListener.onBundleDeleted(app, command.bundlename);

                break;
        }
    }
}
