/*
 * Immutable Thrift transfer object that holds a path, a filename and a local timestamp, read and
 * written through the thrifty Protocol API. Instances are created only through Builder.
 * ADAPTER.read fills a builder field by field from the wire, and ADAPTER.write emits only the
 * fields that are non-null. Any field may therefore be null, and null is how an absent field shows
 * up.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class BlobPathEntryTimestampTO {

  /**
   * All three fields are nullable boxed values. A null field is left out when writing, and it
   * stays null when the input omits it.
   */
  public final String path;
  public final String filename;
  public final Long localTimestamp;

  private BlobPathEntryTimestampTO(Builder builder) {
    this.path = builder.path;
    this.filename = builder.filename;
    this.localTimestamp = builder.localTimestamp;
  }

  /**
   * Shared, stateless adapter. read(Protocol) creates a fresh Builder on each call, so concurrent
   * reads do not share state.
   */
  public static final Adapter<BlobPathEntryTimestampTO, Builder> ADAPTER = new BlobPathEntryTimestampTOAdapter();

  private static final class BlobPathEntryTimestampTOAdapter implements Adapter<BlobPathEntryTimestampTO, Builder> {
    @Override
    public BlobPathEntryTimestampTO read(Protocol iprot) throws IOException {
      Builder builder = new Builder();
      return read(iprot, builder);
    }

    /**
     * Fields missing from the input keep whatever the builder already held. A reused builder must
     * be reset() first, or its old values end up in the result.
     */
    public BlobPathEntryTimestampTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata schemeField = iprot.readFieldBegin();
        // type 0 marks the end of the struct
        if (schemeField.typeId == 0) {
          break;
        }
        // Each case checks the wire type before reading. If a known id arrives with the wrong
        // type, it is skipped and that field stays unset instead of throwing. Unknown ids are
        // skipped through the default branch.
        switch (schemeField.fieldId) {
          case 1: {
            // Thrift type 11 is STRING. At field 3, type 10 is I64, read as the long timestamp.
            if (schemeField.typeId == 11) {
              builder.path(iprot.readString());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          case 2: {
            if (schemeField.typeId == 11) {
              builder.filename(iprot.readString());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          case 3: {
            if (schemeField.typeId == 10) {
              builder.localTimestamp(iprot.readI64());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          default:
            ProtocolUtil.skip(iprot, schemeField.typeId);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol oprot, BlobPathEntryTimestampTO struct) throws IOException {
      oprot.writeStructBegin("BlobPathEntryTimestampTO");
      // Field ids and type bytes must match the read cases (1 and 2 as string, 3 as i64), or a
      // round trip would skip the field.
      if (struct.path != null) {
        oprot.writeFieldBegin("path", 1, (byte) 11);
        oprot.writeString(struct.path);
        oprot.writeFieldEnd();
      }
      if (struct.filename != null) {
        oprot.writeFieldBegin("filename", 2, (byte) 11);
        oprot.writeString(struct.filename);
        oprot.writeFieldEnd();
      }
      if (struct.localTimestamp != null) {
        oprot.writeFieldBegin("localTimestamp", 3, (byte) 10);
        oprot.writeI64(struct.localTimestamp);
        oprot.writeFieldEnd();
      }
      // Writes the type-0 stop marker that ends the read loop on the other side.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof BlobPathEntryTimestampTO)) {
      return false;
    }
    BlobPathEntryTimestampTO that = (BlobPathEntryTimestampTO)o;
    // Compares fields null-safely. The == check covers both-null and same-reference cases, and
    // equals handles the rest.
    return 
      ((this.path == that.path) || (this.path != null && this.path.equals(that.path))) &&
      ((this.filename == that.filename) || (this.filename != null && this.filename.equals(that.filename))) &&
      ((this.localTimestamp == that.localTimestamp) || (this.localTimestamp != null && this.localTimestamp.equals(that.localTimestamp)));
  }

  @Override
  public int hashCode() {
    // For each field in turn, the code XORs in the field's hash (0 for null) and then multiplies,
    // and int overflow wraps silently. Because a multiply falls between fields, swapping the path
    // and filename values usually changes the hash.
    int code = 16777619;
    code ^= (path == null) ? 0 : path.hashCode();
    code *= 0x811c9dc5;
    code ^= (filename == null) ? 0 : filename.hashCode();
    code *= 0x811c9dc5;
    code ^= (localTimestamp == null) ? 0 : localTimestamp.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    return "BlobPathEntryTimestampTO{"
      + "path=" + path
      + ", " + "filename=" + filename
      + ", " + "localTimestamp=" + localTimestamp
      + "}";
  }

  public static final class Builder implements StructBuilder<BlobPathEntryTimestampTO> {
    private String path;
    private String filename;
    private Long localTimestamp;

    public Builder() {
    }

    /**
     * Copies a struct into a builder, so a modified copy can be built without touching the
     * immutable original.
     */
    public Builder(BlobPathEntryTimestampTO struct) {
      this.path = struct.path;
      this.filename = struct.filename;
      this.localTimestamp = struct.localTimestamp;
    }

    public Builder path(String path) {
      this.path = path;
      return this;
    }

    public Builder filename(String filename) {
      this.filename = filename;
      return this;
    }

    public Builder localTimestamp(Long localTimestamp) {
      this.localTimestamp = localTimestamp;
      return this;
    }

    @Override
    public void reset() {
      this.path = null;
      this.filename = null;
      this.localTimestamp = null;
    }

    @Override
    public BlobPathEntryTimestampTO build() {
      // No required-field check is made here, so a struct with every field null is a valid result.
      BlobPathEntryTimestampTO result = new BlobPathEntryTimestampTO(this);
      return result;
    }
  }

  public void write(Protocol _oprot) throws IOException {
    ADAPTER.write(_oprot, this);
  }

}
