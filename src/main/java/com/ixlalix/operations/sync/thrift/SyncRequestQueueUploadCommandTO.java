/*
 * Holds one immutable queue upload request and converts it to and from the Thrift wire format
 * through the static ADAPTER. The Builder collects three integer ids and four strings, from a
 * caller or from the read loop, and build() copies them into final fields. Fields are written in
 * id order 1 to 7, each only when non-null, followed by a stop marker. Reading loops until that
 * marker, so anything not sent comes back null.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: uploads one queue entry; its bytes follow. All fields optional.
 */
public final class SyncRequestQueueUploadCommandTO {
  public final Integer cmdid;
  public final Integer applicationid;
  public final Integer thingid;
  public final String queueName;
  public final String entryKey;
  public final String partitionKey;
  /**
   * A free-form string on the wire; nothing here restricts its values.
   */
  public final String type;

  private SyncRequestQueueUploadCommandTO(Builder builder) {
    this.cmdid = builder.cmdid;
    this.applicationid = builder.applicationid;
    this.thingid = builder.thingid;
    this.queueName = builder.queueName;
    this.entryKey = builder.entryKey;
    this.partitionKey = builder.partitionKey;
    this.type = builder.type;
  }

  public static final Adapter<SyncRequestQueueUploadCommandTO, Builder> ADAPTER = new SyncRequestQueueUploadCommandTOAdapter();

  private static final class SyncRequestQueueUploadCommandTOAdapter implements Adapter<SyncRequestQueueUploadCommandTO, Builder> {
    @Override
    public SyncRequestQueueUploadCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestQueueUploadCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // Fills the builder passed in, so fields missing from the stream keep that builder's earlier
      // values; reset() it before reuse.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type 0 is the STOP marker that follows the last field.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is Thrift I32; fields 1 to 3 accept only that, and a matching id with another
            // type is skipped, leaving the value null.
            if (field.typeId == 8) builder.cmdid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 8) builder.applicationid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 8) builder.thingid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            // Type 11 is a Thrift string, the only type fields 4 to 7 accept.
            if (field.typeId == 11) builder.queueName(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            if (field.typeId == 11) builder.entryKey(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 6:
            if (field.typeId == 11) builder.partitionKey(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 7:
            if (field.typeId == 11) builder.type(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            // An id outside 1 to 7, for example 8, is skipped whole whatever its type, so extra
            // fields from a sender do not break the read.
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // Called for skipped fields too, so each readFieldBegin stays paired with its end.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncRequestQueueUploadCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestQueueUploadCommandTO");
      if (struct.cmdid != null) {
        oprot.writeFieldBegin("cmdid", 1, (byte) 8);
        // writeI32 takes an int, so the Integer is unboxed; the null guard prevents a
        // NullPointerException.
        oprot.writeI32(struct.cmdid);
        oprot.writeFieldEnd();
      }
      if (struct.applicationid != null) {
        oprot.writeFieldBegin("applicationid", 2, (byte) 8);
        oprot.writeI32(struct.applicationid);
        oprot.writeFieldEnd();
      }
      if (struct.thingid != null) {
        oprot.writeFieldBegin("thingid", 3, (byte) 8);
        oprot.writeI32(struct.thingid);
        oprot.writeFieldEnd();
      }
      if (struct.queueName != null) {
        oprot.writeFieldBegin("queueName", 4, (byte) 11);
        oprot.writeString(struct.queueName);
        oprot.writeFieldEnd();
      }
      if (struct.entryKey != null) {
        oprot.writeFieldBegin("entryKey", 5, (byte) 11);
        oprot.writeString(struct.entryKey);
        oprot.writeFieldEnd();
      }
      if (struct.partitionKey != null) {
        oprot.writeFieldBegin("partitionKey", 6, (byte) 11);
        oprot.writeString(struct.partitionKey);
        oprot.writeFieldEnd();
      }
      if (struct.type != null) {
        oprot.writeFieldBegin("type", 7, (byte) 11);
        oprot.writeString(struct.type);
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncRequestQueueUploadCommandTO{"
      + "cmdid=" + cmdid + ", "
      + "applicationid=" + applicationid + ", "
      + "thingid=" + thingid + ", "
      + "queueName=" + queueName + ", "
      + "entryKey=" + entryKey + ", "
      + "partitionKey=" + partitionKey + ", "
      + "type=" + type
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncRequestQueueUploadCommandTO> {
    private Integer cmdid;
    private Integer applicationid;
    private Integer thingid;
    private String queueName;
    private String entryKey;
    private String partitionKey;
    private String type;

    public Builder() {
    }

    public Builder cmdid(Integer cmdid) { this.cmdid = cmdid; return this; }
    public Builder applicationid(Integer applicationid) { this.applicationid = applicationid; return this; }
    public Builder thingid(Integer thingid) { this.thingid = thingid; return this; }
    public Builder queueName(String queueName) { this.queueName = queueName; return this; }
    public Builder entryKey(String entryKey) { this.entryKey = entryKey; return this; }
    public Builder partitionKey(String partitionKey) { this.partitionKey = partitionKey; return this; }
    public Builder type(String type) { this.type = type; return this; }

    /**
     * Clears all seven fields to null so the builder can be reused.
     */
    @Override
    public void reset() {
      this.cmdid = null;
      this.applicationid = null;
      this.thingid = null;
      this.queueName = null;
      this.entryKey = null;
      this.partitionKey = null;
      this.type = null;
    }

    @Override
    public SyncRequestQueueUploadCommandTO build() {
      return new SyncRequestQueueUploadCommandTO(this);
    }
  }
}
