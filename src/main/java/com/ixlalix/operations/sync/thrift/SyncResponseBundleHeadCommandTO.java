/*
 * Holds the full definition of a bundle as an immutable value and converts it to and from a Thrift
 * protocol through ADAPTER. read loops over the incoming fields and dispatches field ids 1 to 16
 * to Builder setters. Nested structs go to their own types' adapters, including
 * SyncResponseBundleFlowCommandTO for the flow, which in turn nests its steps. build then wraps
 * every collection read-only. write emits the non-null fields in id order and ends with a stop
 * marker. An unknown bundle type number makes read throw, whereas unknown fields are only skipped,
 * and the builder presets one flag to false so that flag is written even if never set.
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
 * Thrift struct: the definition of a bundle. activateUpdatesByClientApi defaults to false.
 */
public final class SyncResponseBundleHeadCommandTO {
  public final MobileBundleTypeTO bundleType;
  public final String parentBundlename;
  public final Boolean showInMainMenu;
  public final Short priority;
  public final Boolean autoStart;
  public final String title;
  public final String version;
  public final String versionInfo;
  public final Map<String, MobileBundleValueEntryTO> configurations;
  public final Map<String, MobileBundleTargetListenerTO> targetListeners;
  public final Map<String, MobileBundleTargetTriggerTO> targetTriggers;
  public final SyncResponseBundleFlowCommandTO flowDefinition;
  public final List<MobileBundleBOSyncListenerTO> syncBOListeners;
  public final Map<String, MobileModuleTO> modules;
  public final Boolean activateUpdatesByClientApi;
  public final Boolean emitBundleUpdateNotificationEvent;

  private SyncResponseBundleHeadCommandTO(Builder builder) {
    this.bundleType = builder.bundleType;
    this.parentBundlename = builder.parentBundlename;
    this.showInMainMenu = builder.showInMainMenu;
    this.priority = builder.priority;
    this.autoStart = builder.autoStart;
    this.title = builder.title;
    this.version = builder.version;
    this.versionInfo = builder.versionInfo;
    // The three maps are wrapped as read-only views over the builder's maps, not copies. A null
    // map stays null, so write leaves its field out.
    this.configurations = builder.configurations == null ? null : Collections.unmodifiableMap(builder.configurations);
    this.targetListeners = builder.targetListeners == null ? null : Collections.unmodifiableMap(builder.targetListeners);
    this.targetTriggers = builder.targetTriggers == null ? null : Collections.unmodifiableMap(builder.targetTriggers);
    this.flowDefinition = builder.flowDefinition;
    // The list is wrapped the same way and keeps the order in which the elements were read or set.
    this.syncBOListeners = builder.syncBOListeners == null ? null : Collections.unmodifiableList(builder.syncBOListeners);
    this.modules = builder.modules == null ? null : Collections.unmodifiableMap(builder.modules);
    // This copies the builder's boxed value, which is false unless the builder was given something
    // else, null included.
    this.activateUpdatesByClientApi = builder.activateUpdatesByClientApi;
    this.emitBundleUpdateNotificationEvent = builder.emitBundleUpdateNotificationEvent;
  }

  /**
   * Stateless and shared, so one instance can serve every read and write of this type.
   */
  public static final Adapter<SyncResponseBundleHeadCommandTO, Builder> ADAPTER = new SyncResponseBundleHeadCommandTOAdapter();

  private static final class SyncResponseBundleHeadCommandTOAdapter implements Adapter<SyncResponseBundleHeadCommandTO, Builder> {
    @Override
    public SyncResponseBundleHeadCommandTO read(Protocol iprot) throws IOException {
      // A fresh builder starts with activateUpdatesByClientApi set to false, so a stream without
      // field 15 yields false, not null.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseBundleHeadCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // A caller-supplied builder keeps any earlier value for fields the stream lacks. Reset it
      // before reuse, which also restores the false preset.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is Thrift's stop marker and closes this struct.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is Thrift's i32. The number is turned back into an enum constant with
            // findByValue, and a null result is treated as a protocol error.
            if (field.typeId == 8) {
              int value1 = iprot.readI32();
              MobileBundleTypeTO enumValue2 = MobileBundleTypeTO.findByValue(value1);
              if (enumValue2 == null) {
                // Unlike an unknown field, an unknown enum number aborts the whole read with a
                // ThriftException of kind PROTOCOL_ERROR. If 99 had no matching constant, the
                // message would end with ": 99".
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileBundleTypeTO: " + value1);
              }
              builder.bundleType(enumValue2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 11) builder.parentBundlename(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            // Type 2 is Thrift's bool. The primitive from readBool is boxed for the Boolean
            // setter.
            if (field.typeId == 2) builder.showInMainMenu(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            // Type 6 is Thrift's i16. The short is boxed to Short.
            if (field.typeId == 6) builder.priority(iprot.readI16()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            if (field.typeId == 2) builder.autoStart(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 6:
            if (field.typeId == 11) builder.title(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 7:
            if (field.typeId == 11) builder.version(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 8:
            if (field.typeId == 11) builder.versionInfo(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 9:
            // The maps at ids 9, 10, 11 and 14 share one shape: a map type (13) with string keys
            // and struct values, each value decoded by its own type's adapter.
            if (field.typeId == 13) {
              MapMetadata meta5 = iprot.readMapBegin();
              // The capacity comes from the declared entry count. A negative count makes the
              // HashMap constructor throw IllegalArgumentException.
              Map<String, MobileBundleValueEntryTO> container4 = new HashMap<String, MobileBundleValueEntryTO>(meta5.size);
              for (int i3 = 0; i3 < meta5.size; i3++) {
                // The key is read before the value because arguments are evaluated left to right.
                // A repeated key keeps the last entry.
                container4.put(iprot.readString(), MobileBundleValueEntryTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.configurations(container4);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 10:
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
          case 11:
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
          case 12:
            // The whole flow, with its steps, is read by the flow adapter before the next field of
            // this struct.
            if (field.typeId == 12) builder.flowDefinition(SyncResponseBundleFlowCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 13:
            // Type 15 is a Thrift list. Elements are appended in stream order, so this collection,
            // unlike the maps, keeps the sender's order.
            if (field.typeId == 15) {
              ListMetadata meta14 = iprot.readListBegin();
              // A negative element count makes the ArrayList constructor throw
              // IllegalArgumentException.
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
          case 14:
            if (field.typeId == 13) {
              MapMetadata meta17 = iprot.readMapBegin();
              Map<String, MobileModuleTO> container16 = new HashMap<String, MobileModuleTO>(meta17.size);
              for (int i15 = 0; i15 < meta17.size; i15++) {
                container16.put(iprot.readString(), MobileModuleTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.modules(container16);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 15:
            // When field 15 is absent from the stream, the builder's preset false remains.
            if (field.typeId == 2) builder.activateUpdatesByClientApi(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 16:
            // Field 16 has no preset, so it stays null when absent and is then omitted on write.
            if (field.typeId == 2) builder.emitBundleUpdateNotificationEvent(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // This is called after every field, skipped ones too, so begin and end calls stay paired.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // build() wraps the collections. The builder itself is left as it is.
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncResponseBundleHeadCommandTO struct) throws IOException {
      // Fields are written in id order 1 to 16. read accepts them in any order.
      oprot.writeStructBegin("SyncResponseBundleHeadCommandTO");
      if (struct.bundleType != null) {
        oprot.writeFieldBegin("bundleType", 1, (byte) 8);
        // The enum's numeric value is written, the same number that findByValue maps back to a
        // constant on read.
        oprot.writeI32(struct.bundleType.value);
        oprot.writeFieldEnd();
      }
      if (struct.parentBundlename != null) {
        oprot.writeFieldBegin("parentBundlename", 2, (byte) 11);
        oprot.writeString(struct.parentBundlename);
        oprot.writeFieldEnd();
      }
      if (struct.showInMainMenu != null) {
        oprot.writeFieldBegin("showInMainMenu", 3, (byte) 2);
        // The Boolean is unboxed only after the null check, so an unset flag is left out rather
        // than unboxed.
        oprot.writeBool(struct.showInMainMenu);
        oprot.writeFieldEnd();
      }
      if (struct.priority != null) {
        oprot.writeFieldBegin("priority", 4, (byte) 6);
        // The Short is unboxed to an i16 after the null check.
        oprot.writeI16(struct.priority);
        oprot.writeFieldEnd();
      }
      if (struct.autoStart != null) {
        oprot.writeFieldBegin("autoStart", 5, (byte) 2);
        oprot.writeBool(struct.autoStart);
        oprot.writeFieldEnd();
      }
      if (struct.title != null) {
        oprot.writeFieldBegin("title", 6, (byte) 11);
        oprot.writeString(struct.title);
        oprot.writeFieldEnd();
      }
      if (struct.version != null) {
        oprot.writeFieldBegin("version", 7, (byte) 11);
        oprot.writeString(struct.version);
        oprot.writeFieldEnd();
      }
      if (struct.versionInfo != null) {
        oprot.writeFieldBegin("versionInfo", 8, (byte) 11);
        oprot.writeString(struct.versionInfo);
        oprot.writeFieldEnd();
      }
      if (struct.configurations != null) {
        oprot.writeFieldBegin("configurations", 9, (byte) 13);
        // The header declares string keys (11), struct values (12) and the map's size(). Entries
        // follow in the map's iteration order.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.configurations.size());
        for (Map.Entry<String, MobileBundleValueEntryTO> item18 : struct.configurations.entrySet()) {
          oprot.writeString(item18.getKey());
          MobileBundleValueEntryTO.ADAPTER.write(oprot, item18.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.targetListeners != null) {
        oprot.writeFieldBegin("targetListeners", 10, (byte) 13);
        // Same map header and entry loop as configurations, with listener structs as values.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.targetListeners.size());
        for (Map.Entry<String, MobileBundleTargetListenerTO> item19 : struct.targetListeners.entrySet()) {
          oprot.writeString(item19.getKey());
          MobileBundleTargetListenerTO.ADAPTER.write(oprot, item19.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.targetTriggers != null) {
        oprot.writeFieldBegin("targetTriggers", 11, (byte) 13);
        // Same shape again, with trigger structs as values.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.targetTriggers.size());
        for (Map.Entry<String, MobileBundleTargetTriggerTO> item20 : struct.targetTriggers.entrySet()) {
          oprot.writeString(item20.getKey());
          MobileBundleTargetTriggerTO.ADAPTER.write(oprot, item20.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.flowDefinition != null) {
        oprot.writeFieldBegin("flowDefinition", 12, (byte) 12);
        // The flow, with all of its steps, is written as one nested struct.
        SyncResponseBundleFlowCommandTO.ADAPTER.write(oprot, struct.flowDefinition);
        oprot.writeFieldEnd();
      }
      if (struct.syncBOListeners != null) {
        oprot.writeFieldBegin("syncBOListeners", 13, (byte) 15);
        // List header: element type struct (12) and the element count. Elements go out in list
        // order.
        oprot.writeListBegin((byte) 12, struct.syncBOListeners.size());
        for (MobileBundleBOSyncListenerTO item21 : struct.syncBOListeners) {
          MobileBundleBOSyncListenerTO.ADAPTER.write(oprot, item21);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      if (struct.modules != null) {
        oprot.writeFieldBegin("modules", 14, (byte) 13);
        // Same map header as the other maps, with module structs as values.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.modules.size());
        for (Map.Entry<String, MobileModuleTO> item22 : struct.modules.entrySet()) {
          oprot.writeString(item22.getKey());
          MobileModuleTO.ADAPTER.write(oprot, item22.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.activateUpdatesByClientApi != null) {
        // This is reached even when the flag was never set, because the builder presets false.
        // Only an explicit null leaves field 15 out.
        oprot.writeFieldBegin("activateUpdatesByClientApi", 15, (byte) 2);
        oprot.writeBool(struct.activateUpdatesByClientApi);
        oprot.writeFieldEnd();
      }
      if (struct.emitBundleUpdateNotificationEvent != null) {
        oprot.writeFieldBegin("emitBundleUpdateNotificationEvent", 16, (byte) 2);
        oprot.writeBool(struct.emitBundleUpdateNotificationEvent);
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends read's field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // Nested structs and collections print through their own toString, and a null field prints as
    // the word null.
    return "SyncResponseBundleHeadCommandTO{"
      + "bundleType=" + bundleType + ", "
      + "parentBundlename=" + parentBundlename + ", "
      + "showInMainMenu=" + showInMainMenu + ", "
      + "priority=" + priority + ", "
      + "autoStart=" + autoStart + ", "
      + "title=" + title + ", "
      + "version=" + version + ", "
      + "versionInfo=" + versionInfo + ", "
      + "configurations=" + configurations + ", "
      + "targetListeners=" + targetListeners + ", "
      + "targetTriggers=" + targetTriggers + ", "
      + "flowDefinition=" + flowDefinition + ", "
      + "syncBOListeners=" + syncBOListeners + ", "
      + "modules=" + modules + ", "
      + "activateUpdatesByClientApi=" + activateUpdatesByClientApi + ", "
      + "emitBundleUpdateNotificationEvent=" + emitBundleUpdateNotificationEvent
      + "}";
  }

  /**
   * The setters store references unchanged and return this for chaining. Repeated build() calls
   * share the same collections.
   */
  public static final class Builder implements StructBuilder<SyncResponseBundleHeadCommandTO> {
    private MobileBundleTypeTO bundleType;
    private String parentBundlename;
    private Boolean showInMainMenu;
    private Short priority;
    private Boolean autoStart;
    private String title;
    private String version;
    private String versionInfo;
    private Map<String, MobileBundleValueEntryTO> configurations;
    private Map<String, MobileBundleTargetListenerTO> targetListeners;
    private Map<String, MobileBundleTargetTriggerTO> targetTriggers;
    private SyncResponseBundleFlowCommandTO flowDefinition;
    private List<MobileBundleBOSyncListenerTO> syncBOListeners;
    private Map<String, MobileModuleTO> modules;
    private Boolean activateUpdatesByClientApi;
    private Boolean emitBundleUpdateNotificationEvent;

    public Builder() {
      // With this preset, a built value reports false and write emits field 15, unless a caller
      // sets another value or null.
      this.activateUpdatesByClientApi = false;
    }

    public Builder bundleType(MobileBundleTypeTO bundleType) { this.bundleType = bundleType; return this; }
    public Builder parentBundlename(String parentBundlename) { this.parentBundlename = parentBundlename; return this; }
    public Builder showInMainMenu(Boolean showInMainMenu) { this.showInMainMenu = showInMainMenu; return this; }
    public Builder priority(Short priority) { this.priority = priority; return this; }
    public Builder autoStart(Boolean autoStart) { this.autoStart = autoStart; return this; }
    public Builder title(String title) { this.title = title; return this; }
    public Builder version(String version) { this.version = version; return this; }
    public Builder versionInfo(String versionInfo) { this.versionInfo = versionInfo; return this; }
    /**
     * Collections are stored by reference. build wraps them in read-only views and does not copy
     * them.
     */
    public Builder configurations(Map<String, MobileBundleValueEntryTO> configurations) { this.configurations = configurations; return this; }
    public Builder targetListeners(Map<String, MobileBundleTargetListenerTO> targetListeners) { this.targetListeners = targetListeners; return this; }
    public Builder targetTriggers(Map<String, MobileBundleTargetTriggerTO> targetTriggers) { this.targetTriggers = targetTriggers; return this; }
    public Builder flowDefinition(SyncResponseBundleFlowCommandTO flowDefinition) { this.flowDefinition = flowDefinition; return this; }
    public Builder syncBOListeners(List<MobileBundleBOSyncListenerTO> syncBOListeners) { this.syncBOListeners = syncBOListeners; return this; }
    public Builder modules(Map<String, MobileModuleTO> modules) { this.modules = modules; return this; }
    public Builder activateUpdatesByClientApi(Boolean activateUpdatesByClientApi) { this.activateUpdatesByClientApi = activateUpdatesByClientApi; return this; }
    public Builder emitBundleUpdateNotificationEvent(Boolean emitBundleUpdateNotificationEvent) { this.emitBundleUpdateNotificationEvent = emitBundleUpdateNotificationEvent; return this; }

    @Override
    public void reset() {
      // Clears every field to null, except the one flag below.
      this.bundleType = null;
      this.parentBundlename = null;
      this.showInMainMenu = null;
      this.priority = null;
      this.autoStart = null;
      this.title = null;
      this.version = null;
      this.versionInfo = null;
      this.configurations = null;
      this.targetListeners = null;
      this.targetTriggers = null;
      this.flowDefinition = null;
      this.syncBOListeners = null;
      this.modules = null;
      // This matches the constructor's preset, so a reset builder behaves exactly like a new one.
      this.activateUpdatesByClientApi = false;
      this.emitBundleUpdateNotificationEvent = null;
    }

    @Override
    public SyncResponseBundleHeadCommandTO build() {
      // Each call returns a new immutable value over the builder's current state and does not
      // clear the builder.
      return new SyncResponseBundleHeadCommandTO(this);
    }
  }
}
