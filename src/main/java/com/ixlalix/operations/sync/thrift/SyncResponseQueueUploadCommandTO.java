/*
 * Carries the cmdid that the server returns for an uploaded queue entry, and converts it to and
 * from Thrift. ADAPTER.read loops over field headers until STOP and keeps field 1 only when it is
 * an i32, then builds through the Builder. ADAPTER.write sends field 1 only when cmdid is set.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: acknowledges an uploaded queue entry by its cmdid.
 */
public final class SyncResponseQueueUploadCommandTO {
  /**
   * Boxed: null means the field was absent, which is distinct from a cmdid of 0.
   */
  public final Integer cmdid;

  private SyncResponseQueueUploadCommandTO(Builder builder) {
    this.cmdid = builder.cmdid;
  }

  public static final Adapter<SyncResponseQueueUploadCommandTO, Builder> ADAPTER = new SyncResponseQueueUploadCommandTOAdapter();

  private static final class SyncResponseQueueUploadCommandTOAdapter implements Adapter<SyncResponseQueueUploadCommandTO, Builder> {
    @Override
    public SyncResponseQueueUploadCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseQueueUploadCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type 0 is STOP and ends the struct.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is i32; a cmdid sent with any other type is skipped, leaving cmdid null.
            if (field.typeId == 8) builder.cmdid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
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
    public void write(Protocol oprot, SyncResponseQueueUploadCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseQueueUploadCommandTO");
      if (struct.cmdid != null) {
        oprot.writeFieldBegin("cmdid", 1, (byte) 8);
        oprot.writeI32(struct.cmdid);
        oprot.writeFieldEnd();
      }
      // STOP lets read's loop end; an empty struct is just STOP.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncResponseQueueUploadCommandTO{"
      + "cmdid=" + cmdid
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncResponseQueueUploadCommandTO> {
    private Integer cmdid;

    public Builder() {
    }

    public Builder cmdid(Integer cmdid) { this.cmdid = cmdid; return this; }

    @Override
    public void reset() {
      this.cmdid = null;
    }

    @Override
    public SyncResponseQueueUploadCommandTO build() {
      return new SyncResponseQueueUploadCommandTO(this);
    }
  }
}
