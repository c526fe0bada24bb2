/*
 * Holds a named index definition, made of a required name and a required list of field entries, as
 * an immutable value, and converts it to and from a Thrift Protocol. Reading takes the name and
 * passes each list element to the field-entry type's own ADAPTER; writing emits both fields
 * unconditionally and also passes each element to that adapter. The Builder enforces both required
 * fields twice: its setters reject null, and build() rejects absence. As a result, every built
 * instance has a non-null name and list.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SyncResponseBusinessObjectIndexCommandTO {
  public final String indexName;

  /**
   * A read-only view of the builder's list, not a copy; an empty list is allowed.
   */
  public final List<SyncResponseBusinessObjectIndexFieldCommandTO> fields;

  private SyncResponseBusinessObjectIndexCommandTO(Builder builder) {
    this.indexName = builder.indexName;
    // build() has already checked that fields is non-null before this constructor runs.
    this.fields = Collections.<SyncResponseBusinessObjectIndexFieldCommandTO>unmodifiableList(builder.fields);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseBusinessObjectIndexCommandTO)) {
      return false;
    }
    SyncResponseBusinessObjectIndexCommandTO that = (SyncResponseBusinessObjectIndexCommandTO) other;
    // Both fields are required, so neither side is null-checked; list equality compares the
    // elements in order.
    return (this.indexName == that.indexName || this.indexName.equals(that.indexName)) && (this.fields == that.fields || this.fields.equals(that.fields));
  }

  @Override
  public int hashCode() {
    // Uses the same seed, XOR and multiply steps as the entry command's hashCode, here over two
    // fields in order.
    int code = 16777619;
    code ^= this.indexName.hashCode();
    code *= 0x811C9DC5;
    code ^= this.fields.hashCode();
    code *= 0x811C9DC5;
    return code;
  }

  @Override
  public String toString() {
    return "SyncResponseBusinessObjectIndexCommandTO{" +
    "indexName=" + indexName +
    ", " + "fields=" + fields +
    "}";
  }

  public void write(Protocol protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class SyncResponseBusinessObjectIndexCommandTOAdapter implements Adapter<SyncResponseBusinessObjectIndexCommandTO, Builder> {
    public SyncResponseBusinessObjectIndexCommandTO read(Protocol protocol) throws IOException {
      return read(protocol, new Builder());
    }

    public SyncResponseBusinessObjectIndexCommandTO read(Protocol protocol, Builder builder) throws IOException {
      protocol.readStructBegin();
      while (true) {
        FieldMetadata schemeField = protocol.readFieldBegin();
        if (schemeField.typeId == 0) {
          break;
        }
        switch (schemeField.fieldId) {
          case 1:
          if (schemeField.typeId == 11) {
            builder.indexName(protocol.readString());
          } else {
            ProtocolUtil.skip(protocol, schemeField.typeId);
          }
          break;

          case 2:
          if (schemeField.typeId == 15) {
            // The list header carries the element type and count; an empty list reads back as an
            // empty, non-null list, which still passes the required check.
            ListMetadata _list = protocol.readListBegin();
            List<SyncResponseBusinessObjectIndexFieldCommandTO> fields = new ArrayList<SyncResponseBusinessObjectIndexFieldCommandTO>(_list.size);
            for (int _i = 0; _i < _list.size; _i++) {
              // Each element is parsed by its own adapter, whose build() throws
              // IllegalStateException if the element lacks a required field, which ends this whole
              // read.
              SyncResponseBusinessObjectIndexFieldCommandTO _listelem = SyncResponseBusinessObjectIndexFieldCommandTO.ADAPTER.read(protocol);
              fields.add(_listelem);
            }
            protocol.readListEnd();

            builder.fields(fields);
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
        SyncResponseBusinessObjectIndexCommandTO struct) throws IOException {
      protocol.writeStructBegin("SyncResponseBusinessObjectIndexCommandTO");
      protocol.writeFieldBegin("indexName", 1, (byte) 11);
      protocol.writeString(struct.indexName);
      protocol.writeFieldEnd();
      protocol.writeFieldBegin("fields", 2, (byte) 15);
      // Element type code 12 marks struct elements, matching the type 15 check in read. Example:
      // two entries give header(12, 2) followed by two nested structs, each ending with its own
      // stop marker.
      protocol.writeListBegin((byte) 12, struct.fields.size());
      for (SyncResponseBusinessObjectIndexFieldCommandTO _iter0 : struct.fields) {
        SyncResponseBusinessObjectIndexFieldCommandTO.ADAPTER.write(protocol, _iter0);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Builder for SyncResponseBusinessObjectIndexCommandTO.
   */
  public static final class Builder  implements StructBuilder<SyncResponseBusinessObjectIndexCommandTO> {
    private String indexName;

    private List<SyncResponseBusinessObjectIndexFieldCommandTO> fields;

    public Builder() {
    }

    public Builder(SyncResponseBusinessObjectIndexCommandTO struct) {
      this.indexName = struct.indexName;
      // Shares the instance's read-only list, so a builder started this way can replace the list
      // but not change it in place.
      this.fields = struct.fields;
    }

    /**
     * This field is required.
     */
    public Builder indexName(String indexName) {
      if (indexName == null) {
        throw new NullPointerException("Required field 'indexName' cannot be null");
      }
      this.indexName = indexName;
      return this;
    }

    /**
     * This field is required.
     */
    public Builder fields(List<SyncResponseBusinessObjectIndexFieldCommandTO> fields) {
      if (fields == null) {
        throw new NullPointerException("Required field 'fields' cannot be null");
      }
      this.fields = fields;
      return this;
    }

    /**
     * Clears both fields, so build() fails until both are set again.
     */
    public void reset() {
      this.indexName = null;
      this.fields = null;
    }

    public SyncResponseBusinessObjectIndexCommandTO build() {
      if (indexName == null) {
        throw new IllegalStateException("Required field 'indexName' is missing");
      }
      if (fields == null) {
        throw new IllegalStateException("Required field 'fields' is missing");
      }
      return new SyncResponseBusinessObjectIndexCommandTO(this);
    }
  }

  public static final Adapter<SyncResponseBusinessObjectIndexCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectIndexCommandTOAdapter();
}
