/*
 * Carries the definition of one module and converts it to and from the Thrift wire format. Reading
 * walks the fields until the stop marker. It decodes scalar fields directly and hands each nested
 * struct to the ADAPTER of its own type: MobileBundleValueEntryTO for configuration values, the
 * listener and trigger adapters for the other two maps, SyncResponseBundleFlowCommandTO for the
 * flow definition, and MobileBundleBOSyncListenerTO for list elements. The Builder collects these
 * values, and build() wraps the collections as read-only views. Writing mirrors reading, emitting
 * each non-null field with the same id and type code, then the stop marker.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrift struct: the definition of one module of a bundle. All fields optional.
 */
public final class MobileModuleTO {
  public final MobileModuleTypeTO moduleType;
  public final String parentModulename;
  public final Short priority;
  /**
   * The three maps are keyed by string and hold structs. Like the list below, each is a read-only
   * view, or null when the field was absent; an empty map means the field was sent with no
   * entries.
   */
  public final Map<String, MobileBundleValueEntryTO> configurations;
  public final Map<String, MobileBundleTargetListenerTO> targetListeners;
  public final Map<String, MobileBundleTargetTriggerTO> targetTriggers;
  public final SyncResponseBundleFlowCommandTO flowDefinition;
  public final List<MobileBundleBOSyncListenerTO> syncBOListeners;

  private MobileModuleTO(Builder builder) {
    this.moduleType = builder.moduleType;
    this.parentModulename = builder.parentModulename;
    this.priority = builder.priority;
    // Collections.unmodifiableMap wraps rather than copies. A map passed to the builder and
    // changed afterwards shows those changes through this field.
    this.configurations = builder.configurations == null ? null : Collections.unmodifiableMap(builder.configurations);
    this.targetListeners = builder.targetListeners == null ? null : Collections.unmodifiableMap(builder.targetListeners);
    this.targetTriggers = builder.targetTriggers == null ? null : Collections.unmodifiableMap(builder.targetTriggers);
    this.flowDefinition = builder.flowDefinition;
    this.syncBOListeners = builder.syncBOListeners == null ? null : Collections.unmodifiableList(builder.syncBOListeners);
  }

  /**
   * One adapter instance with no state of its own, used by any code that reads or writes a module.
   */
  public static final Adapter<MobileModuleTO, Builder> ADAPTER = new MobileModuleTOAdapter();

  private static final class MobileModuleTOAdapter implements Adapter<MobileModuleTO, Builder> {
    @Override
    public MobileModuleTO read(Protocol iprot) throws IOException {
      // Starts from an empty Builder. With the two-argument overload, values already set in the
      // given builder remain for fields absent from the input.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public MobileModuleTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is the stop marker that ends the struct.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // An unknown module type number throws a PROTOCOL_ERROR instead of being skipped.
            // Value 3 fails, for example, since MobileModuleTypeTO knows only 1 and 2.
            if (field.typeId == 8) {
              int value1 = iprot.readI32();
              MobileModuleTypeTO enumValue2 = MobileModuleTypeTO.findByValue(value1);
              if (enumValue2 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileModuleTypeTO: " + value1);
              }
              builder.moduleType(enumValue2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 11) builder.parentModulename(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            // Type 6 is i16, matching the Short priority.
            if (field.typeId == 6) builder.priority(iprot.readI16()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            // Type 13 is map. The header's size says how many pairs follow, each a string key and
            // then a nested struct read by the value type's adapter.
            if (field.typeId == 13) {
              MapMetadata meta5 = iprot.readMapBegin();
              // The HashMap is pre-sized from the entry count in the header.
              Map<String, MobileBundleValueEntryTO> container4 = new HashMap<String, MobileBundleValueEntryTO>(meta5.size);
              for (int i3 = 0; i3 < meta5.size; i3++) {
                // Java evaluates the put arguments left to right, so the key string is read before
                // its value struct, matching the wire order. A repeated key keeps the later value.
                container4.put(iprot.readString(), MobileBundleValueEntryTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.configurations(container4);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == 13) {
              MapMetadata meta8 = iprot.readMapBegin();
              Map<String, MobileBundleTargetListenerTO> container7 = new HashMap<String, MobileBundleTargetListenerTO>(meta8.size);
              for (int i6 = 0; i6 < meta8.size; i6++) {
                container7.put(iprot.readString(), MobileBundleTargetListenerTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.targetListeners(container7);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == 13) {
              MapMetadata meta11 = iprot.readMapBegin();
              Map<String, MobileBundleTargetTriggerTO> container10 = new HashMap<String, MobileBundleTargetTriggerTO>(meta11.size);
              for (int i9 = 0; i9 < meta11.size; i9++) {
                container10.put(iprot.readString(), MobileBundleTargetTriggerTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.targetTriggers(container10);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 7:
            // Type 12 is struct; the flow definition is decoded in full by its own adapter before
            // the loop reads the next field header.
            if (field.typeId == 12) builder.flowDefinition(SyncResponseBundleFlowCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 8:
            // Type 15 is list. Elements are added in wire order, so list order survives a round
            // trip, while the maps keep no order.
            if (field.typeId == 15) {
              ListMetadata meta14 = iprot.readListBegin();
              List<MobileBundleBOSyncListenerTO> container13 = new ArrayList<MobileBundleBOSyncListenerTO>(meta14.size);
              for (int i12 = 0; i12 < meta14.size; i12++) {
                container13.add(MobileBundleBOSyncListenerTO.ADAPTER.read(iprot));
              }
              iprot.readListEnd();
              builder.syncBOListeners(container13);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // build() runs without reset(), so a builder passed in still holds these values afterwards.
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, MobileModuleTO struct) throws IOException {
      oprot.writeStructBegin("MobileModuleTO");
      if (struct.moduleType != null) {
        oprot.writeFieldBegin("moduleType", 1, (byte) 8);
        oprot.writeI32(struct.moduleType.value);
        oprot.writeFieldEnd();
      }
      if (struct.parentModulename != null) {
        oprot.writeFieldBegin("parentModulename", 2, (byte) 11);
        oprot.writeString(struct.parentModulename);
        oprot.writeFieldEnd();
      }
      if (struct.priority != null) {
        oprot.writeFieldBegin("priority", 3, (byte) 6);
        oprot.writeI16(struct.priority);
        oprot.writeFieldEnd();
      }
      if (struct.configurations != null) {
        oprot.writeFieldBegin("configurations", 4, (byte) 13);
        // The map header declares key type 11 (string), value type 12 (struct) and the entry
        // count. For configurations {"a": entry} this writes header (11, 12, 1), the string a,
        // then the entry's struct.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.configurations.size());
        // Entries go out in the map's own iteration order; the reader rebuilds a HashMap, so that
        // order carries no meaning.
        for (Map.Entry<String, MobileBundleValueEntryTO> item15 : struct.configurations.entrySet()) {
          oprot.writeString(item15.getKey());
          MobileBundleValueEntryTO.ADAPTER.write(oprot, item15.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.targetListeners != null) {
        oprot.writeFieldBegin("targetListeners", 5, (byte) 13);
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.targetListeners.size());
        for (Map.Entry<String, MobileBundleTargetListenerTO> item16 : struct.targetListeners.entrySet()) {
          oprot.writeString(item16.getKey());
          MobileBundleTargetListenerTO.ADAPTER.write(oprot, item16.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.targetTriggers != null) {
        oprot.writeFieldBegin("targetTriggers", 6, (byte) 13);
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.targetTriggers.size());
        for (Map.Entry<String, MobileBundleTargetTriggerTO> item17 : struct.targetTriggers.entrySet()) {
          oprot.writeString(item17.getKey());
          MobileBundleTargetTriggerTO.ADAPTER.write(oprot, item17.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.flowDefinition != null) {
        oprot.writeFieldBegin("flowDefinition", 7, (byte) 12);
        // The nested adapter writes its own field stop and struct end, so only the field begin and
        // end surround it here.
        SyncResponseBundleFlowCommandTO.ADAPTER.write(oprot, struct.flowDefinition);
        oprot.writeFieldEnd();
      }
      if (struct.syncBOListeners != null) {
        oprot.writeFieldBegin("syncBOListeners", 8, (byte) 15);
        // The list header gives element type 12 and the count; elements follow in list order.
        oprot.writeListBegin((byte) 12, struct.syncBOListeners.size());
        for (MobileBundleBOSyncListenerTO item18 : struct.syncBOListeners) {
          MobileBundleBOSyncListenerTO.ADAPTER.write(oprot, item18);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      // The stop marker after the last present field ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // Nested collections and structs print through their own toString.
    return "MobileModuleTO{"
      + "moduleType=" + moduleType + ", "
      + "parentModulename=" + parentModulename + ", "
      + "priority=" + priority + ", "
      + "configurations=" + configurations + ", "
      + "targetListeners=" + targetListeners + ", "
      + "targetTriggers=" + targetTriggers + ", "
      + "flowDefinition=" + flowDefinition + ", "
      + "syncBOListeners=" + syncBOListeners
      + "}";
  }

  public static final class Builder implements StructBuilder<MobileModuleTO> {
    private MobileModuleTypeTO moduleType;
    private String parentModulename;
    private Short priority;
    private Map<String, MobileBundleValueEntryTO> configurations;
    private Map<String, MobileBundleTargetListenerTO> targetListeners;
    private Map<String, MobileBundleTargetTriggerTO> targetTriggers;
    private SyncResponseBundleFlowCommandTO flowDefinition;
    private List<MobileBundleBOSyncListenerTO> syncBOListeners;

    public Builder() {
    }

    /**
     * Setters store the given objects as they are, without copying; passing null clears a field.
     */
    public Builder moduleType(MobileModuleTypeTO moduleType) { this.moduleType = moduleType; return this; }
    public Builder parentModulename(String parentModulename) { this.parentModulename = parentModulename; return this; }
    public Builder priority(Short priority) { this.priority = priority; return this; }
    public Builder configurations(Map<String, MobileBundleValueEntryTO> configurations) { this.configurations = configurations; return this; }
    public Builder targetListeners(Map<String, MobileBundleTargetListenerTO> targetListeners) { this.targetListeners = targetListeners; return this; }
    public Builder targetTriggers(Map<String, MobileBundleTargetTriggerTO> targetTriggers) { this.targetTriggers = targetTriggers; return this; }
    public Builder flowDefinition(SyncResponseBundleFlowCommandTO flowDefinition) { this.flowDefinition = flowDefinition; return this; }
    public Builder syncBOListeners(List<MobileBundleBOSyncListenerTO> syncBOListeners) { this.syncBOListeners = syncBOListeners; return this; }

    @Override
    public void reset() {
      // Clears every field to null, leaving the builder in the same state as a new one.
      this.moduleType = null;
      this.parentModulename = null;
      this.priority = null;
      this.configurations = null;
      this.targetListeners = null;
      this.targetTriggers = null;
      this.flowDefinition = null;
      this.syncBOListeners = null;
    }

    @Override
    public MobileModuleTO build() {
      // Each build wraps the collections the builder holds at that moment. Setting a new
      // collection later leaves earlier structs unaffected, but changing a collection already
      // passed in changes them too.
      return new MobileModuleTO(this);
    }
  }
}
