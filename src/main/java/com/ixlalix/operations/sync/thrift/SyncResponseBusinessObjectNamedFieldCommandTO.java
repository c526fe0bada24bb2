/*
 * Defines an immutable value with three optional fields (a name, a list of string segments and an
 * enum data type) and converts it to and from a Thrift protocol stream. Values are put together in
 * the nested Builder, and build() hands its fields to the private constructor. The shared ADAPTER
 * reads fields into a builder until the stop marker. It writes each non-null field under ids 1 to
 * 3, then a stop marker. The pool-metadata struct in this package reads and writes instances of
 * this type as map values through the same ADAPTER.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thrift struct: a named field of a business object pool. All fields optional.
 */
public final class SyncResponseBusinessObjectNamedFieldCommandTO {
  public final String fieldName;
  /**
   * Null when field 2 was absent, and an empty list when it was present with zero elements, so the
   * two cases stay distinct.
   */
  public final List<String> path;
  public final MobileDataTypeTO dataType;

  private SyncResponseBusinessObjectNamedFieldCommandTO(Builder builder) {
    this.fieldName = builder.fieldName;
    // Collections.unmodifiableList wraps the builder's list as a read-only view rather than
    // copying it, so changes made later through that same list show through here.
    this.path = builder.path == null ? null : Collections.unmodifiableList(builder.path);
    this.dataType = builder.dataType;
  }

  /**
   * One adapter instance serves every read and write; it has no fields of its own, so it holds no
   * state between calls.
   */
  public static final Adapter<SyncResponseBusinessObjectNamedFieldCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectNamedFieldCommandTOAdapter();

  private static final class SyncResponseBusinessObjectNamedFieldCommandTOAdapter implements Adapter<SyncResponseBusinessObjectNamedFieldCommandTO, Builder> {
    @Override
    public SyncResponseBusinessObjectNamedFieldCommandTO read(Protocol iprot) throws IOException {
      // Starts from a new builder so no values from an earlier read carry over; the two-argument
      // overload does not clear the builder it is given.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseBusinessObjectNamedFieldCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is the Thrift stop marker written after the last field, so the loop ends at
        // the end of this struct rather than at the end of the stream.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Field 1 is accepted only with type id 11 (string); any other type is skipped
            // according to its declared type, which keeps the reader aligned with the stream.
            if (field.typeId == 11) builder.fieldName(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 15) {
              ListMetadata meta3 = iprot.readListBegin();
              // The list header carries the element count, used both as capacity and as loop
              // bound; a header of size 3 reads exactly three strings. A negative count makes the
              // ArrayList constructor throw IllegalArgumentException.
              List<String> container2 = new ArrayList<String>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                container2.add(iprot.readString());
              }
              iprot.readListEnd();
              builder.path(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == 8) {
              int value4 = iprot.readI32();
              MobileDataTypeTO enumValue5 = MobileDataTypeTO.findByValue(value4);
              // findByValue yields null for an integer with no matching constant; unlike a wrong
              // type id, which is skipped, this aborts the whole read with a protocol error and no
              // struct is returned.
              if (enumValue5 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileDataTypeTO: " + value4);
              }
              builder.dataType(enumValue5);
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
    public void write(Protocol oprot, SyncResponseBusinessObjectNamedFieldCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseBusinessObjectNamedFieldCommandTO");
      if (struct.fieldName != null) {
        oprot.writeFieldBegin("fieldName", 1, (byte) 11);
        oprot.writeString(struct.fieldName);
        oprot.writeFieldEnd();
      }
      if (struct.path != null) {
        oprot.writeFieldBegin("path", 2, (byte) 15);
        // The list header declares element type 11 (string) and the current size, which must match
        // the number of strings written by the loop below.
        oprot.writeListBegin((byte) 11, struct.path.size());
        for (String item6 : struct.path) {
          oprot.writeString(item6);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      if (struct.dataType != null) {
        oprot.writeFieldBegin("dataType", 3, (byte) 8);
        // The enum is sent as its integer value, the same number findByValue maps back to a
        // constant on read.
        oprot.writeI32(struct.dataType.value);
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends the reader's loop; without it the reader would take the
      // following bytes for further fields.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncResponseBusinessObjectNamedFieldCommandTO{"
      + "fieldName=" + fieldName + ", "
      + "path=" + path + ", "
      + "dataType=" + dataType
      + "}";
  }

  /**
   * Mutable collector for the three fields; setters store references as given and return the
   * builder for chaining, and build() leaves the contents in place, so one builder can produce
   * several equal structs or be cleared with reset().
   */
  public static final class Builder implements StructBuilder<SyncResponseBusinessObjectNamedFieldCommandTO> {
    private String fieldName;
    private List<String> path;
    private MobileDataTypeTO dataType;

    public Builder() {
    }

    public Builder fieldName(String fieldName) { this.fieldName = fieldName; return this; }
    public Builder path(List<String> path) { this.path = path; return this; }
    public Builder dataType(MobileDataTypeTO dataType) { this.dataType = dataType; return this; }

    @Override
    public void reset() {
      this.fieldName = null;
      this.path = null;
      this.dataType = null;
    }

    @Override
    public SyncResponseBusinessObjectNamedFieldCommandTO build() {
      return new SyncResponseBusinessObjectNamedFieldCommandTO(this);
    }
  }
}
