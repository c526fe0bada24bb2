/*
 * Carries a target listener's map of names to value entries and moves it to and from the Thrift
 * wire format. Reading goes through ADAPTER: fields are read until the stop marker, filling a
 * Builder whose build wraps the map read-only. Writing emits the map only when it is non-null, as
 * field 1 with string keys and struct values, each value handed to
 * MobileBundleValueEntryTO.ADAPTER.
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
 * Thrift struct: a target listener of a bundle or module. All fields optional.
 */
public final class MobileBundleTargetListenerTO {
  public final Map<String, MobileBundleValueEntryTO> contextInputs;

  private MobileBundleTargetListenerTO(Builder builder) {
    // unmodifiableMap wraps the builder's map without copying it, so the struct cannot change the
    // map, but whoever passed that map in still can and the change would show here; a null map
    // stays null.
    this.contextInputs = builder.contextInputs == null ? null : Collections.unmodifiableMap(builder.contextInputs);
  }

  /**
   * One shared instance serves both read overloads and write.
   */
  public static final Adapter<MobileBundleTargetListenerTO, Builder> ADAPTER = new MobileBundleTargetListenerTOAdapter();

  private static final class MobileBundleTargetListenerTOAdapter implements Adapter<MobileBundleTargetListenerTO, Builder> {
    @Override
    public MobileBundleTargetListenerTO read(Protocol iprot) throws IOException {
      // Starts from an empty Builder, so a field missing from the stream stays null.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public MobileBundleTargetListenerTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is Thrift's stop marker, which ends the struct.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 13 is a Thrift map; any other type under id 1 is skipped rather than failing
            // the read.
            if (field.typeId == 13) {
              MapMetadata meta3 = iprot.readMapBegin();
              // Sized from the header's count; a duplicate key in the stream keeps the last value
              // read.
              Map<String, MobileBundleValueEntryTO> container2 = new HashMap<String, MobileBundleValueEntryTO>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                // The key is read before its value, in the same order write uses.
                container2.put(iprot.readString(), MobileBundleValueEntryTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.contextInputs(container2);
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
    public void write(Protocol oprot, MobileBundleTargetListenerTO struct) throws IOException {
      oprot.writeStructBegin("MobileBundleTargetListenerTO");
      if (struct.contextInputs != null) {
        oprot.writeFieldBegin("contextInputs", 1, (byte) 13);
        // Map header: key type 11 (string), value type 12 (struct), then the entry count.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.contextInputs.size());
        for (Map.Entry<String, MobileBundleValueEntryTO> item4 : struct.contextInputs.entrySet()) {
          oprot.writeString(item4.getKey());
          MobileBundleValueEntryTO.ADAPTER.write(oprot, item4.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      // The stop marker is written even when no field was, so a struct with a null map still reads
      // back as an empty one.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "MobileBundleTargetListenerTO{"
      + "contextInputs=" + contextInputs
      + "}";
  }

  public static final class Builder implements StructBuilder<MobileBundleTargetListenerTO> {
    private Map<String, MobileBundleValueEntryTO> contextInputs;

    public Builder() {
    }

    public Builder contextInputs(Map<String, MobileBundleValueEntryTO> contextInputs) { this.contextInputs = contextInputs; return this; }

    @Override
    public void reset() {
      // Clears the map so the same builder can build another struct.
      this.contextInputs = null;
    }

    @Override
    public MobileBundleTargetListenerTO build() {
      return new MobileBundleTargetListenerTO(this);
    }
  }
}
