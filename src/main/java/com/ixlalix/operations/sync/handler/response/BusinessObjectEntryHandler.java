/*
 * Applies business-object entry commands to the business-object store and notifies the registered
 * change listeners. The listener lists are maps taken from the bundle store and keyed by pool id.
 * addChangeListener fills them, onBundleDeleted prunes them, and handleEntry reads them after each
 * ADD or DELETE. A notification can run the listener's script in a new V8Instance. When the
 * listener emits events and its app and bundle are current in AppManager, it can also set an
 * attribute on the current bundle instance. ADD reads the entry payload from the stream through
 * readBytes before storing it.
 */
package com.ixlalix.operations.sync.handler.response;

import com.ixlalix.operations.api.ChangeListener;
import com.ixlalix.operations.api.ReportApi;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.component2.ChangeListenerInfo;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.jsengine.v8.V8Instance;
import com.ixlalix.operations.sync3.ProgressListener;
import com.ixlalix.operations.sync4.SyncConnection;
import com.ixlalix.operations.sync.handler.BaseSyncHandler;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectEntryCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseCommandTypeTO;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;
import com.ixlalix.operations.utils.Serializer;
import com.ixlalix.operations.utils.StringUtil;
import com.microsoft.thrifty.protocol.Protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements ChangeListener, so the maps that handleEntry reads are the same ones that
 * addChangeListener and onBundleDeleted change.
 */
public class BusinessObjectEntryHandler extends BaseSyncHandler implements ChangeListener {

    /**
     * Keyed by ChangeListenerInfo.getPoolId() in registerListener, but handleEntry looks the
     * lists up by entry.poolId, so that value must be the pool id. updateListeners are notified on
     * ADD, deleteListeners on DELETE.
     */
    private Map<Integer, List<ChangeListenerInfo>> updateListeners;
    private Map<Integer, List<ChangeListenerInfo>> deleteListeners;

    public BusinessObjectEntryHandler(SyncConnection connection, Protocol store, ServiceApi context) throws ClientException {
        super(connection, store, context);
        // The handler writes into whichever maps the bundle store returns here and creates none of
        // its own.
        this.updateListeners = context.getBundleStore().getUpdateListeners();
        this.deleteListeners = context.getBundleStore().getDeleteListeners();
    }

    // --------------------------------------------------------------------------------------------
    // private methods
    // --------------------------------------------------------------------------------------------

    private void registerListener(Map<Integer, List<ChangeListenerInfo>> listeners, ChangeListenerInfo info) {
        // Appends info to the list for its pool id, creating the list on first use. Registering
        // the same info twice adds it twice, so it is then notified twice.
        List<ChangeListenerInfo> priorityListeners;
        Integer priority = info.getPoolId();

        if (listeners.containsKey(priority)) {
            priorityListeners = listeners.get(priority);
        } else {
            priorityListeners = new ArrayList<ChangeListenerInfo>();
            listeners.put(priority, priorityListeners);
        }

        priorityListeners.add(info);
    }

    /**
     * Builds a one-line log text such as AddBusinessObjectEntry[applicationId=1, key=k, poolId=3,
     * ...]. A null entry yields an empty string. thingIdAck falls back to thingidEntry when
     * absent, the same choice SyncResponseProcessor makes for the key it validates.
     */
    private String describeEntry(Integer app, Integer blobSize, SyncResponseBusinessObjectEntryCommandTO entry) {
        StringBuilder message = new StringBuilder();

        if (entry != null) {
            switch (entry.type) {
                case ADD: {
                    message.append("AddBusinessObjectEntry");
                    break;
                }
                case DELETE: {
                    message.append("DeleteBusinessObjectEntry");
                    break;
                }
                case NONE: {
                    message.append("NoneBusinessObjectEntry");
                    break;
                }
            }

            message.append("[");

            message.append("applicationId=");
            message.append(app);

            message.append(", key=");
            message.append(entry.key);

            message.append(", poolId=");
            message.append(entry.poolId);

            message.append(", groupId=");
            message.append(entry.groupid);

            message.append(", thingId=");
            message.append(entry.thingidEntry);

            message.append(", thingIdAck=");
            message.append(entry.thingidAck == null ? entry.thingidEntry : entry.thingidAck);

            message.append(", numDataBytes=");
            message.append(blobSize);

            message.append(", timestamp=");
            message.append(entry.timestamp);

            message.append("]");
        }

        return message.toString();
    }

    /**
     * For each listener, builds the argument list poolname, thingId, key, value, syncTimestamp,
     * with value only on ADD. A delete handler therefore receives four arguments and an update
     * handler five. The list is rebuilt per listener, so one script cannot change another's
     * arguments.
     */
    private void notifyListeners(boolean add, List<ChangeListenerInfo> listeners, String poolname, Integer thingId, String key, Object value, Long syncTimestamp) {
        for (ChangeListenerInfo l : listeners) {
            List<Object> args = new ArrayList<Object>();
            args.add(poolname);
            args.add(thingId);
            args.add(key);

            if (add)
                args.add(value);

            args.add(syncTimestamp);

            // Listeners without a script skip the V8 call, but they can still emit events below.
            if (!StringUtil.isEmpty(l.getScript())) {
                // Creates a fresh V8 instance per listener and notification, from the listener id
                // and the base and part names of its key. The finally block releases it even when
                // the script fails.
                V8Instance instance = new V8Instance(true, l.getId(), Component.getBaseName(l.getKey()), Component.getPartName(l.getKey()));

                try {
                    instance.executeVoidFunction(l.getScript(), add ? "onBusinessObjectUpdate" : "onBusinessObjectDelete", args);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    instance.release();
                }
            }

            if (l.isEmitEvents()) {
                AppManager manager = AppManager.getInstance();
                Integer currentApp = manager.getCurrentAppId();
                String currentCode = manager.getCurrentBundleName();
                String currentModule = manager.getCurrentModuleName();

                // Events go only to the app and bundle currently shown. currentApp is unboxed
                // here, so getCurrentAppId has to return a value.
                if (currentApp.intValue() == l.getId().intValue()
                        && currentCode != null && currentCode.equals(l.getBundleName())) {
                    // A listener bound to a module fires only while that module is current, and
                    // continue moves on to the next listener. A bundle-level listener, with a null
                    // module name, fires for any module of its bundle.
                    if (l.getModuleName() != null && !l.getModuleName().equals(currentModule))
                        continue;

                    ComponentInstance component = manager.getSessionState().getCurrentBundleInstance();

                    if (component != null) {
                        Map<String, Object> arguments = new HashMap<String, Object>();
                        arguments.put("poolname", poolname);
                        arguments.put("thingId", thingId);
                        arguments.put("key", key);

                        if (add)
                            arguments.put("value", value);

                        arguments.put("timestamp", syncTimestamp);

                        try {
                            // The attribute name matches the script function name. For deletes the
                            // map has no value entry.
                            component.setAttribute(add ? "onBusinessObjectUpdate" : "onBusinessObjectDelete", arguments);
                        } catch (ClientException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes, from each pool's list, the listeners of app whose key starts with packageName.
     * Because this is a prefix match, packageName "b" also matches a key such as "b2". Matches are
     * collected first and removed afterwards so no list is changed while it is being iterated.
     * Lists left empty stay in the map.
     */
    private void removeMatchingListeners(Integer app, String packageName, Map<Integer, List<ChangeListenerInfo>> listeners) {
        if (listeners != null) {
            Set<Map.Entry<Integer, List<ChangeListenerInfo>>> entries = listeners.entrySet();

            for (Map.Entry<Integer, List<ChangeListenerInfo>> entry : entries) {
                List<ChangeListenerInfo> values = entry.getValue();
                List<ChangeListenerInfo> matching = new ArrayList<ChangeListenerInfo>();

                for (ChangeListenerInfo listener : values) {
                    if (listener.getId().intValue() == app.intValue() && listener.getKey().startsWith(packageName)) {
                        matching.add(listener);
                    }
                }

                values.removeAll(matching);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // ChangeListener interface
    // --------------------------------------------------------------------------------------------

    @Override
    public void onBundleDeleted(Integer app, String packageName) {
        removeMatchingListeners(app, packageName, updateListeners);
        removeMatchingListeners(app, packageName, deleteListeners);
    }

    @Override
    public void addChangeListener(Integer app, ChangeListenerInfo info) {
        // A listener flagged as both update and delete listener is added to both maps.
        if (info.isUpdateListener())
            registerListener(updateListeners, info);

        if (info.isDeleteListener())
            registerListener(deleteListeners, info);
    }

    // --------------------------------------------------------------------------------------------
    // public methods
    // --------------------------------------------------------------------------------------------

    public void handleEntry(Integer app, SyncResponseCommandTypeTO type, Integer blobSize, SyncResponseBusinessObjectEntryCommandTO entry, ProgressListener listener) throws ClientException, IOException {
        // A null entry or type makes this a no-op. The switch uses the type passed in, not
        // entry.type.
        if (entry != null && type != null) {
            ReportApi entities = context.getBusinessObjectStore();

            LogUtil.debug(LogTags.of("Sync", "BusinessObjectSync"), describeEntry(app, blobSize, entry), LogDestination.CONSOLE_ONLY, BusinessObjectEntryHandler.class);

            switch (type) {
                case ADD: {
                    // readBytes consumes blobSize bytes of payload from the stream, and only ADD
                    // does this.
                    byte[] dataBytes = readBytes(blobSize);
                    // The entry is stored before any listener runs.
                    entities.insertOrUpdatePoolEntry(app, entry.poolId, entry.thingidEntry, entry.key, dataBytes, true);
                    List<ChangeListenerInfo> changeListeners = updateListeners.get(entry.poolId);

                    if (changeListeners != null) {
                        // The store keeps the raw bytes, while listeners receive the deserialized
                        // object.
                        notifyListeners(true, changeListeners, entities.getPoolName(app, entry.poolId), entry.thingidEntry, entry.key, Serializer.deserialize(dataBytes), entry.timestamp);
                    }

                    listener.onDownloadedBusinessObject();

                    break;
                }

                case DELETE: {
                    // A DELETE without a key deletes the whole pool. It does not call onDeletedBusinessObject,
                    // but the listeners are still notified, with a null key.
                    if (entry.key == null) {
                        LogUtil.debug(LogTags.of("Sync", "BusinessObjectSync"), "DeletePool: poolId=" + entry.poolId, LogDestination.CONSOLE_ONLY, BusinessObjectEntryHandler.class);
                        entities.deletePoolAndMetadata(entry.poolId, false);
                    } else {
                        LogUtil.debug(LogTags.of("Sync", "BusinessObjectSync"), "DeletePoolEntry: poolId=" + entry.poolId + ", key=" + entry.key + ", thingIdEntry=" + entry.thingidEntry, LogDestination.CONSOLE_ONLY, BusinessObjectEntryHandler.class);
                        entities.deletePoolEntry(entry.poolId, entry.key, entry.thingidEntry);
                        listener.onDeletedBusinessObject();
                    }

                    // Delete listeners are notified for both single-entry and whole-pool deletes,
                    // always with a null value.
                    List<ChangeListenerInfo> changeListeners = deleteListeners.get(entry.poolId);

                    if (changeListeners != null) {
                        notifyListeners(false, changeListeners, entities.getPoolName(app, entry.poolId), entry.thingidEntry, entry.key, null, entry.timestamp);
                    }

                    break;
                }

                // NONE only produces the log line written above.
                case NONE: {

                    break;
                }
            }
        }
    }
}
