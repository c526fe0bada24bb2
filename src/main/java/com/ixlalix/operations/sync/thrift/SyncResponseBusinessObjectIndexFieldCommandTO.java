/*
 * Holds one field entry of an index, a 16-bit field id and a boolean flag, as an immutable value
 * that is read from and written to a Thrift Protocol. Both fields are required: the setters reject
 * null, build() rejects absence, and the adapter writes both fields every time, so a round trip
 * reproduces the same pair. The index command type reads and writes these as elements of its list.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class SyncResponseBusinessObjectIndexFieldCommandTO {
  /**
   * A 16-bit id carried with Thrift type code 6 and read with readI16.
   */
  public final Short namedFieldId;

  /**
   * Carried with Thrift type code 2 as a bool; never null in a built instance.
   */
  public final Boolean orderAsc;

  private SyncResponseBusinessObjectIndexFieldCommandTO(Builder builder) {
    this.namedFieldId = builder.namedFieldId;
    this.orderAsc = builder.orderAsc;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseBusinessObjectIndexFieldCommandTO)) {
      return false;
    }
    SyncResponseBusinessObjectIndexFieldCommandTO that = (SyncResponseBusinessObjectIndexFieldCommandTO) other;
    // Neither field is null-checked because build() guarantees both; when the boxed references
    // differ, the values are compared with equals.
    return (this.namedFieldId == that.namedFieldId || this.namedFieldId.equals(that.namedFieldId)) && (this.orderAsc == that.orderAsc || this.orderAsc.equals(that.orderAsc));
  }

  @Override
  public int hashCode() {
    // Starts from a seed, then XORs and multiplies once per field, letting int overflow wrap;
    // field order is part of the computation.
    int code = 16777619;
    code ^= this.namedFieldId.hashCode();
    code *= 0x811C9DC5;
    code ^= this.orderAsc.hashCode();
    code *= 0x811C9DC5;
    return code;
  }

  @Override
  public String toString() {
    return "SyncResponseBusinessObjectIndexFieldCommandTO{" +
    "namedFieldId=" + namedFieldId +
    ", " + "orderAsc=" + orderAsc +
    "}";
  }

  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class SyncResponseBusinessObjectIndexFieldCommandTOAdapter implements Adapter<SyncResponseBusinessObjectIndexFieldCommandTO, Builder> {
    public SyncResponseBusinessObjectIndexFieldCommandTO read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    /**
     * A field that arrives with an unexpected type code is handed to ProtocolUtil.skip and stays unset,
     * and build() then throws IllegalStateException because both fields are required.
     */
    public SyncResponseBusinessObjectIndexFieldCommandTO read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata schemeField = protocol.readFieldBegin();
        if (schemeField.typeId == 0) {
          break;
        }
        switch (schemeField.fieldId) {
          case 1:
          if (schemeField.typeId == 6) {
            // readI16 returns a primitive short that autoboxes to a non-null Short, so the
            // setter's null check cannot trip here.
            builder.namedFieldId(protocol.readI16());
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 2:
          if (schemeField.typeId == 2) {
            builder.orderAsc(protocol.readBool());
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
        SyncResponseBusinessObjectIndexFieldCommandTO struct) throws IOException {
      protocol.writeStructBegin("SyncResponseBusinessObjectIndexFieldCommandTO");
      // Written with no null check, relying on build() having set both fields; writing id 1 before
      // id 2 is not needed by read, which accepts either order.
      protocol.writeFieldBegin("namedFieldId", 1, (byte) 6);
      protocol.writeI16(struct.namedFieldId);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("orderAsc", 2, (byte) 2);
      protocol.writeBool(struct.orderAsc);
      protocol.writeFieldEnd();
      // The stop marker ends the struct; read() leaves its loop on the typeId 0 header it
      // produces.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Builder for SyncResponseBusinessObjectIndexFieldCommandTO.
   */
  public static final class Builder  implements StructBuilder<SyncResponseBusinessObjectIndexFieldCommandTO> {
    private Short namedFieldId;

    private Boolean orderAsc;

    public Builder() {
    }

    /**
     * Copies both values from the source instance, so a variant can be built by changing only one
     * of them.
     */
    public Builder(SyncResponseBusinessObjectIndexFieldCommandTO struct) {
      this.namedFieldId = struct.namedFieldId;
      this.orderAsc = struct.orderAsc;
    }

    /**
     * This field is required.
     */
    public Builder namedFieldId(Short namedFieldId) {
      if (namedFieldId == null) {
        throw new NullPointerException("Required field 'namedFieldId' cannot be null");
      }
      this.namedFieldId = namedFieldId;
      return this;
    }

    /**
     * This field is required.
     */
    public Builder orderAsc(Boolean orderAsc) {
      if (orderAsc == null) {
        throw new NullPointerException("Required field 'orderAsc' cannot be null");
      }
      this.orderAsc = orderAsc;
      return this;
    }

    /**
     * Clears both fields, so build() throws until both are set again; this lets one builder be
     * reused across reads.
     */
    public void reset() {
      this.namedFieldId = null;
      this.orderAsc = null;
    }

    /**
     * namedFieldId is checked first, so when both fields are missing the error message names
     * namedFieldId.
     */
    public SyncResponseBusinessObjectIndexFieldCommandTO build() {
      if (namedFieldId == null) {
        throw new IllegalStateException("Required field 'namedFieldId' is missing");
      }
      if (orderAsc == null) {
        throw new IllegalStateException("Required field 'orderAsc' is missing");
      }
      return new SyncResponseBusinessObjectIndexFieldCommandTO(this);
    }
  }

  public static final Adapter<SyncResponseBusinessObjectIndexFieldCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectIndexFieldCommandTOAdapter();
}
