/*
 * Holds one step of a flow as an immutable value and converts it to and from a Thrift protocol
 * through ADAPTER. Reading accepts field ids 1 to 7 in any order, sets each one on a Builder and
 * then builds. Writing emits the non-null fields in id order and closes with a stop marker. Both
 * maps are wrapped read-only when the value is built. The map values and the target are encoded by
 * the adapters of MobileBundleValueEntryTO and MobileBundleTargetTriggerTO, so those structs nest
 * inside each step. Instances are the values of the steps map in SyncResponseBundleFlowCommandTO.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Thrift struct: one step of a flow definition. All fields optional.
 */
public final class SyncResponseBundleFlowStepCommandTO {
  public final Map<String, String> contextMappingOut;
  public final String targetPreScript;
  public final Map<String, MobileBundleValueEntryTO> targetConfigurations;
  public final MobileBundleTargetTriggerTO target;
  public final String targetPostScript;
  public final String scriptNextStep;
  public final String nextStep;

  private SyncResponseBundleFlowStepCommandTO(Builder builder) {
    // The map is wrapped as a read-only view, not copied, so edits made later to the builder's map
    // stay visible. Null is kept so write can omit field 1.
    this.contextMappingOut = builder.contextMappingOut == null ? null : Collections.unmodifiableMap(builder.contextMappingOut);
    this.targetPreScript = builder.targetPreScript;
    // Same view-not-copy wrapping as contextMappingOut. A null map means field 3 is not written.
    this.targetConfigurations = builder.targetConfigurations == null ? null : Collections.unmodifiableMap(builder.targetConfigurations);
    this.target = builder.target;
    this.targetPostScript = builder.targetPostScript;
    this.scriptNextStep = builder.scriptNextStep;
    this.nextStep = builder.nextStep;
  }

  /**
   * A single stateless adapter instance is shared by all reads and writes of this type, including
   * the nested reads done by the flow adapter.
   */
  public static final Adapter<SyncResponseBundleFlowStepCommandTO, Builder> ADAPTER = new SyncResponseBundleFlowStepCommandTOAdapter();

  private static final class SyncResponseBundleFlowStepCommandTOAdapter implements Adapter<SyncResponseBundleFlowStepCommandTO, Builder> {
    @Override
    public SyncResponseBundleFlowStepCommandTO read(Protocol iprot) throws IOException {
      // A fresh builder means any field that does not appear in the stream is null in the result.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseBundleFlowStepCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // A builder passed in by the caller keeps its earlier values for any field the stream lacks,
      // so reset it before reuse.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is Thrift's stop marker and ends this struct.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Field 1 is taken only as a map (type 13). Both its keys and its values are read as
            // strings.
            if (field.typeId == 13) {
              MapMetadata meta3 = iprot.readMapBegin();
              // The capacity comes from the declared entry count. A negative count makes the
              // HashMap constructor throw IllegalArgumentException.
              Map<String, String> container2 = new HashMap<String, String>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                // Arguments are evaluated left to right, so each key is read before its value, in
                // the same order write uses. A duplicate key keeps the last value read.
                container2.put(iprot.readString(), iprot.readString());
              }
              iprot.readMapEnd();
              builder.contextMappingOut(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            // Type 11 is Thrift's string type.
            if (field.typeId == 11) builder.targetPreScript(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 13) {
              MapMetadata meta6 = iprot.readMapBegin();
              Map<String, MobileBundleValueEntryTO> container5 = new HashMap<String, MobileBundleValueEntryTO>(meta6.size);
              for (int i4 = 0; i4 < meta6.size; i4++) {
                // Each value is a nested struct, decoded in full by
                // MobileBundleValueEntryTO.ADAPTER before the next key is read.
                container5.put(iprot.readString(), MobileBundleValueEntryTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.targetConfigurations(container5);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 4:
            // Type 12 is a Thrift struct, and the target is decoded in place by the trigger type's
            // adapter.
            if (field.typeId == 12) builder.target(MobileBundleTargetTriggerTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            // Fields 5, 6 and 7 follow the same string-or-skip pattern. The field id, not the
            // position in the stream, decides which setter runs.
            if (field.typeId == 11) builder.targetPostScript(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 6:
            if (field.typeId == 11) builder.scriptNextStep(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 7:
            if (field.typeId == 11) builder.nextStep(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // This is called for every field, including skipped ones, so begin and end calls stay
        // paired.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // build() wraps the two maps. The builder is not cleared.
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncResponseBundleFlowStepCommandTO struct) throws IOException {
      // Fields go out in id order 1 to 7, although read does not depend on that order.
      oprot.writeStructBegin("SyncResponseBundleFlowStepCommandTO");
      if (struct.contextMappingOut != null) {
        oprot.writeFieldBegin("contextMappingOut", 1, (byte) 13);
        // Map header: string keys and string values (11, 11), plus the entry count taken from the
        // same map that is then iterated.
        oprot.writeMapBegin((byte) 11, (byte) 11, struct.contextMappingOut.size());
        for (Map.Entry<String, String> item7 : struct.contextMappingOut.entrySet()) {
          oprot.writeString(item7.getKey());
          oprot.writeString(item7.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.targetPreScript != null) {
        oprot.writeFieldBegin("targetPreScript", 2, (byte) 11);
        oprot.writeString(struct.targetPreScript);
        oprot.writeFieldEnd();
      }
      if (struct.targetConfigurations != null) {
        oprot.writeFieldBegin("targetConfigurations", 3, (byte) 13);
        // String keys and struct values (11, 12). The count comes from size(), so it matches the
        // entries written below.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.targetConfigurations.size());
        for (Map.Entry<String, MobileBundleValueEntryTO> item8 : struct.targetConfigurations.entrySet()) {
          oprot.writeString(item8.getKey());
          // Values are encoded by the same adapter that read uses for them, so the two sides stay
          // symmetric.
          MobileBundleValueEntryTO.ADAPTER.write(oprot, item8.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.target != null) {
        oprot.writeFieldBegin("target", 4, (byte) 12);
        // The target struct is written nested inside field 4 by its own adapter.
        MobileBundleTargetTriggerTO.ADAPTER.write(oprot, struct.target);
        oprot.writeFieldEnd();
      }
      if (struct.targetPostScript != null) {
        oprot.writeFieldBegin("targetPostScript", 5, (byte) 11);
        oprot.writeString(struct.targetPostScript);
        oprot.writeFieldEnd();
      }
      if (struct.scriptNextStep != null) {
        oprot.writeFieldBegin("scriptNextStep", 6, (byte) 11);
        oprot.writeString(struct.scriptNextStep);
        oprot.writeFieldEnd();
      }
      if (struct.nextStep != null) {
        oprot.writeFieldBegin("nextStep", 7, (byte) 11);
        oprot.writeString(struct.nextStep);
        oprot.writeFieldEnd();
      }
      // The stop marker lets read's field loop terminate.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // Maps print through their own toString, and a null field prints as the word null.
    return "SyncResponseBundleFlowStepCommandTO{"
      + "contextMappingOut=" + contextMappingOut + ", "
      + "targetPreScript=" + targetPreScript + ", "
      + "targetConfigurations=" + targetConfigurations + ", "
      + "target=" + target + ", "
      + "targetPostScript=" + targetPostScript + ", "
      + "scriptNextStep=" + scriptNextStep + ", "
      + "nextStep=" + nextStep
      + "}";
  }

  /**
   * The setters store references unchanged and return this. build() can be repeated, and each
   * result shares the same collections.
   */
  public static final class Builder implements StructBuilder<SyncResponseBundleFlowStepCommandTO> {
    private Map<String, String> contextMappingOut;
    private String targetPreScript;
    private Map<String, MobileBundleValueEntryTO> targetConfigurations;
    private MobileBundleTargetTriggerTO target;
    private String targetPostScript;
    private String scriptNextStep;
    private String nextStep;

    public Builder() {
    }

    /**
     * The map is stored by reference. Only build wraps it, and it is never copied.
     */
    public Builder contextMappingOut(Map<String, String> contextMappingOut) { this.contextMappingOut = contextMappingOut; return this; }
    public Builder targetPreScript(String targetPreScript) { this.targetPreScript = targetPreScript; return this; }
    public Builder targetConfigurations(Map<String, MobileBundleValueEntryTO> targetConfigurations) { this.targetConfigurations = targetConfigurations; return this; }
    public Builder target(MobileBundleTargetTriggerTO target) { this.target = target; return this; }
    public Builder targetPostScript(String targetPostScript) { this.targetPostScript = targetPostScript; return this; }
    public Builder scriptNextStep(String scriptNextStep) { this.scriptNextStep = scriptNextStep; return this; }
    public Builder nextStep(String nextStep) { this.nextStep = nextStep; return this; }

    @Override
    public void reset() {
      // Every field returns to null, the same state a new Builder has.
      this.contextMappingOut = null;
      this.targetPreScript = null;
      this.targetConfigurations = null;
      this.target = null;
      this.targetPostScript = null;
      this.scriptNextStep = null;
      this.nextStep = null;
    }

    @Override
    public SyncResponseBundleFlowStepCommandTO build() {
      // Each call makes a new immutable view over the builder's current values.
      return new SyncResponseBundleFlowStepCommandTO(this);
    }
  }
}
