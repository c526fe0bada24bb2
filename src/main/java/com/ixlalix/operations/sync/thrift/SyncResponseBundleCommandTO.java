/*
 * Carries one bundle instruction of a sync response and converts it to and from a Thrift protocol
 * stream. The type field gives the action, and the nested head or file struct supplies the
 * details; each nested struct is serialized through its own ADAPTER. build() accepts any
 * combination, including both nested structs or neither. Reading goes field by field into a
 * Builder until the stop marker, and writing emits each non-null field in id order.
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
 * Thrift struct: adds or deletes a bundle (bundleHeadCommand) or one of its files (bundleFileCommand).
 */
public final class SyncResponseBundleCommandTO {
  /**
   * On the wire, type travels as its int value, and bundleHeadCommand and bundleFileCommand travel
   * as nested structs with type code 12. Any of the five fields may be null.
   */
  public final SyncResponseCommandTypeTO type;
  public final String bundlename;
  public final Long bundleSyncTimestamp;
  public final SyncResponseBundleHeadCommandTO bundleHeadCommand;
  public final SyncResponseBundleFileCommandTO bundleFileCommand;

  private SyncResponseBundleCommandTO(Builder builder) {
    this.type = builder.type;
    this.bundlename = builder.bundlename;
    this.bundleSyncTimestamp = builder.bundleSyncTimestamp;
    this.bundleHeadCommand = builder.bundleHeadCommand;
    this.bundleFileCommand = builder.bundleFileCommand;
  }

  /**
   * The adapter holds no state, so one shared instance serves every read and write.
   */
  public static final Adapter<SyncResponseBundleCommandTO, Builder> ADAPTER = new SyncResponseBundleCommandTOAdapter();

  private static final class SyncResponseBundleCommandTOAdapter implements Adapter<SyncResponseBundleCommandTO, Builder> {
    @Override
    public SyncResponseBundleCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseBundleCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The builder passed in is not reset first, so values it already holds stay for fields the
      // stream leaves out.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // findByValue returns null for an int with no matching constant, and that ends the
            // whole read with a PROTOCOL_ERROR instead of skipping the field. A wrong wire type
            // for field 1 is still skipped.
            if (field.typeId == 8) {
              int value1 = iprot.readI32();
              SyncResponseCommandTypeTO enumValue2 = SyncResponseCommandTypeTO.findByValue(value1);
              if (enumValue2 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type SyncResponseCommandTypeTO: " + value1);
              }
              builder.type(enumValue2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 11) builder.bundlename(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 10) builder.bundleSyncTimestamp(iprot.readI64()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            // Type code 12 marks a nested struct, and the nested adapter reads it through its own
            // stop marker before readFieldEnd closes this field.
            if (field.typeId == 12) builder.bundleHeadCommand(SyncResponseBundleHeadCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            if (field.typeId == 12) builder.bundleFileCommand(SyncResponseBundleFileCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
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
    public void write(Protocol oprot, SyncResponseBundleCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseBundleCommandTO");
      if (struct.type != null) {
        oprot.writeFieldBegin("type", 1, (byte) 8);
        // The enum is written as its int value, which findByValue maps back to the constant when
        // reading.
        oprot.writeI32(struct.type.value);
        oprot.writeFieldEnd();
      }
      if (struct.bundlename != null) {
        oprot.writeFieldBegin("bundlename", 2, (byte) 11);
        oprot.writeString(struct.bundlename);
        oprot.writeFieldEnd();
      }
      if (struct.bundleSyncTimestamp != null) {
        oprot.writeFieldBegin("bundleSyncTimestamp", 3, (byte) 10);
        oprot.writeI64(struct.bundleSyncTimestamp);
        oprot.writeFieldEnd();
      }
      if (struct.bundleHeadCommand != null) {
        oprot.writeFieldBegin("bundleHeadCommand", 4, (byte) 12);
        // The nested adapter writes its own struct begin, fields and stop marker inside this
        // field.
        SyncResponseBundleHeadCommandTO.ADAPTER.write(oprot, struct.bundleHeadCommand);
        oprot.writeFieldEnd();
      }
      if (struct.bundleFileCommand != null) {
        oprot.writeFieldBegin("bundleFileCommand", 5, (byte) 12);
        SyncResponseBundleFileCommandTO.ADAPTER.write(oprot, struct.bundleFileCommand);
        oprot.writeFieldEnd();
      }
      // The stop marker ends the field list, and it is written even when every field is null.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // Nested structs print through their own toString, and null fields print as the text null.
    return "SyncResponseBundleCommandTO{"
      + "type=" + type + ", "
      + "bundlename=" + bundlename + ", "
      + "bundleSyncTimestamp=" + bundleSyncTimestamp + ", "
      + "bundleHeadCommand=" + bundleHeadCommand + ", "
      + "bundleFileCommand=" + bundleFileCommand
      + "}";
  }

  /**
   * Setters return this for chaining, and null clears a field.
   */
  public static final class Builder implements StructBuilder<SyncResponseBundleCommandTO> {
    private SyncResponseCommandTypeTO type;
    private String bundlename;
    private Long bundleSyncTimestamp;
    private SyncResponseBundleHeadCommandTO bundleHeadCommand;
    private SyncResponseBundleFileCommandTO bundleFileCommand;

    public Builder() {
    }

    public Builder type(SyncResponseCommandTypeTO type) { this.type = type; return this; }
    public Builder bundlename(String bundlename) { this.bundlename = bundlename; return this; }
    public Builder bundleSyncTimestamp(Long bundleSyncTimestamp) { this.bundleSyncTimestamp = bundleSyncTimestamp; return this; }
    public Builder bundleHeadCommand(SyncResponseBundleHeadCommandTO bundleHeadCommand) { this.bundleHeadCommand = bundleHeadCommand; return this; }
    public Builder bundleFileCommand(SyncResponseBundleFileCommandTO bundleFileCommand) { this.bundleFileCommand = bundleFileCommand; return this; }

    @Override
    public void reset() {
      this.type = null;
      this.bundlename = null;
      this.bundleSyncTimestamp = null;
      this.bundleHeadCommand = null;
      this.bundleFileCommand = null;
    }

    @Override
    public SyncResponseBundleCommandTO build() {
      // Builds without validation, and the nested structs are passed to the new struct by
      // reference rather than copied.
      return new SyncResponseBundleCommandTO(this);
    }
  }
}
