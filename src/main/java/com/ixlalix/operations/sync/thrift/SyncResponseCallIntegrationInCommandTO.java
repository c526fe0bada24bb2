/*
 * Holds four optional fields (an integer command id, a name, a failure flag and a message text)
 * and reads and writes them as a Thrift struct. The Builder gathers the values, and build() passes
 * the references into the immutable struct. ADAPTER fills a builder from field ids 1 to 4 and
 * writes each non-null field with its id and type, ending with a stop marker.
 * SyncResponseCommandTO embeds one instance as its field 11.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: result of an integration call; on success its Serializer payload follows.
 */
public final class SyncResponseCallIntegrationInCommandTO {
  /**
   * Each field is null when its id was missing from the stream or arrived with an unexpected type.
   */
  public final Integer cmdid;
  public final String integrationInName;
  public final Boolean failedWithException;
  public final String exceptionMessage;

  private SyncResponseCallIntegrationInCommandTO(Builder builder) {
    this.cmdid = builder.cmdid;
    this.integrationInName = builder.integrationInName;
    this.failedWithException = builder.failedWithException;
    this.exceptionMessage = builder.exceptionMessage;
  }

  /**
   * Shared adapter with no fields of its own; the same instance handles every read and write of
   * this struct.
   */
  public static final Adapter<SyncResponseCallIntegrationInCommandTO, Builder> ADAPTER = new SyncResponseCallIntegrationInCommandTOAdapter();

  private static final class SyncResponseCallIntegrationInCommandTOAdapter implements Adapter<SyncResponseCallIntegrationInCommandTO, Builder> {
    @Override
    public SyncResponseCallIntegrationInCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseCallIntegrationInCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // A type id of 0 marks the end of this struct's fields.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Expected types are 8 (i32) for id 1, 11 (string) for ids 2 and 4, and 2 (bool) for
            // id 3; a field with another type is skipped using that type, so the stream stays
            // aligned and the field stays unset.
            if (field.typeId == 8) builder.cmdid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 11) builder.integrationInName(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 2) builder.failedWithException(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 11) builder.exceptionMessage(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            // Ids other than 1 to 4 are skipped, so a peer that sends extra fields can still be
            // read.
            ProtocolUtil.skip(iprot, field.typeId);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // build() checks no combination of fields; a stream holding only a stop marker yields a
      // struct with every field null.
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncResponseCallIntegrationInCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseCallIntegrationInCommandTO");
      // Fields are written in id order and only when non-null, so a struct built from an empty
      // builder produces just the stop marker.
      if (struct.cmdid != null) {
        oprot.writeFieldBegin("cmdid", 1, (byte) 8);
        oprot.writeI32(struct.cmdid);
        oprot.writeFieldEnd();
      }
      if (struct.integrationInName != null) {
        oprot.writeFieldBegin("integrationInName", 2, (byte) 11);
        oprot.writeString(struct.integrationInName);
        oprot.writeFieldEnd();
      }
      if (struct.failedWithException != null) {
        oprot.writeFieldBegin("failedWithException", 3, (byte) 2);
        oprot.writeBool(struct.failedWithException);
        oprot.writeFieldEnd();
      }
      if (struct.exceptionMessage != null) {
        oprot.writeFieldBegin("exceptionMessage", 4, (byte) 11);
        oprot.writeString(struct.exceptionMessage);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncResponseCallIntegrationInCommandTO{"
      + "cmdid=" + cmdid + ", "
      + "integrationInName=" + integrationInName + ", "
      + "failedWithException=" + failedWithException + ", "
      + "exceptionMessage=" + exceptionMessage
      + "}";
  }

  /**
   * Setters return the builder for chaining, and build() leaves the values in place.
   */
  public static final class Builder implements StructBuilder<SyncResponseCallIntegrationInCommandTO> {
    private Integer cmdid;
    private String integrationInName;
    private Boolean failedWithException;
    private String exceptionMessage;

    public Builder() {
    }

    public Builder cmdid(Integer cmdid) { this.cmdid = cmdid; return this; }
    public Builder integrationInName(String integrationInName) { this.integrationInName = integrationInName; return this; }
    public Builder failedWithException(Boolean failedWithException) { this.failedWithException = failedWithException; return this; }
    public Builder exceptionMessage(String exceptionMessage) { this.exceptionMessage = exceptionMessage; return this; }

    /**
     * Clears all four fields back to null, the same state the constructor leaves.
     */
    @Override
    public void reset() {
      this.cmdid = null;
      this.integrationInName = null;
      this.failedWithException = null;
      this.exceptionMessage = null;
    }

    @Override
    public SyncResponseCallIntegrationInCommandTO build() {
      return new SyncResponseCallIntegrationInCommandTO(this);
    }
  }
}
