/*
 * Holds one immutable client error report and converts it to and from the Thrift wire format
 * through the static ADAPTER. The Builder collects values, from a caller or from the adapter's
 * read loop, and build() copies them into the final fields. Both enum fields travel as their
 * numeric value and are turned back into constants with findByValue. Unknown field ids are
 * skipped, but an enum number with no matching constant stops the whole read with a
 * ThriftException.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.ThriftException;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: one stored client error. All fields optional.
 */
public final class SyncRequestErrorUploadCommandTO {
  public final Integer applicationid;
  public final String otherkey;
  public final String additonal;
  public final String stacktrace;
  /**
   * Sent as severity.value: for example WARNING goes out as 3, and a 3 read back yields WARNING.
   */
  public final SyncRequestErrorSeverityTO severity;
  public final MonitoringOperationsTO operation;

  private SyncRequestErrorUploadCommandTO(Builder builder) {
    this.applicationid = builder.applicationid;
    this.otherkey = builder.otherkey;
    this.additonal = builder.additonal;
    this.stacktrace = builder.stacktrace;
    this.severity = builder.severity;
    this.operation = builder.operation;
  }

  public static final Adapter<SyncRequestErrorUploadCommandTO, Builder> ADAPTER = new SyncRequestErrorUploadCommandTOAdapter();

  private static final class SyncRequestErrorUploadCommandTOAdapter implements Adapter<SyncRequestErrorUploadCommandTO, Builder> {
    @Override
    public SyncRequestErrorUploadCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestErrorUploadCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The given builder is filled in place, so fields absent from the stream keep the builder's
      // current values; reset() it before reuse.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type 0 is the STOP marker written after the last field, which ends the loop.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is Thrift I32 and 11 is a string; a known field id that arrives with another
            // type is skipped instead of failing.
            if (field.typeId == 8) builder.applicationid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 11) builder.otherkey(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 11) builder.additonal(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 11) builder.stacktrace(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            if (field.typeId == 8) {
              int value1 = iprot.readI32();
              // findByValue returns null for any number outside 1 to 4, for example 7.
              SyncRequestErrorSeverityTO enumValue2 = SyncRequestErrorSeverityTO.findByValue(value1);
              // A null here aborts the read with a PROTOCOL_ERROR instead of leaving severity
              // unset, so one severity number this reader has no constant for makes the entire
              // struct unreadable, and the stream is left partway through the struct.
              if (enumValue2 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SyncRequestErrorSeverityTO: " + value1);
              }
              builder.severity(enumValue2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == 8) {
              int value3 = iprot.readI32();
              MonitoringOperationsTO enumValue4 = MonitoringOperationsTO.findByValue(value3);
              // The same rule applies to operation: any number for which
              // MonitoringOperationsTO.findByValue returns null fails the read here.
              if (enumValue4 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MonitoringOperationsTO: " + value3);
              }
              builder.operation(enumValue4);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // Runs after every handled or skipped field so that each readFieldBegin is paired with its
        // end.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncRequestErrorUploadCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestErrorUploadCommandTO");
      if (struct.applicationid != null) {
        oprot.writeFieldBegin("applicationid", 1, (byte) 8);
        oprot.writeI32(struct.applicationid);
        oprot.writeFieldEnd();
      }
      if (struct.otherkey != null) {
        oprot.writeFieldBegin("otherkey", 2, (byte) 11);
        oprot.writeString(struct.otherkey);
        oprot.writeFieldEnd();
      }
      if (struct.additonal != null) {
        oprot.writeFieldBegin("additonal", 3, (byte) 11);
        oprot.writeString(struct.additonal);
        oprot.writeFieldEnd();
      }
      if (struct.stacktrace != null) {
        oprot.writeFieldBegin("stacktrace", 4, (byte) 11);
        oprot.writeString(struct.stacktrace);
        oprot.writeFieldEnd();
      }
      if (struct.severity != null) {
        oprot.writeFieldBegin("severity", 5, (byte) 8);
        // Only the number goes on the wire, so renaming a constant leaves the format alone, but
        // changing its value changes what readers decode.
        oprot.writeI32(struct.severity.value);
        oprot.writeFieldEnd();
      }
      if (struct.operation != null) {
        oprot.writeFieldBegin("operation", 6, (byte) 8);
        oprot.writeI32(struct.operation.value);
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends the reader's field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // The full stacktrace text is included, so the result can be long.
    return "SyncRequestErrorUploadCommandTO{"
      + "applicationid=" + applicationid + ", "
      + "otherkey=" + otherkey + ", "
      + "additonal=" + additonal + ", "
      + "stacktrace=" + stacktrace + ", "
      + "severity=" + severity + ", "
      + "operation=" + operation
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncRequestErrorUploadCommandTO> {
    private Integer applicationid;
    private String otherkey;
    private String additonal;
    private String stacktrace;
    private SyncRequestErrorSeverityTO severity;
    private MonitoringOperationsTO operation;

    public Builder() {
    }

    public Builder applicationid(Integer applicationid) { this.applicationid = applicationid; return this; }
    public Builder otherkey(String otherkey) { this.otherkey = otherkey; return this; }
    public Builder additonal(String additonal) { this.additonal = additonal; return this; }
    public Builder stacktrace(String stacktrace) { this.stacktrace = stacktrace; return this; }
    public Builder severity(SyncRequestErrorSeverityTO severity) { this.severity = severity; return this; }
    public Builder operation(MonitoringOperationsTO operation) { this.operation = operation; return this; }

    /**
     * Sets all six fields to null so the builder can be reused across reads.
     */
    @Override
    public void reset() {
      this.applicationid = null;
      this.otherkey = null;
      this.additonal = null;
      this.stacktrace = null;
      this.severity = null;
      this.operation = null;
    }

    @Override
    public SyncRequestErrorUploadCommandTO build() {
      return new SyncRequestErrorUploadCommandTO(this);
    }
  }
}
