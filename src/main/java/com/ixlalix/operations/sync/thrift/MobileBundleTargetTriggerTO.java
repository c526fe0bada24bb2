/*
 * Carries a target trigger, with its target type, the call target and bundle names, and a map of
 * named output value entries, and moves it to and from Thrift. ADAPTER reads fields into a Builder
 * until the stop marker. On write it puts each non-null field under a fixed id: 1 is the type as
 * an i32, 2 and 3 are strings, and 4 is a map of strings to structs. The enum is the only field
 * that can fail a read: an i32 that MobileBundleTargetTypeTO does not know throws, while unknown
 * ids and wrong types are skipped.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Thrift struct: a target trigger of a bundle, module or flow step. All fields optional.
 */
public final class MobileBundleTargetTriggerTO {
  public final MobileBundleTargetTypeTO type;
  public final String callTarget;
  public final String callBundle;
  public final Map<String, MobileBundleValueEntryTO> contextOutputs;

  private MobileBundleTargetTriggerTO(Builder builder) {
    this.type = builder.type;
    this.callTarget = builder.callTarget;
    this.callBundle = builder.callBundle;
    // unmodifiableMap wraps the builder's map without copying it, so whoever passed that map in
    // can still change what this struct shows; a null map stays null.
    this.contextOutputs = builder.contextOutputs == null ? null : Collections.unmodifiableMap(builder.contextOutputs);
  }

  public static final Adapter<MobileBundleTargetTriggerTO, Builder> ADAPTER = new MobileBundleTargetTriggerTOAdapter();

  private static final class MobileBundleTargetTriggerTOAdapter implements Adapter<MobileBundleTargetTriggerTO, Builder> {
    @Override
    public MobileBundleTargetTriggerTO read(Protocol iprot) throws IOException {
      // Starts from an empty Builder, so any field missing from the stream stays null.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public MobileBundleTargetTriggerTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is Thrift's stop marker, which ends the struct.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is a Thrift i32, the wire form of the enum.
            if (field.typeId == 8) {
              int value1 = iprot.readI32();
              MobileBundleTargetTypeTO enumValue2 = MobileBundleTargetTypeTO.findByValue(value1);
              // An i32 with no matching constant aborts the whole read with a protocol error
              // instead of leaving type null, so no struct is built.
              if (enumValue2 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileBundleTargetTypeTO: " + value1);
              }
              builder.type(enumValue2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            // Type 11 is a Thrift string; any other type is skipped and the field stays null.
            if (field.typeId == 11) builder.callTarget(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 11) builder.callBundle(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 13) {
              MapMetadata meta5 = iprot.readMapBegin();
              // Sized from the header's count; a duplicate key keeps the last value read.
              Map<String, MobileBundleValueEntryTO> container4 = new HashMap<String, MobileBundleValueEntryTO>(meta5.size);
              for (int i3 = 0; i3 < meta5.size; i3++) {
                // The key is read before its value, in the same order write uses.
                container4.put(iprot.readString(), MobileBundleValueEntryTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.contextOutputs(container4);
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
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, MobileBundleTargetTriggerTO struct) throws IOException {
      oprot.writeStructBegin("MobileBundleTargetTriggerTO");
      if (struct.type != null) {
        oprot.writeFieldBegin("type", 1, (byte) 8);
        // The enum's value field is written, the number that findByValue maps back to the constant
        // on read.
        oprot.writeI32(struct.type.value);
        oprot.writeFieldEnd();
      }
      if (struct.callTarget != null) {
        oprot.writeFieldBegin("callTarget", 2, (byte) 11);
        oprot.writeString(struct.callTarget);
        oprot.writeFieldEnd();
      }
      if (struct.callBundle != null) {
        oprot.writeFieldBegin("callBundle", 3, (byte) 11);
        oprot.writeString(struct.callBundle);
        oprot.writeFieldEnd();
      }
      if (struct.contextOutputs != null) {
        oprot.writeFieldBegin("contextOutputs", 4, (byte) 13);
        // Map header: key type 11 (string), value type 12 (struct), then the entry count.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.contextOutputs.size());
        for (Map.Entry<String, MobileBundleValueEntryTO> item6 : struct.contextOutputs.entrySet()) {
          oprot.writeString(item6.getKey());
          MobileBundleValueEntryTO.ADAPTER.write(oprot, item6.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      // The stop marker is written even when every field is null, so an empty trigger still reads
      // back.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "MobileBundleTargetTriggerTO{"
      + "type=" + type + ", "
      + "callTarget=" + callTarget + ", "
      + "callBundle=" + callBundle + ", "
      + "contextOutputs=" + contextOutputs
      + "}";
  }

  public static final class Builder implements StructBuilder<MobileBundleTargetTriggerTO> {
    private MobileBundleTargetTypeTO type;
    private String callTarget;
    private String callBundle;
    private Map<String, MobileBundleValueEntryTO> contextOutputs;

    public Builder() {
    }

    public Builder type(MobileBundleTargetTypeTO type) { this.type = type; return this; }
    public Builder callTarget(String callTarget) { this.callTarget = callTarget; return this; }
    public Builder callBundle(String callBundle) { this.callBundle = callBundle; return this; }
    public Builder contextOutputs(Map<String, MobileBundleValueEntryTO> contextOutputs) { this.contextOutputs = contextOutputs; return this; }

    @Override
    public void reset() {
      // Clears every field so the same builder can build another struct.
      this.type = null;
      this.callTarget = null;
      this.callBundle = null;
      this.contextOutputs = null;
    }

    @Override
    public MobileBundleTargetTriggerTO build() {
      return new MobileBundleTargetTriggerTO(this);
    }
  }
}
