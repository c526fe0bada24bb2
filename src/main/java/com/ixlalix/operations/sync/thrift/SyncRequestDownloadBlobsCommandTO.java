/*
 * Holds one immutable request to download blobs and converts it to and from the Thrift wire format
 * through the static ADAPTER. Values are gathered in the mutable Builder, either by a caller or by
 * the adapter's read loop, and build() copies them into the final fields. The adapter writes each
 * non-null field with its id and Thrift type code, then a stop marker. It reads fields until that
 * marker, so a field absent on the wire comes back as null. List elements are handed one by one to
 * BlobPathEntryTimestampTO.ADAPTER.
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

/**
 * Thrift struct: asks for all blobs under a path, listing the ones held locally. All fields optional.
 */
public final class SyncRequestDownloadBlobsCommandTO {
  public final Integer cmdid;
  public final Integer applicationid;
  public final String containerName;
  public final String path;
  /**
   * Null means the field was not sent, which differs from an empty list: an empty list is still
   * written as field 5 with a size of zero.
   */
  public final List<BlobPathEntryTimestampTO> existingBlobPathEntryTimestamps;

  private SyncRequestDownloadBlobsCommandTO(Builder builder) {
    this.cmdid = builder.cmdid;
    this.applicationid = builder.applicationid;
    this.containerName = builder.containerName;
    this.path = builder.path;
    // Collections.unmodifiableList wraps the builder's list without copying it, so this field
    // cannot be changed through the struct, but later changes to the list given to the builder
    // still show through.
    this.existingBlobPathEntryTimestamps = builder.existingBlobPathEntryTimestamps == null ? null : Collections.unmodifiableList(builder.existingBlobPathEntryTimestamps);
  }

  public static final Adapter<SyncRequestDownloadBlobsCommandTO, Builder> ADAPTER = new SyncRequestDownloadBlobsCommandTOAdapter();

  private static final class SyncRequestDownloadBlobsCommandTOAdapter implements Adapter<SyncRequestDownloadBlobsCommandTO, Builder> {
    @Override
    public SyncRequestDownloadBlobsCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestDownloadBlobsCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The builder passed in is filled in place, so a field missing from the stream keeps
      // whatever value the builder already held; call reset() before reusing a builder.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is the Thrift STOP marker that the writer emits after the last field; it ends
        // the loop and carries no field id.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is Thrift I32 and 11 is a string; a known field id that arrives with another
            // type is skipped rather than failing the read.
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
            // Type 15 is a Thrift list; each of the meta3.size elements is read as a nested
            // struct, so a size of 3 gives three ADAPTER.read calls.
            if (field.typeId == 15) {
              ListMetadata meta3 = iprot.readListBegin();
              // The list is presized from the count on the wire, and a count of 0 still yields an
              // empty, non-null list.
              List<BlobPathEntryTimestampTO> container2 = new ArrayList<BlobPathEntryTimestampTO>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                container2.add(BlobPathEntryTimestampTO.ADAPTER.read(iprot));
              }
              iprot.readListEnd();
              builder.existingBlobPathEntryTimestamps(container2);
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
    public void write(Protocol oprot, SyncRequestDownloadBlobsCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestDownloadBlobsCommandTO");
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
      if (struct.existingBlobPathEntryTimestamps != null) {
        oprot.writeFieldBegin("existingBlobPathEntryTimestamps", 5, (byte) 15);
        // Type 12 marks the elements as structs, matching what the read side decodes in field 5;
        // the size is written first, so the list must not change while it is being written.
        oprot.writeListBegin((byte) 12, struct.existingBlobPathEntryTimestamps.size());
        for (BlobPathEntryTimestampTO item4 : struct.existingBlobPathEntryTimestamps) {
          BlobPathEntryTimestampTO.ADAPTER.write(oprot, item4);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends the reader's loop; without it the reader would take the
      // following bytes as another field header.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncRequestDownloadBlobsCommandTO{"
      + "cmdid=" + cmdid + ", "
      + "applicationid=" + applicationid + ", "
      + "containerName=" + containerName + ", "
      + "path=" + path + ", "
      + "existingBlobPathEntryTimestamps=" + existingBlobPathEntryTimestamps
      + "}";
  }

  /**
   * build() can be called more than once; each call makes a new struct from the current values,
   * and those structs share any list that was passed in.
   */
  public static final class Builder implements StructBuilder<SyncRequestDownloadBlobsCommandTO> {
    private Integer cmdid;
    private Integer applicationid;
    private String containerName;
    private String path;
    private List<BlobPathEntryTimestampTO> existingBlobPathEntryTimestamps;

    public Builder() {
    }

    public Builder cmdid(Integer cmdid) { this.cmdid = cmdid; return this; }
    public Builder applicationid(Integer applicationid) { this.applicationid = applicationid; return this; }
    public Builder containerName(String containerName) { this.containerName = containerName; return this; }
    public Builder path(String path) { this.path = path; return this; }
    public Builder existingBlobPathEntryTimestamps(List<BlobPathEntryTimestampTO> existingBlobPathEntryTimestamps) { this.existingBlobPathEntryTimestamps = existingBlobPathEntryTimestamps; return this; }

    /**
     * Sets every field back to null so one builder can be reused for another read without carrying
     * values over.
     */
    @Override
    public void reset() {
      this.cmdid = null;
      this.applicationid = null;
      this.containerName = null;
      this.path = null;
      this.existingBlobPathEntryTimestamps = null;
    }

    @Override
    public SyncRequestDownloadBlobsCommandTO build() {
      return new SyncRequestDownloadBlobsCommandTO(this);
    }
  }
}
