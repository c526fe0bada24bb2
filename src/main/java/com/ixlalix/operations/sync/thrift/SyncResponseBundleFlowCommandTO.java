/*
 * Holds a flow definition as an immutable value and converts it to and from a Thrift protocol
 * through ADAPTER. Reading loops over the incoming fields, fills a Builder and calls build() at
 * the end. Writing emits the non-null fields in id order, followed by a stop marker. Each value in
 * the steps map is read and written by SyncResponseBundleFlowStepCommandTO.ADAPTER, so a flow
 * carries all of its steps nested inside it. The fields are public and final, and the map is
 * exposed only as a read-only view.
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
 * Thrift struct: the flow definition of a bundle or module. All fields optional.
 */
public final class SyncResponseBundleFlowCommandTO {
  public final String initialStep;
  public final Map<String, SyncResponseBundleFlowStepCommandTO> steps;

  private SyncResponseBundleFlowCommandTO(Builder builder) {
    this.initialStep = builder.initialStep;
    // Collections.unmodifiableMap wraps the builder's map without copying it, so steps can't be
    // changed through this object, but later changes to the map given to the builder still show
    // through. Null stays null, which lets write leave the field out.
    this.steps = builder.steps == null ? null : Collections.unmodifiableMap(builder.steps);
  }

  /**
   * The adapter holds no state, so this one shared instance serves every read and write of this
   * type.
   */
  public static final Adapter<SyncResponseBundleFlowCommandTO, Builder> ADAPTER = new SyncResponseBundleFlowCommandTOAdapter();

  private static final class SyncResponseBundleFlowCommandTOAdapter implements Adapter<SyncResponseBundleFlowCommandTO, Builder> {
    @Override
    public SyncResponseBundleFlowCommandTO read(Protocol iprot) throws IOException {
      // With a fresh Builder, any field that is absent from the stream ends up null in the result.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseBundleFlowCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // When a caller supplies the builder, any field the stream does not contain keeps whatever
      // value the builder already held, so pass a new or reset builder.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Thrift type id 0 is the stop marker that closes this struct's field list.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Field 1 is accepted only when it arrives as Thrift type 11, the string type.
            if (field.typeId == 11) builder.initialStep(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            // Type 13 is a Thrift map, and the entry count from readMapBegin drives the loop: a
            // count of 2 reads key, step, key, step.
            if (field.typeId == 13) {
              MapMetadata meta3 = iprot.readMapBegin();
              // The map is pre-sized from the entry count. A negative count makes the HashMap
              // constructor throw IllegalArgumentException.
              Map<String, SyncResponseBundleFlowStepCommandTO> container2 = new HashMap<String, SyncResponseBundleFlowStepCommandTO>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                // Java evaluates arguments left to right, so the key is read before its step,
                // matching write. A repeated key overwrites the earlier step.
                container2.put(iprot.readString(), SyncResponseBundleFlowStepCommandTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.steps(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // readFieldEnd runs after every field, skipped ones included, so the protocol's field
        // bookkeeping stays paired.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncResponseBundleFlowCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseBundleFlowCommandTO");
      if (struct.initialStep != null) {
        oprot.writeFieldBegin("initialStep", 1, (byte) 11);
        oprot.writeString(struct.initialStep);
        oprot.writeFieldEnd();
      }
      if (struct.steps != null) {
        oprot.writeFieldBegin("steps", 2, (byte) 13);
        // The header declares string keys (11), struct values (12) and the entry count. Entries
        // then follow in the map's iteration order.
        oprot.writeMapBegin((byte) 11, (byte) 12, struct.steps.size());
        for (Map.Entry<String, SyncResponseBundleFlowStepCommandTO> item4 : struct.steps.entrySet()) {
          oprot.writeString(item4.getKey());
          SyncResponseBundleFlowStepCommandTO.ADAPTER.write(oprot, item4.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      // This stop marker is what ends the field loop in read.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncResponseBundleFlowCommandTO{"
      + "initialStep=" + initialStep + ", "
      + "steps=" + steps
      + "}";
  }

  /**
   * The setters store references as given and return this for chaining. build can be called more
   * than once, and each result shares the same maps.
   */
  public static final class Builder implements StructBuilder<SyncResponseBundleFlowCommandTO> {
    private String initialStep;
    private Map<String, SyncResponseBundleFlowStepCommandTO> steps;

    public Builder() {
    }

    public Builder initialStep(String initialStep) { this.initialStep = initialStep; return this; }
    public Builder steps(Map<String, SyncResponseBundleFlowStepCommandTO> steps) { this.steps = steps; return this; }

    @Override
    public void reset() {
      // Returns the builder to the all-null state that a new Builder starts in.
      this.initialStep = null;
      this.steps = null;
    }

    @Override
    public SyncResponseBundleFlowCommandTO build() {
      return new SyncResponseBundleFlowCommandTO(this);
    }
  }
}
