/*
 * Names one file of a bundle and whether it is executable, and converts that pair to and from a
 * Thrift protocol stream. Builder holds the values and build() hands them to the private
 * constructor. ADAPTER reads fields 1 and 2 into a Builder until the stop marker, and writes each
 * non-null one in id order.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: one file of a bundle; its bytes follow the response command. executable defaults to false.
 */
public final class SyncResponseBundleFileCommandTO {
  public final String filename;
  /**
   * Because the builder starts at false, a stream without field 2 reads back as false, not null;
   * only an explicit executable(null) leaves it null.
   */
  public final Boolean executable;

  private SyncResponseBundleFileCommandTO(Builder builder) {
    this.filename = builder.filename;
    this.executable = builder.executable;
  }

  public static final Adapter<SyncResponseBundleFileCommandTO, Builder> ADAPTER = new SyncResponseBundleFileCommandTOAdapter();

  private static final class SyncResponseBundleFileCommandTOAdapter implements Adapter<SyncResponseBundleFileCommandTO, Builder> {
    @Override
    public SyncResponseBundleFileCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseBundleFileCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The builder passed in is not reset, so values it already holds stay for fields the stream
      // leaves out.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 11) builder.filename(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            // Type code 2 is bool, while filename must arrive as type 11, the string code.
            if (field.typeId == 2) builder.executable(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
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
    public void write(Protocol oprot, SyncResponseBundleFileCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseBundleFileCommandTO");
      if (struct.filename != null) {
        oprot.writeFieldBegin("filename", 1, (byte) 11);
        oprot.writeString(struct.filename);
        oprot.writeFieldEnd();
      }
      // With the builder default of false, executable is normally non-null and so is written even
      // when never set, and reading it back gives false either way.
      if (struct.executable != null) {
        oprot.writeFieldBegin("executable", 2, (byte) 2);
        oprot.writeBool(struct.executable);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncResponseBundleFileCommandTO{"
      + "filename=" + filename + ", "
      + "executable=" + executable
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncResponseBundleFileCommandTO> {
    private String filename;
    private Boolean executable;

    public Builder() {
      // For example, new Builder().filename("a").build() gives executable false, and writing that
      // struct emits both field 1 and field 2.
      this.executable = false;
    }

    public Builder filename(String filename) { this.filename = filename; return this; }
    public Builder executable(Boolean executable) { this.executable = executable; return this; }

    @Override
    public void reset() {
      this.filename = null;
      // Restores false rather than null, so a reset builder matches a new one.
      this.executable = false;
    }

    @Override
    public SyncResponseBundleFileCommandTO build() {
      return new SyncResponseBundleFileCommandTO(this);
    }
  }
}
