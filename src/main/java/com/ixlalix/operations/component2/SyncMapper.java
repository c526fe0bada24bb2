/*
 * Converts sync-protocol Thrift transfer objects into the component2 domain types: index
 * definitions, named fields, change listeners, target listeners and triggers, value entries and
 * bundle flows. Most methods are stateless loops that map each element or map entry to one domain
 * object, and several reuse one another. toValueEntries feeds triggers, target listeners and flow
 * steps, and toTargetTrigger feeds flow steps. Null handling differs by method: some return null
 * for null input, others return an empty collection, and a few dereference their input directly.
 */
package com.ixlalix.operations.component2;

import com.ixlalix.operations.sync.thrift.MobileBundleBOSyncListenerTO;
import com.ixlalix.operations.sync.thrift.MobileBundleTargetListenerTO;
import com.ixlalix.operations.sync.thrift.MobileBundleTargetTriggerTO;
import com.ixlalix.operations.sync.thrift.MobileBundleValueEntryTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleFlowCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleFlowStepCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectNamedFieldCommandTO;

import com.ixlalix.operations.utils.Serializer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SyncMapper {

    /**
     * Expects a non-null list. Each index field keeps its named-field id and ascending flag, in
     * list order.
     */
    public static List<ItemFlag> toIndexFields(List<SyncResponseBusinessObjectIndexFieldCommandTO> indexFields) {
        List<ItemFlag> iis = new ArrayList<>();
        for (SyncResponseBusinessObjectIndexFieldCommandTO indexField : indexFields) {
            iis.add(new ItemFlag(indexField.namedFieldId, indexField.orderAsc));
        }
        return iis;
    }

    /**
     * Returns null for null input. Otherwise it returns a TreeMap, so iteration follows ascending
     * field id regardless of the input map's order.
     */
    public static SortedMap<Short, ResourceGroup> toNamedFields(
            Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFieldMap) {
        if (namedFieldMap != null) {
            SortedMap<Short, ResourceGroup> em = new TreeMap<>();
            for (Map.Entry<Short, SyncResponseBusinessObjectNamedFieldCommandTO> entry : namedFieldMap.entrySet()) {
                SyncResponseBusinessObjectNamedFieldCommandTO nf = entry.getValue();
                em.put(entry.getKey(), new ResourceGroup(nf.fieldName, nf.path, DataType.fromCode(nf.dataType.value)));
            }
            return em;
        } else {
            return null;
        }
    }

    /**
     * Returns null for null input. Every listener shares the same bundleId and component key; for
     * example, bundle "sales" with module "edit" gives "sales#edit".
     */
    public static List<ChangeListenerInfo> toListeners(Integer bundleId, String bundleName, String bundleModuleName,
                                                       List<MobileBundleBOSyncListenerTO> listenerTOs) {
        if (listenerTOs == null) {
            return null;
        }
        List<ChangeListenerInfo> listeners = new ArrayList<>();
        for (MobileBundleBOSyncListenerTO bl : listenerTOs) {
            // Null update, delete and emit-events flags default to false rather than being passed
            // on as nulls.
            ChangeListenerInfo bco = new ChangeListenerInfo(
                    bundleId,
                    Component.buildKey(bundleName, bundleModuleName),
                    bl.poolid,
                    bl.isUpdate != null ? bl.isUpdate : false,
                    bl.isDelete != null ? bl.isDelete : false,
                    bl.script,
                    bl.emitEvents != null ? bl.emitEvents : false
            );
            listeners.add(bco);
        }
        return listeners;
    }

    /**
     * Dereferences targetListenerTO, so it must be non-null. Only its context inputs are
     * converted, and an absent input map gives an empty map.
     */
    public static NamedComponents toTargetListener(String bundleName, String bundleModuleName,
                                                   MobileBundleTargetListenerTO targetListenerTO) {
        return new NamedComponents(
                bundleName, bundleModuleName,
                toValueEntries(targetListenerTO.contextInputs)
        );
    }

    /**
     * Returns an empty map, never null. Each entry's key is passed as the first name argument and
     * bundleName as the second.
     */
    public static Map<String, NamedComponents> toTargetListeners(
            String bundleName,
            Map<String, MobileBundleTargetListenerTO> targetListenerTOs) {

        Map<String, NamedComponents> targetListeners = new HashMap<>();
        if (targetListenerTOs != null) {
            for (Map.Entry<String, MobileBundleTargetListenerTO> entry : targetListenerTOs.entrySet()) {
                targetListeners.put(entry.getKey(), toTargetListener(entry.getKey(), bundleName, entry.getValue()));
            }
        }
        return targetListeners;
    }

    /**
     * targetTriggerTO and its type must be non-null, since the type's numeric value is read
     * directly. An absent output map becomes an empty map.
     */
    public static TargetTrigger toTargetTrigger(String targetName, MobileBundleTargetTriggerTO targetTriggerTO) {
        return new TargetTrigger(targetName,
                targetTriggerTO.callTarget,
                targetTriggerTO.callBundle,
                TargetType.fromCode(targetTriggerTO.type.value),
                toValueEntries(targetTriggerTO.contextOutputs));
    }

    /**
     * Unlike toNamedFields, a null input yields an empty map here. Each trigger takes its map key
     * as its name.
     */
    public static Map<String, TargetTrigger> toTargetTriggers(Map<String, MobileBundleTargetTriggerTO> targetTriggerTOs) {

        Map<String, TargetTrigger> targetTriggers = new HashMap<>();
        if (targetTriggerTOs != null) {
            for (Map.Entry<String, MobileBundleTargetTriggerTO> entry : targetTriggerTOs.entrySet()) {
                targetTriggers.put(entry.getKey(), toTargetTrigger(entry.getKey(), entry.getValue()));
            }
        }
        return targetTriggers;
    }

    /**
     * Returns an empty map for null input, which lets callers pass optional Thrift maps straight
     * through.
     */
    public static Map<String, ValueEntry> toValueEntries(
            Map<String, MobileBundleValueEntryTO> contextInputs) {
        Map<String, ValueEntry> map = new HashMap<>();
        if (contextInputs != null) {
            for (Map.Entry<String, MobileBundleValueEntryTO> entry : contextInputs.entrySet()) {
                MobileBundleValueEntryTO value = entry.getValue();
                map.put(entry.getKey(), new ValueEntry(
                                value.mandatory,
                                DataType.fromCode(value.datatype.value),
                                value.valueInt,
                                value.valueFloat,
                                value.valueString,
                                value.valueBoolean));
            }
        }
        return map;
    }

    /**
     * A null flow gives null. A flow with no steps map gives an empty step map, keyed by step
     * name, alongside the initial step.
     */
    public static ComponentGroup toBundleFlow(SyncResponseBundleFlowCommandTO bundleFlowTO) {
        if (bundleFlowTO == null) {
            return null;
        }
        Map<String, ComponentRecord> flowSteps = new HashMap<>();
        if (bundleFlowTO.steps != null) {
            for (Map.Entry<String, SyncResponseBundleFlowStepCommandTO> stepEntry : bundleFlowTO.steps.entrySet()) {
                flowSteps.put(stepEntry.getKey(), toFlowStep(stepEntry.getValue()));
            }
        }
        return new ComponentGroup(bundleFlowTO.initialStep, flowSteps);
    }

    /**
     * The step's trigger gets an empty name. flowStepTO.target must be non-null because
     * toTargetTrigger reads its type.
     */
    public static ComponentRecord toFlowStep(SyncResponseBundleFlowStepCommandTO flowStepTO) {
        return new ComponentRecord(
                flowStepTO.contextMappingOut,
                flowStepTO.targetPreScript,
                toValueEntries(flowStepTO.targetConfigurations),
                toTargetTrigger("", flowStepTO.target),
                flowStepTO.targetPostScript,
                flowStepTO.scriptNextStep,
                flowStepTO.nextStep
        );
    }

    /**
     * A null index list gives an empty list, but each index's own field list must be non-null for
     * toIndexFields.
     */
    public static List<MessageGroup> toIndexes(List<SyncResponseBusinessObjectIndexCommandTO> indexTOs) {
        List<MessageGroup> list = new ArrayList<>();
        if (indexTOs != null) {
            for (SyncResponseBusinessObjectIndexCommandTO indexTO : indexTOs) {
                List<ItemFlag> fields = toIndexFields(indexTO.fields);
                list.add(new MessageGroup(indexTO.indexName, fields));
            }
        }
        return list;
    }

    /**
     * Serializes each string with Serializer into its own buffer, keeping list order. The list
     * itself must be non-null.
     */
    public static List<ByteBuffer> toByteBuffers(List<String> strings) {
        List<ByteBuffer> list = new ArrayList<>();
        for (String string : strings) {
            list.add(Serializer.serializeToBuffer(string));
        }
        return list;
    }

}
