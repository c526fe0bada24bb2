/*
 * Carries a server message (severity, text, monitoring fields and technical details) and converts
 * it to and from Thrift. ADAPTER.read fills a Builder field by field from the protocol and then
 * calls build. ADAPTER.write emits the six fields in id order. The Builder is the only way to set
 * fields, since the private constructor takes one. Every field may be null, so a struct built from
 * an empty Builder is valid.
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
 * Thrift struct: a message from the server to the app. All fields optional.
 */
public final class SyncResponseMessageCommandTO {
  /**
   * Field id 1, sent as an i32 holding the enum's value; the other fields take ids 2 to 6 in
   * declaration order.
   */
  public final SyncResponseMessageSeverityTO severity;
  public final String text;
  public final String monitoringObject;
  public final String monitoringOperation;
  /**
   * Boxed so that absence (null) differs from zero; travels as a Thrift i64 (type 10).
   */
  public final Long monitoringTimestamp;
  public final String technicaldetails;

  /**
   * Copies the builder's values as they are at build time; setting a builder field afterwards
   * replaces the builder's reference and does not reach this struct.
   */
  private SyncResponseMessageCommandTO(Builder builder) {
    this.severity = builder.severity;
    this.text = builder.text;
    this.monitoringObject = builder.monitoringObject;
    this.monitoringOperation = builder.monitoringOperation;
    this.monitoringTimestamp = builder.monitoringTimestamp;
    this.technicaldetails = builder.technicaldetails;
  }

  /**
   * One stateless codec instance serves every read and write.
   */
  public static final Adapter<SyncResponseMessageCommandTO, Builder> ADAPTER = new SyncResponseMessageCommandTOAdapter();

  private static final class SyncResponseMessageCommandTOAdapter implements Adapter<SyncResponseMessageCommandTO, Builder> {
    @Override
    public SyncResponseMessageCommandTO read(Protocol iprot) throws IOException {
      // Starts from a fresh Builder; with the two-argument form, any field the stream lacks keeps
      // whatever the passed Builder already held.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseMessageCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is Thrift's STOP marker, which ends the struct; fields may arrive in any order
        // before it.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is i32. A number outside the enum (e.g. 2, since only 0 and 1 are known)
            // throws a protocol error instead of being skipped, so one unknown severity fails the
            // whole read.
            if (field.typeId == 8) {
              int value1 = iprot.readI32();
              SyncResponseMessageSeverityTO enumValue2 = SyncResponseMessageSeverityTO.findByValue(value1);
              if (enumValue2 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SyncResponseMessageSeverityTO: " + value1);
              }
              builder.severity(enumValue2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            // Type 11 is string; fields 2, 3, 4 and 6 all use this read-or-skip pattern.
            if (field.typeId == 11) builder.text(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 11) builder.monitoringObject(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 11) builder.monitoringOperation(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            // Type 10 is i64; the primitive result is boxed on its way into the builder.
            if (field.typeId == 10) builder.monitoringTimestamp(iprot.readI64()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 6:
            if (field.typeId == 11) builder.technicaldetails(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            // Skipping consumes the field's bytes so the next readFieldBegin lands on the
            // following field header; a field id such as 7 is dropped this way.
            ProtocolUtil.skip(iprot, field.typeId);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // A struct that carried only STOP still builds, with all six members null.
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncResponseMessageCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseMessageCommandTO");
      // Each field goes out with the same id and type that read checks for, so a written struct
      // reads back with the same values.
      if (struct.severity != null) {
        oprot.writeFieldBegin("severity", 1, (byte) 8);
        oprot.writeI32(struct.severity.value);
        oprot.writeFieldEnd();
      }
      if (struct.text != null) {
        oprot.writeFieldBegin("text", 2, (byte) 11);
        oprot.writeString(struct.text);
        oprot.writeFieldEnd();
      }
      if (struct.monitoringObject != null) {
        oprot.writeFieldBegin("monitoringObject", 3, (byte) 11);
        oprot.writeString(struct.monitoringObject);
        oprot.writeFieldEnd();
      }
      if (struct.monitoringOperation != null) {
        oprot.writeFieldBegin("monitoringOperation", 4, (byte) 11);
        oprot.writeString(struct.monitoringOperation);
        oprot.writeFieldEnd();
      }
      if (struct.monitoringTimestamp != null) {
        oprot.writeFieldBegin("monitoringTimestamp", 5, (byte) 10);
        oprot.writeI64(struct.monitoringTimestamp);
        oprot.writeFieldEnd();
      }
      if (struct.technicaldetails != null) {
        oprot.writeFieldBegin("technicaldetails", 6, (byte) 11);
        oprot.writeString(struct.technicaldetails);
        oprot.writeFieldEnd();
      }
      // The STOP marker is what ends read's loop; without it a reader would run on into the
      // following bytes.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncResponseMessageCommandTO{"
      + "severity=" + severity + ", "
      + "text=" + text + ", "
      + "monitoringObject=" + monitoringObject + ", "
      + "monitoringOperation=" + monitoringOperation + ", "
      + "monitoringTimestamp=" + monitoringTimestamp + ", "
      + "technicaldetails=" + technicaldetails
      + "}";
  }

  /**
   * Mutable and unsynchronized; setters return the builder for chaining and take null to clear a
   * field.
   */
  public static final class Builder implements StructBuilder<SyncResponseMessageCommandTO> {
    private SyncResponseMessageSeverityTO severity;
    private String text;
    private String monitoringObject;
    private String monitoringOperation;
    private Long monitoringTimestamp;
    private String technicaldetails;

    public Builder() {
    }

    public Builder severity(SyncResponseMessageSeverityTO severity) { this.severity = severity; return this; }
    public Builder text(String text) { this.text = text; return this; }
    public Builder monitoringObject(String monitoringObject) { this.monitoringObject = monitoringObject; return this; }
    public Builder monitoringOperation(String monitoringOperation) { this.monitoringOperation = monitoringOperation; return this; }
    public Builder monitoringTimestamp(Long monitoringTimestamp) { this.monitoringTimestamp = monitoringTimestamp; return this; }
    public Builder technicaldetails(String technicaldetails) { this.technicaldetails = technicaldetails; return this; }

    @Override
    public void reset() {
      this.severity = null;
      this.text = null;
      this.monitoringObject = null;
      this.monitoringOperation = null;
      this.monitoringTimestamp = null;
      this.technicaldetails = null;
    }

    @Override
    public SyncResponseMessageCommandTO build() {
      return new SyncResponseMessageCommandTO(this);
    }
  }
}
