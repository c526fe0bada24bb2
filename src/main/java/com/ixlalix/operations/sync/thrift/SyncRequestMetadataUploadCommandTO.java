/*
 * Holds an immutable pair of optional 64-bit values, a minimum and a maximum barcode scan
 * timestamp, and moves it to and from the Thrift wire format through the static ADAPTER. The
 * Builder gathers the two values and build() freezes them. The adapter writes only non-null values
 * and reads fields until the stop marker, so a value that was not sent reads back as null.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: time range of barcode scans. All fields optional.
 */
public final class SyncRequestMetadataUploadCommandTO {
  public final Long minBarcodeScanTimestamp;
  /**
   * No check here relates the two values, so a maximum below the minimum passes through read and
   * write unchanged.
   */
  public final Long maxBarcodeScanTimestamp;

  private SyncRequestMetadataUploadCommandTO(Builder builder) {
    this.minBarcodeScanTimestamp = builder.minBarcodeScanTimestamp;
    this.maxBarcodeScanTimestamp = builder.maxBarcodeScanTimestamp;
  }

  public static final Adapter<SyncRequestMetadataUploadCommandTO, Builder> ADAPTER = new SyncRequestMetadataUploadCommandTOAdapter();

  private static final class SyncRequestMetadataUploadCommandTOAdapter implements Adapter<SyncRequestMetadataUploadCommandTO, Builder> {
    @Override
    public SyncRequestMetadataUploadCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestMetadataUploadCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The given builder is filled in place; a value absent from the stream keeps whatever the
      // builder held before.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type 0 is the STOP marker that ends the field list.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 10 is Thrift I64; a field 1 sent as any other type, such as an I32, is skipped
            // and leaves the value null rather than being widened.
            if (field.typeId == 10) builder.minBarcodeScanTimestamp(iprot.readI64()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 10) builder.maxBarcodeScanTimestamp(iprot.readI64()); else ProtocolUtil.skip(iprot, field.typeId);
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
    public void write(Protocol oprot, SyncRequestMetadataUploadCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestMetadataUploadCommandTO");
      if (struct.minBarcodeScanTimestamp != null) {
        oprot.writeFieldBegin("minBarcodeScanTimestamp", 1, (byte) 10);
        // writeI64 takes a primitive, so the Long is unboxed here; the null check above prevents a
        // NullPointerException.
        oprot.writeI64(struct.minBarcodeScanTimestamp);
        oprot.writeFieldEnd();
      }
      if (struct.maxBarcodeScanTimestamp != null) {
        oprot.writeFieldBegin("maxBarcodeScanTimestamp", 2, (byte) 10);
        oprot.writeI64(struct.maxBarcodeScanTimestamp);
        oprot.writeFieldEnd();
      }
      // Emits the marker that the reader's loop stops on.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncRequestMetadataUploadCommandTO{"
      + "minBarcodeScanTimestamp=" + minBarcodeScanTimestamp + ", "
      + "maxBarcodeScanTimestamp=" + maxBarcodeScanTimestamp
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncRequestMetadataUploadCommandTO> {
    private Long minBarcodeScanTimestamp;
    private Long maxBarcodeScanTimestamp;

    public Builder() {
    }

    public Builder minBarcodeScanTimestamp(Long minBarcodeScanTimestamp) { this.minBarcodeScanTimestamp = minBarcodeScanTimestamp; return this; }
    public Builder maxBarcodeScanTimestamp(Long maxBarcodeScanTimestamp) { this.maxBarcodeScanTimestamp = maxBarcodeScanTimestamp; return this; }

    /**
     * Returns both values to null so the builder can be reused.
     */
    @Override
    public void reset() {
      this.minBarcodeScanTimestamp = null;
      this.maxBarcodeScanTimestamp = null;
    }

    @Override
    public SyncRequestMetadataUploadCommandTO build() {
      return new SyncRequestMetadataUploadCommandTO(this);
    }
  }
}
