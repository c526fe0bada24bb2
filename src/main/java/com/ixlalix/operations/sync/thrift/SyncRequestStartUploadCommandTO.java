/*
 * Holds an immutable request with one optional integer, a connection timeout in seconds, and
 * converts it to and from the Thrift wire format through the static ADAPTER. The Builder gathers
 * the value and build() freezes it. The adapter writes it as field 1 only when it is set, so an
 * unset timeout reads back as null.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: first request command, the sync timeout in seconds.
 */
public final class SyncRequestStartUploadCommandTO {
  /**
   * Null means not sent; the value is taken as given, with no range check here, so zero or a
   * negative number passes through.
   */
  public final Integer syncConnectionTimeoutSeconds;

  private SyncRequestStartUploadCommandTO(Builder builder) {
    this.syncConnectionTimeoutSeconds = builder.syncConnectionTimeoutSeconds;
  }

  public static final Adapter<SyncRequestStartUploadCommandTO, Builder> ADAPTER = new SyncRequestStartUploadCommandTOAdapter();

  private static final class SyncRequestStartUploadCommandTOAdapter implements Adapter<SyncRequestStartUploadCommandTO, Builder> {
    @Override
    public SyncRequestStartUploadCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestStartUploadCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // Fills the given builder in place, so an absent field keeps the builder's previous value.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Field 1 must be type 8, Thrift I32; if it arrives as anything else it is skipped and
            // the timeout stays null.
            if (field.typeId == 8) builder.syncConnectionTimeoutSeconds(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            // Any other field id is skipped, so extra fields from a sender do not break the read.
            ProtocolUtil.skip(iprot, field.typeId);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncRequestStartUploadCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestStartUploadCommandTO");
      if (struct.syncConnectionTimeoutSeconds != null) {
        oprot.writeFieldBegin("syncConnectionTimeoutSeconds", 1, (byte) 8);
        oprot.writeI32(struct.syncConnectionTimeoutSeconds);
        oprot.writeFieldEnd();
      }
      // Ends the field list that the reader loops over until it sees this marker.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncRequestStartUploadCommandTO{"
      + "syncConnectionTimeoutSeconds=" + syncConnectionTimeoutSeconds
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncRequestStartUploadCommandTO> {
    private Integer syncConnectionTimeoutSeconds;

    public Builder() {
    }

    public Builder syncConnectionTimeoutSeconds(Integer syncConnectionTimeoutSeconds) { this.syncConnectionTimeoutSeconds = syncConnectionTimeoutSeconds; return this; }

    @Override
    public void reset() {
      this.syncConnectionTimeoutSeconds = null;
    }

    @Override
    public SyncRequestStartUploadCommandTO build() {
      return new SyncRequestStartUploadCommandTO(this);
    }
  }
}
