package com.ixlalix.operations.sync.thrift;

import d.e.a.a;
import d.e.a.c_2;
import d.e.a.d.b_2;
import d.e.a.d.d_2;
import d.e.a.d.e_2;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable message whose only required field is poolId; every other field may be null, meaning it
 * was absent on the wire. Instances come only from Builder.build(), so poolId is never null here.
 */
public final class SyncResponseBusinessObjectEntryCommandTO {
  public final Integer poolId;

  public final SyncResponseCommandTypeTO type;

  public final Integer thingidEntry;

  public final Integer groupid;

  public final String key;

  public final Long timestamp;

  public final Integer thingidAck;

  public final Map<Integer, Map<Integer, Long>> updateAckTimestamps;

  private SyncResponseBusinessObjectEntryCommandTO(Builder builder) {
    this.poolId = builder.poolId;
    this.type = builder.type;
    this.thingidEntry = builder.thingidEntry;
    this.groupid = builder.groupid;
    this.key = builder.key;
    this.timestamp = builder.timestamp;
    this.thingidAck = builder.thingidAck;
    // Only the outer map is wrapped, and the wrapper is a view, not a copy: the inner maps stay
    // mutable, and later changes to the map handed to the builder show through this object.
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
    // poolId is dereferenced without a null check because build() refuses a null poolId; every
    // other field is compared null-safely. The == test first covers two nulls and shared
    // references.
    return (this.poolId == that.poolId || this.poolId.equals(that.poolId)) && (this.type == that.type || (this.type != null && this.type.equals(that.type))) && (this.thingidEntry == that.thingidEntry || (this.thingidEntry != null && this.thingidEntry.equals(that.thingidEntry))) && (this.groupid == that.groupid || (this.groupid != null && this.groupid.equals(that.groupid))) && (this.key == that.key || (this.key != null && this.key.equals(that.key))) && (this.timestamp == that.timestamp || (this.timestamp != null && this.timestamp.equals(that.timestamp))) && (this.thingidAck == that.thingidAck || (this.thingidAck != null && this.thingidAck.equals(that.thingidAck))) && (this.updateAckTimestamps == that.updateAckTimestamps || (this.updateAckTimestamps != null && this.updateAckTimestamps.equals(that.updateAckTimestamps)));
  }

  @Override
  public int hashCode() {
    // Each field is XORed in and then multiplied, so the result depends on field order. A null
    // field contributes 0 before its multiply. Keep this in step with equals when adding a field.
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

  public void write(e_2 protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class SyncResponseBusinessObjectEntryCommandTOAdapter implements a<SyncResponseBusinessObjectEntryCommandTO, Builder> {
    public SyncResponseBusinessObjectEntryCommandTO read(e_2 protocol) throws IOException {
      return read(protocol, new Builder());
    }

    /**
     * Fills the given builder from one struct on the wire. Values already in the builder stay
     * unless the stream sets them again, so reset a reused builder first. If no poolId arrived,
     * build() throws IllegalStateException.
     */
    public SyncResponseBusinessObjectEntryCommandTO read(e_2 protocol, Builder builder) throws IOException {
      protocol.q0();
      while (true) {
        b_2 schemeField = protocol.i();
        // A header whose b is 0 ends the struct.
        if (schemeField.b == 0) {
          break;
        }
        // A known id with an unexpected type code, and any unknown id, is handed to d.e.a.f.a.a
        // instead of the builder, so that field stays unset.
        switch (schemeField.c) {
          case 1:
          if (schemeField.b == 8) {
            builder.poolId(protocol.A());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 2:
          if (schemeField.b == 8) {
            int value = protocol.A();
            SyncResponseCommandTypeTO _enum = SyncResponseCommandTypeTO.findByValue(value);
            // An unknown enum number fails the whole read with PROTOCOL_ERROR rather than leaving
            // type null.
            if (_enum == null) {
              throw new c_2(c_2.a.PROTOCOL_ERROR, "Unexpected value for enum-type SyncResponseCommandTypeTO: " + value);
            }
            builder.type(_enum);
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 3:
          if (schemeField.b == 8) {
            builder.thingidEntry(protocol.A());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 4:
          if (schemeField.b == 8) {
            builder.groupid(protocol.A());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 5:
          if (schemeField.b == 11) {
            builder.key(protocol.p0());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 6:
          if (schemeField.b == 10) {
            builder.timestamp(protocol.D());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 7:
          if (schemeField.b == 8) {
            builder.thingidAck(protocol.A());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 8:
          if (schemeField.b == 13) {
            d_2 _map = protocol.U();
            // Capacity comes from the count in the map header. A repeated key replaces the earlier
            // entry, so the map can end up smaller than that count.
            Map<Integer, Map<Integer, Long>> updateAckTimestamps = new HashMap<Integer, Map<Integer, Long>>(_map.c);
            for (int _i = 0; _i < _map.c; _i++) {
              int _mapkey = protocol.A();
              d_2 _map0 = protocol.U();
              Map<Integer, Long> updateAckTimestamps0 = new HashMap<Integer, Long>(_map0.c);
              for (int _i0 = 0; _i0 < _map0.c; _i0++) {
                int _mapkey0 = protocol.A();
                long _mapvalue0 = protocol.D();
                updateAckTimestamps0.put(_mapkey0, _mapvalue0);
              }
              // Each inner map is closed before the next outer key is read; this order mirrors
              // write().
              protocol.b0();
              updateAckTimestamps.put(_mapkey, updateAckTimestamps0);
            }
            protocol.b0();

            builder.updateAckTimestamps(updateAckTimestamps);
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          default:
          d.e.a.f.a.a(protocol, schemeField.b);
        }
        protocol.m();
      }
      protocol.r0();
      return builder.build();
    }

    public Object read(e_2 protocol, d.e.a.b_2 builder) throws IOException {
      return read(protocol, (Builder) builder);
    }

    /**
     * poolId is written unconditionally and each optional field only when non-null, so a null
     * field and a missing one read back the same. Field ids and type codes here must match the
     * cases in read().
     */
    public void write(e_2 protocol,
        SyncResponseBusinessObjectEntryCommandTO struct) throws IOException {
      protocol.I0("SyncResponseBusinessObjectEntryCommandTO");
      protocol.v0("poolId", 1, (byte) 8);
      protocol.z0(struct.poolId);
      protocol.w0();
      if (struct.type != null) {
        protocol.v0("type", 2, (byte) 8);
        // The enum goes out as its numeric value. read() maps it back with findByValue and rejects
        // unknown numbers.
        protocol.z0(struct.type.value);
        protocol.w0();
      }
      if (struct.thingidEntry != null) {
        protocol.v0("thingidEntry", 3, (byte) 8);
        protocol.z0(struct.thingidEntry);
        protocol.w0();
      }
      if (struct.groupid != null) {
        protocol.v0("groupid", 4, (byte) 8);
        protocol.z0(struct.groupid);
        protocol.w0();
      }
      if (struct.key != null) {
        protocol.v0("key", 5, (byte) 11);
        protocol.H0(struct.key);
        protocol.w0();
      }
      if (struct.timestamp != null) {
        protocol.v0("timestamp", 6, (byte) 10);
        protocol.A0(struct.timestamp);
        protocol.w0();
      }
      if (struct.thingidAck != null) {
        protocol.v0("thingidAck", 7, (byte) 8);
        protocol.z0(struct.thingidAck);
        protocol.w0();
      }
      if (struct.updateAckTimestamps != null) {
        protocol.v0("updateAckTimestamps", 8, (byte) 13);
        // The outer header gives key and value type codes and the entry count. Each inner map gets
        // its own header and count, e.g. {3: {1: 100L, 2: 200L}} writes count 1 outside and count
        // 2 inside.
        protocol.D0((byte) 8, (byte) 13, struct.updateAckTimestamps.size());
        for (Map.Entry<Integer, Map<Integer, Long>> entry0 : struct.updateAckTimestamps.entrySet()) {
          protocol.z0(entry0.getKey());
          protocol.D0((byte) 8, (byte) 10, entry0.getValue().size());
          for (Map.Entry<Integer, Long> entry1 : entry0.getValue().entrySet()) {
            protocol.z0(entry1.getKey());
            protocol.A0(entry1.getValue());
          }
          protocol.E0();
        }
        protocol.E0();
        protocol.w0();
      }
      protocol.x0();
      protocol.J0();
    }
  }

  /**
   * Builder for SyncResponseBusinessObjectEntryCommandTO.
   */
  public static final class Builder  implements d.e.a.b_2<SyncResponseBusinessObjectEntryCommandTO> {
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
     * Copies references, so the builder shares the struct's map; build() wraps it again.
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
      // Null is refused here at set time as well as in build().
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

    public Builder updateAckTimestamps(Map<Integer, Map<Integer, Long>> updateAckTimestamps) {
      this.updateAckTimestamps = updateAckTimestamps;
      return this;
    }

    /**
     * Clears every field, so build() fails afterwards until poolId is set again.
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
     * Only poolId is checked; all other fields may stay null.
     */
    public SyncResponseBusinessObjectEntryCommandTO build() {
      if (poolId == null) {
        throw new IllegalStateException("Required field 'poolId' is missing");
      }
      return new SyncResponseBusinessObjectEntryCommandTO(this);
    }

    public Object build_2() {
      return build();
    }
  }

  public static final a<SyncResponseBusinessObjectEntryCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectEntryCommandTOAdapter();
}
