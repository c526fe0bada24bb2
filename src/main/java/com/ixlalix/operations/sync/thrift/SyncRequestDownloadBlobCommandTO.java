/*
 * Holds a blob download request as immutable public fields (two i32 ids, three strings and a
 * 64-bit localTimestamp) and converts it to and from a Thrift protocol through ADAPTER. read
 * collects each recognised field into a Builder until the stop marker and then builds. write emits
 * non-null fields in id order and ends with the stop marker. A missing field stays null on both
 * sides.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: asks for one blob newer than localTimestamp. All fields optional.
 */
public final class SyncRequestDownloadBlobCommandTO {
  /**
   * Each field is tied to a fixed id from 1 to 6 and a Thrift type in both read and write;
   * changing one side without the other makes read skip that value.
   */
  public final Integer cmdid;
  public final Integer applicationid;
  public final String containerName;
  public final String path;
  public final String filename;
  /**
   * A Long, so it carries the full 64-bit value sent as a Thrift i64 (type 10).
   */
  public final Long localTimestamp;

  private SyncRequestDownloadBlobCommandTO(Builder builder) {
    this.cmdid = builder.cmdid;
    this.applicationid = builder.applicationid;
    this.containerName = builder.containerName;
    this.path = builder.path;
    this.filename = builder.filename;
    this.localTimestamp = builder.localTimestamp;
  }

  public static final Adapter<SyncRequestDownloadBlobCommandTO, Builder> ADAPTER = new SyncRequestDownloadBlobCommandTOAdapter();

  private static final class SyncRequestDownloadBlobCommandTOAdapter implements Adapter<SyncRequestDownloadBlobCommandTO, Builder> {
    @Override
    public SyncRequestDownloadBlobCommandTO read(Protocol iprot) throws IOException {
      // A fresh Builder leaves any field absent from the stream null.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestDownloadBlobCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The supplied builder is not cleared, so earlier values stay unless the stream repeats
      // their id; a repeated id keeps the later value.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type 0 is the stop marker written by writeFieldStop.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 8) builder.cmdid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 8) builder.applicationid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 11) builder.containerName(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 11) builder.path(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            if (field.typeId == 11) builder.filename(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 6:
            // Only type 10 is accepted; for example, a timestamp sent as an i32 (type 8) is
            // skipped, leaving localTimestamp null.
            if (field.typeId == 10) builder.localTimestamp(iprot.readI64()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // Closes every field, read or skipped, so the next readFieldBegin starts at a field
        // header.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncRequestDownloadBlobCommandTO struct) throws IOException {
      // Fields go out in id order 1 to 6, each with the type id read expects.
      oprot.writeStructBegin("SyncRequestDownloadBlobCommandTO");
      if (struct.cmdid != null) {
        oprot.writeFieldBegin("cmdid", 1, (byte) 8);
        oprot.writeI32(struct.cmdid);
        oprot.writeFieldEnd();
      }
      if (struct.applicationid != null) {
        oprot.writeFieldBegin("applicationid", 2, (byte) 8);
        oprot.writeI32(struct.applicationid);
        oprot.writeFieldEnd();
      }
      if (struct.containerName != null) {
        oprot.writeFieldBegin("containerName", 3, (byte) 11);
        oprot.writeString(struct.containerName);
        oprot.writeFieldEnd();
      }
      if (struct.path != null) {
        oprot.writeFieldBegin("path", 4, (byte) 11);
        oprot.writeString(struct.path);
        oprot.writeFieldEnd();
      }
      if (struct.filename != null) {
        oprot.writeFieldBegin("filename", 5, (byte) 11);
        oprot.writeString(struct.filename);
        oprot.writeFieldEnd();
      }
      if (struct.localTimestamp != null) {
        // A value such as 1000L is written as an i64 in field 6 and read back with readI64.
        oprot.writeFieldBegin("localTimestamp", 6, (byte) 10);
        oprot.writeI64(struct.localTimestamp);
        oprot.writeFieldEnd();
      }
      // Without the stop marker, read would keep treating the following bytes as field headers.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncRequestDownloadBlobCommandTO{"
      + "cmdid=" + cmdid + ", "
      + "applicationid=" + applicationid + ", "
      + "containerName=" + containerName + ", "
      + "path=" + path + ", "
      + "filename=" + filename + ", "
      + "localTimestamp=" + localTimestamp
      + "}";
  }

  /**
   * Setters store the value and return this; null clears a field so write omits it.
   */
  public static final class Builder implements StructBuilder<SyncRequestDownloadBlobCommandTO> {
    private Integer cmdid;
    private Integer applicationid;
    private String containerName;
    private String path;
    private String filename;
    private Long localTimestamp;

    public Builder() {
    }

    public Builder cmdid(Integer cmdid) { this.cmdid = cmdid; return this; }
    public Builder applicationid(Integer applicationid) { this.applicationid = applicationid; return this; }
    public Builder containerName(String containerName) { this.containerName = containerName; return this; }
    public Builder path(String path) { this.path = path; return this; }
    public Builder filename(String filename) { this.filename = filename; return this; }
    public Builder localTimestamp(Long localTimestamp) { this.localTimestamp = localTimestamp; return this; }

    @Override
    public void reset() {
      this.cmdid = null;
      this.applicationid = null;
      this.containerName = null;
      this.path = null;
      this.filename = null;
      this.localTimestamp = null;
    }

    @Override
    public SyncRequestDownloadBlobCommandTO build() {
      return new SyncRequestDownloadBlobCommandTO(this);
    }
  }
}
