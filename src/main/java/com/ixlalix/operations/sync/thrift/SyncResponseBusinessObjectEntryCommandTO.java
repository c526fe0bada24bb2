/*
 * Holds one entry command of a sync response as an immutable value, and converts it to and from a
 * Thrift Protocol. The Builder collects the fields, and build() checks that poolId is set before
 * handing itself to the private constructor. The nested adapter works in both directions: it reads
 * fields by id into a Builder, and it writes each non-null field in id order followed by a stop
 * marker. poolId is the only required field, so equals and hashCode use it without null checks,
 * while every other field is compared null-safely.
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

public final class SyncResponseBusinessObjectEntryCommandTO {
  /**
   * Required: the constructor is only reached through build(), which refuses a null poolId, so
   * every built instance has one.
   */
  public final Integer poolId;

  /**
   * Optional, like every field below it; null means the field was absent on the wire or never set,
   * and the adapter's write then omits it.
   */
  public final SyncResponseCommandTypeTO type;

  public final Integer thingidEntry;

  public final Integer groupid;

  public final String key;

  public final Long timestamp;

  public final Integer thingidAck;

  /**
   * Outer and inner keys are 32-bit ints and inner values are 64-bit longs; the outer map is a
   * read-only view, and the inner maps are held exactly as given.
   */
  public final Map<Integer, Map<Integer, Long>> updateAckTimestamps;

  private SyncResponseBusinessObjectEntryCommandTO(Builder builder) {
    this.poolId = builder.poolId;
    this.type = builder.type;
    this.thingidEntry = builder.thingidEntry;
    this.groupid = builder.groupid;
    this.key = builder.key;
    this.timestamp = builder.timestamp;
    this.thingidAck = builder.thingidAck;
    // Wraps the builder's map in a read-only view instead of copying it, so later changes made
    // through the map that was passed to the builder still show through here; a null map stays
    // null.
    this.updateAckTimestamps = builder.updateAckTimestamps == null ? null : Collections.<Integer, Map<Integer, Long>>unmodifiableMap(builder.updateAckTimestamps);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseBusinessObjectEntryCommandTO)) {
      return false;
    }
    SyncResponseBusinessObjectEntryCommandTO that = (SyncResponseBusinessObjectEntryCommandTO) other;
    // poolId is compared directly because build() guarantees it is non-null. For each other field,
    // two nulls count as equal and a null against a value does not. The leading == check also
    // short-circuits identical references.
    return (this.poolId == that.poolId || this.poolId.equals(that.poolId)) && (this.type == that.type || (this.type != null && this.type.equals(that.type))) && (this.thingidEntry == that.thingidEntry || (this.thingidEntry != null && this.thingidEntry.equals(that.thingidEntry))) && (this.groupid == that.groupid || (this.groupid != null && this.groupid.equals(that.groupid))) && (this.key == that.key || (this.key != null && this.key.equals(that.key))) && (this.timestamp == that.timestamp || (this.timestamp != null && this.timestamp.equals(that.timestamp))) && (this.thingidAck == that.thingidAck || (this.thingidAck != null && this.thingidAck.equals(that.thingidAck))) && (this.updateAckTimestamps == that.updateAckTimestamps || (this.updateAckTimestamps != null && this.updateAckTimestamps.equals(that.updateAckTimestamps)));
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed, then for each field in declaration order XORs in the field's hash
    // and multiplies by a fixed constant, letting int overflow wrap. A null field contributes 0
    // but still goes through the multiply, so each field's position affects the result.
    int code = 16777619;
    code ^= this.poolId.hashCode();
    code *= 0x811C9DC5;
    code ^= (this.type == null) ? 0 : this.type.hashCode();
    code *= 0x811C9DC5;
    code ^= (this.thingidEntry == null) ? 0 : this.thingidEntry.hashCode();
    code *= 0x811C9DC5;
    code ^= (this.groupid == null) ? 0 : this.groupid.hashCode();
    code *= 0x811C9DC5;
    code ^= (this.key == null) ? 0 : this.key.hashCode();
    code *= 0x811C9DC5;
    code ^= (this.timestamp == null) ? 0 : this.timestamp.hashCode();
    code *= 0x811C9DC5;
    code ^= (this.thingidAck == null) ? 0 : this.thingidAck.hashCode();
    code *= 0x811C9DC5;
    code ^= (this.updateAckTimestamps == null) ? 0 : this.updateAckTimestamps.hashCode();
    code *= 0x811C9DC5;
    return code;
  }

  @Override
  public String toString() {
    // Null fields print as null, and the map prints through its own toString, so nested entries
    // appear inline.
    return "SyncResponseBusinessObjectEntryCommandTO{" +
    "poolId=" + poolId +
    ", " + "type=" + type +
    ", " + "thingidEntry=" + thingidEntry +
    ", " + "groupid=" + groupid +
    ", " + "key=" + key +
    ", " + "timestamp=" + timestamp +
    ", " + "thingidAck=" + thingidAck +
    ", " + "updateAckTimestamps=" + updateAckTimestamps +
    "}";
  }

  public void write(Protocol protocol) throws IOException {
    // Delegates to the shared adapter, so the wire layout is defined in one place.
    ADAPTER.write(protocol, this);
  }

  private static final class SyncResponseBusinessObjectEntryCommandTOAdapter implements Adapter<SyncResponseBusinessObjectEntryCommandTO, Builder> {
    public SyncResponseBusinessObjectEntryCommandTO read(Protocol protocol) throws IOException {
      // Starts from a fresh Builder, so no values from an earlier read can leak into this one.
      return read(protocol, new Builder());
    }

    /**
     * Fields may arrive in any order, and a repeated id overwrites the builder's earlier value.
     * The passed builder is not reset first, so any field the stream omits keeps whatever the
     * builder already held. If poolId never arrived, build() at the end throws
     * IllegalStateException.
     */
    public SyncResponseBusinessObjectEntryCommandTO read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata schemeField = protocol.readFieldBegin();
        // A header whose typeId is 0 ends the struct.
        if (schemeField.typeId == 0) {
          break;
        }
        // A known id with an unexpected type code, and any unknown id, is handed to ProtocolUtil.skip
        // instead of the builder, so that field stays unset.
        switch (schemeField.fieldId) {
          case 1:
          if (schemeField.typeId == 8) {
            builder.poolId(protocol.readI32());
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 2:
          if (schemeField.typeId == 8) {
            int value = protocol.readI32();
            // An int that matches no known constant is a hard error, unlike a wrong type code,
            // which is only skipped.
            SyncResponseCommandTypeTO _enum = SyncResponseCommandTypeTO.findByValue(value);
            if (_enum == null) {
              throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SyncResponseCommandTypeTO: " + value);
            }
            builder.type(_enum);
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 3:
          if (schemeField.typeId == 8) {
            builder.thingidEntry(protocol.readI32());
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 4:
          if (schemeField.typeId == 8) {
            builder.groupid(protocol.readI32());
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 5:
          if (schemeField.typeId == 11) {
            builder.key(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 6:
          if (schemeField.typeId == 10) {
            builder.timestamp(protocol.readI64());
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 7:
          if (schemeField.typeId == 8) {
            builder.thingidAck(protocol.readI32());
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 8:
          if (schemeField.typeId == 13) {
            MapMetadata _map = protocol.readMapBegin();
            // Presized from the header count; a key repeated on the wire overwrites the earlier
            // entry, so the map can end up smaller than the count.
            Map<Integer, Map<Integer, Long>> updateAckTimestamps = new HashMap<Integer, Map<Integer, Long>>(_map.size);
            for (int _i = 0; _i < _map.size; _i++) {
              int _mapkey = protocol.readI32();
              // Each outer value is a map with its own header and end marker, read completely
              // before the next outer key.
              MapMetadata _map0 = protocol.readMapBegin();
              Map<Integer, Long> updateAckTimestamps0 = new HashMap<Integer, Long>(_map0.size);
              for (int _i0 = 0; _i0 < _map0.size; _i0++) {
                int _mapkey0 = protocol.readI32();
                long _mapvalue0 = protocol.readI64();
                updateAckTimestamps0.put(_mapkey0, _mapvalue0);
              }
              protocol.readMapEnd();
              updateAckTimestamps.put(_mapkey, updateAckTimestamps0);
            }
            protocol.readMapEnd();

            builder.updateAckTimestamps(updateAckTimestamps);
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          default:
          ProtocolUtil.skip(protocol, schemeField.typeId);
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      return builder.build();
    }

    public void write(Protocol protocol,
        SyncResponseBusinessObjectEntryCommandTO struct) throws IOException {
      protocol.writeStructBegin("SyncResponseBusinessObjectEntryCommandTO");
      protocol.writeFieldBegin("poolId", 1, (byte) 8);
      // poolId is written unconditionally because build() guarantees it is present.
      protocol.writeI32(struct.poolId);
      protocol.writeFieldEnd();
      // Each optional field is written only when it is non-null, so an unset field is absent on
      // the wire and reads back as null.
      if (struct.type != null) {
        protocol.writeFieldBegin("type", 2, (byte) 8);
        protocol.writeI32(struct.type.value);
        protocol.writeFieldEnd();
      }
      if (struct.thingidEntry != null) {
        protocol.writeFieldBegin("thingidEntry", 3, (byte) 8);
        protocol.writeI32(struct.thingidEntry);
        protocol.writeFieldEnd();
      }
      if (struct.groupid != null) {
        protocol.writeFieldBegin("groupid", 4, (byte) 8);
        protocol.writeI32(struct.groupid);
        protocol.writeFieldEnd();
      }
      if (struct.key != null) {
        protocol.writeFieldBegin("key", 5, (byte) 11);
        protocol.writeString(struct.key);
        protocol.writeFieldEnd();
      }
      if (struct.timestamp != null) {
        protocol.writeFieldBegin("timestamp", 6, (byte) 10);
        protocol.writeI64(struct.timestamp);
        protocol.writeFieldEnd();
      }
      if (struct.thingidAck != null) {
        protocol.writeFieldBegin("thingidAck", 7, (byte) 8);
        protocol.writeI32(struct.thingidAck);
        protocol.writeFieldEnd();
      }
      if (struct.updateAckTimestamps != null) {
        protocol.writeFieldBegin("updateAckTimestamps", 8, (byte) 13);
        // The header gives key code 8 (i32), value code 13 (map) and the entry count. Example:
        // {7={1=100, 2=200}} writes header(8,13,1), key 7, inner header(8,10,2), the pairs 1/100
        // and 2/200, the inner end, then the outer end.
        protocol.writeMapBegin((byte) 8, (byte) 13, struct.updateAckTimestamps.size());
        for (Map.Entry<Integer, Map<Integer, Long>> entry0 : struct.updateAckTimestamps.entrySet()) {
          protocol.writeI32(entry0.getKey());
          protocol.writeMapBegin((byte) 8, (byte) 10, entry0.getValue().size());
          for (Map.Entry<Integer, Long> entry1 : entry0.getValue().entrySet()) {
            protocol.writeI32(entry1.getKey());
            protocol.writeI64(entry1.getValue());
          }
          protocol.writeMapEnd();
        }
        protocol.writeMapEnd();
        protocol.writeFieldEnd();
      }
      // The stop marker is the header with typeId 0 that read() treats as the end of its loop.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Builder for SyncResponseBusinessObjectEntryCommandTO.
   */
  public static final class Builder  implements StructBuilder<SyncResponseBusinessObjectEntryCommandTO> {
    /**
     * Holds values until build(); null means not set.
     */
    private Integer poolId;

    private SyncResponseCommandTypeTO type;

    private Integer thingidEntry;

    private Integer groupid;

    private String key;

    private Long timestamp;

    private Integer thingidAck;

    private Map<Integer, Map<Integer, Long>> updateAckTimestamps;

    public Builder() {
    }

    /**
     * Copies the field references of an existing instance, including its read-only map view, so a
     * changed variant can be built without touching the original.
     */
    public Builder(SyncResponseBusinessObjectEntryCommandTO struct) {
      this.poolId = struct.poolId;
      this.type = struct.type;
      this.thingidEntry = struct.thingidEntry;
      this.groupid = struct.groupid;
      this.key = struct.key;
      this.timestamp = struct.timestamp;
      this.thingidAck = struct.thingidAck;
      this.updateAckTimestamps = struct.updateAckTimestamps;
    }

    /**
     * This field is required.
     */
    public Builder poolId(Integer poolId) {
      // Passing null fails at once with NullPointerException, while never calling this at all is
      // caught later in build() as IllegalStateException.
      if (poolId == null) {
        throw new NullPointerException("Required field 'poolId' cannot be null");
      }
      this.poolId = poolId;
      return this;
    }

    public Builder type(SyncResponseCommandTypeTO type) {
      this.type = type;
      return this;
    }

    public Builder thingidEntry(Integer thingidEntry) {
      this.thingidEntry = thingidEntry;
      return this;
    }

    public Builder groupid(Integer groupid) {
      this.groupid = groupid;
      return this;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder thingidAck(Integer thingidAck) {
      this.thingidAck = thingidAck;
      return this;
    }

    /**
     * Stores the reference as given; the built instance wraps this same map rather than a copy.
     */
    public Builder updateAckTimestamps(Map<Integer, Map<Integer, Long>> updateAckTimestamps) {
      this.updateAckTimestamps = updateAckTimestamps;
      return this;
    }

    /**
     * Sets every field back to null, so one builder can be reused, for example with read(protocol,
     * builder), without carrying values over.
     */
    public void reset() {
      this.poolId = null;
      this.type = null;
      this.thingidEntry = null;
      this.groupid = null;
      this.key = null;
      this.timestamp = null;
      this.thingidAck = null;
      this.updateAckTimestamps = null;
    }

    /**
     * Only poolId is checked; all other fields may be null.
     */
    public SyncResponseBusinessObjectEntryCommandTO build() {
      if (poolId == null) {
        throw new IllegalStateException("Required field 'poolId' is missing");
      }
      return new SyncResponseBusinessObjectEntryCommandTO(this);
    }
  }

  public static final Adapter<SyncResponseBusinessObjectEntryCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectEntryCommandTOAdapter();
}
