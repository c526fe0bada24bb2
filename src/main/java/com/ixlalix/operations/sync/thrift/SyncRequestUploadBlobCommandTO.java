/*
 * Holds one immutable request to upload or delete a blob and converts it to and from the Thrift
 * wire format through the static ADAPTER. The Builder collects values, from a caller or from the
 * read loop, and build() copies them into final fields, wrapping the metadata map read-only. The
 * adapter writes each non-null field in id order 1 to 9 and then a stop marker. Reading loops
 * until that marker and skips unknown or mistyped fields, so anything not sent comes back null.
 * Metadata travels as a map of string keys to string values.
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
 * Thrift struct: uploads a blob (its bytes follow) or deletes it (deleteEntry). All fields optional.
 */
public final class SyncRequestUploadBlobCommandTO {
  public final Integer cmdid;
  public final Integer applicationid;
  public final String containerName;
  public final String path;
  public final String filename;
  /**
   * Boxed so that three states survive the wire: null is not sent, while true and false are each
   * written as field 6.
   */
  public final Boolean deleteEntry;
  public final String mimeType;
  /**
   * Null means not sent; an empty map is still written with size zero and reads back as an empty
   * map.
   */
  public final Map<String, String> metadata;
  public final Integer ttl;

  private SyncRequestUploadBlobCommandTO(Builder builder) {
    this.cmdid = builder.cmdid;
    this.applicationid = builder.applicationid;
    this.containerName = builder.containerName;
    this.path = builder.path;
    this.filename = builder.filename;
    this.deleteEntry = builder.deleteEntry;
    this.mimeType = builder.mimeType;
    // unmodifiableMap wraps the builder's map without copying it, so later changes to that map
    // show through this field.
    this.metadata = builder.metadata == null ? null : Collections.unmodifiableMap(builder.metadata);
    this.ttl = builder.ttl;
  }

  public static final Adapter<SyncRequestUploadBlobCommandTO, Builder> ADAPTER = new SyncRequestUploadBlobCommandTOAdapter();

  private static final class SyncRequestUploadBlobCommandTOAdapter implements Adapter<SyncRequestUploadBlobCommandTO, Builder> {
    @Override
    public SyncRequestUploadBlobCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestUploadBlobCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The given builder is filled in place; a field missing from the stream keeps the builder's
      // earlier value.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type 0 is the STOP marker after the last field.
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
            // Type 2 is Thrift bool; a field 6 of another type is skipped, which leaves
            // deleteEntry null rather than false.
            if (field.typeId == 2) builder.deleteEntry(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 7:
            if (field.typeId == 11) builder.mimeType(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 8:
            // Type 13 is a Thrift map; both key and value are read as strings.
            if (field.typeId == 13) {
              MapMetadata meta3 = iprot.readMapBegin();
              Map<String, String> container2 = new HashMap<String, String>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                // Java evaluates arguments left to right, so the first string read is the key and
                // the second the value; a repeated key replaces the earlier pair, so the map can
                // end up with fewer than meta3.size entries.
                container2.put(iprot.readString(), iprot.readString());
              }
              iprot.readMapEnd();
              builder.metadata(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 9:
            // Type 8 is Thrift I32; no unit or range is applied to ttl here.
            if (field.typeId == 8) builder.ttl(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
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
    public void write(Protocol oprot, SyncRequestUploadBlobCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestUploadBlobCommandTO");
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
      if (struct.deleteEntry != null) {
        oprot.writeFieldBegin("deleteEntry", 6, (byte) 2);
        oprot.writeBool(struct.deleteEntry);
        oprot.writeFieldEnd();
      }
      if (struct.mimeType != null) {
        oprot.writeFieldBegin("mimeType", 7, (byte) 11);
        oprot.writeString(struct.mimeType);
        oprot.writeFieldEnd();
      }
      if (struct.metadata != null) {
        oprot.writeFieldBegin("metadata", 8, (byte) 13);
        // Key and value types are both written as 11, string, which is what the read side expects;
        // the size written first must equal the number of pairs that follow.
        oprot.writeMapBegin((byte) 11, (byte) 11, struct.metadata.size());
        // Pairs go out in the supplied map's own iteration order, so the bytes written depend on
        // the kind of map that was supplied.
        for (Map.Entry<String, String> item4 : struct.metadata.entrySet()) {
          oprot.writeString(item4.getKey());
          oprot.writeString(item4.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.ttl != null) {
        oprot.writeFieldBegin("ttl", 9, (byte) 8);
        oprot.writeI32(struct.ttl);
        oprot.writeFieldEnd();
      }
      // Ends the field list that the reader loops over.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncRequestUploadBlobCommandTO{"
      + "cmdid=" + cmdid + ", "
      + "applicationid=" + applicationid + ", "
      + "containerName=" + containerName + ", "
      + "path=" + path + ", "
      + "filename=" + filename + ", "
      + "deleteEntry=" + deleteEntry + ", "
      + "mimeType=" + mimeType + ", "
      + "metadata=" + metadata + ", "
      + "ttl=" + ttl
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncRequestUploadBlobCommandTO> {
    private Integer cmdid;
    private Integer applicationid;
    private String containerName;
    private String path;
    private String filename;
    private Boolean deleteEntry;
    private String mimeType;
    private Map<String, String> metadata;
    private Integer ttl;

    public Builder() {
    }

    public Builder cmdid(Integer cmdid) { this.cmdid = cmdid; return this; }
    public Builder applicationid(Integer applicationid) { this.applicationid = applicationid; return this; }
    public Builder containerName(String containerName) { this.containerName = containerName; return this; }
    public Builder path(String path) { this.path = path; return this; }
    public Builder filename(String filename) { this.filename = filename; return this; }
    public Builder deleteEntry(Boolean deleteEntry) { this.deleteEntry = deleteEntry; return this; }
    public Builder mimeType(String mimeType) { this.mimeType = mimeType; return this; }
    public Builder metadata(Map<String, String> metadata) { this.metadata = metadata; return this; }
    public Builder ttl(Integer ttl) { this.ttl = ttl; return this; }

    /**
     * Resets all nine fields to null so the builder can be reused.
     */
    @Override
    public void reset() {
      this.cmdid = null;
      this.applicationid = null;
      this.containerName = null;
      this.path = null;
      this.filename = null;
      this.deleteEntry = null;
      this.mimeType = null;
      this.metadata = null;
      this.ttl = null;
    }

    @Override
    public SyncRequestUploadBlobCommandTO build() {
      return new SyncRequestUploadBlobCommandTO(this);
    }
  }
}
