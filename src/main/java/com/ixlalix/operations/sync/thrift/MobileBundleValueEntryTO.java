/*
 * Holds one typed configuration value and converts it to and from the Thrift wire format through
 * the shared ADAPTER. Reading fills a Builder field by field until the stop marker, then build()
 * copies the builder's values into an immutable struct. Writing emits each non-null field with its
 * fixed id and type code, then a stop marker. The datatype enum travels as its i32 number and is
 * mapped back with MobileDataTypeTO.findByValue. MobileModuleTO reads and writes these entries as
 * the values of its configurations map.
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
 * Thrift struct: a typed configuration value; one of the value fields is set. All fields optional.
 */
public final class MobileBundleValueEntryTO {
  /**
   * Boxed types let null stand for a field that was not on the wire. Read accepts any combination
   * of the four value fields, so one, several or none may be set whatever datatype says.
   */
  public final MobileDataTypeTO datatype;
  public final Boolean mandatory;
  public final Long valueInt;
  public final Double valueFloat;
  public final String valueString;
  public final Boolean valueBoolean;

  private MobileBundleValueEntryTO(Builder builder) {
    this.datatype = builder.datatype;
    this.mandatory = builder.mandatory;
    this.valueInt = builder.valueInt;
    this.valueFloat = builder.valueFloat;
    this.valueString = builder.valueString;
    this.valueBoolean = builder.valueBoolean;
  }

  /**
   * One adapter instance with no state of its own, shared by every caller, including
   * MobileModuleTO when it handles configuration entries.
   */
  public static final Adapter<MobileBundleValueEntryTO, Builder> ADAPTER = new MobileBundleValueEntryTOAdapter();

  private static final class MobileBundleValueEntryTOAdapter implements Adapter<MobileBundleValueEntryTO, Builder> {
    @Override
    public MobileBundleValueEntryTO read(Protocol iprot) throws IOException {
      // Starts from an empty Builder. Through the two-argument overload, a builder that already
      // holds values keeps them for any field id absent from the input, since build() runs without
      // reset().
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public MobileBundleValueEntryTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is the Thrift stop marker that ends the struct; every other field is
        // dispatched on its field id.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is i32. An unknown enum number is not skipped like an unknown field: it
            // throws a PROTOCOL_ERROR and aborts the whole read, so datatype 9 fails here.
            if (field.typeId == 8) {
              int value1 = iprot.readI32();
              MobileDataTypeTO enumValue2 = MobileDataTypeTO.findByValue(value1);
              if (enumValue2 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobileDataTypeTO: " + value1);
              }
              builder.datatype(enumValue2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            // Type 2 is bool, 10 is i64, 4 is double and 11 is string; the same type check guards
            // each remaining field before its value is read.
            if (field.typeId == 2) builder.mandatory(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 10) builder.valueInt(iprot.readI64()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 4) builder.valueFloat(iprot.readDouble()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            if (field.typeId == 11) builder.valueString(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 6:
            if (field.typeId == 2) builder.valueBoolean(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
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
    public void write(Protocol oprot, MobileBundleValueEntryTO struct) throws IOException {
      oprot.writeStructBegin("MobileBundleValueEntryTO");
      if (struct.datatype != null) {
        oprot.writeFieldBegin("datatype", 1, (byte) 8);
        // The enum is written by its numeric value, so STRING goes out as i32 3, and read maps it
        // back through findByValue.
        oprot.writeI32(struct.datatype.value);
        oprot.writeFieldEnd();
      }
      if (struct.mandatory != null) {
        oprot.writeFieldBegin("mandatory", 2, (byte) 2);
        oprot.writeBool(struct.mandatory);
        oprot.writeFieldEnd();
      }
      if (struct.valueInt != null) {
        oprot.writeFieldBegin("valueInt", 3, (byte) 10);
        oprot.writeI64(struct.valueInt);
        oprot.writeFieldEnd();
      }
      if (struct.valueFloat != null) {
        oprot.writeFieldBegin("valueFloat", 4, (byte) 4);
        oprot.writeDouble(struct.valueFloat);
        oprot.writeFieldEnd();
      }
      if (struct.valueString != null) {
        oprot.writeFieldBegin("valueString", 5, (byte) 11);
        oprot.writeString(struct.valueString);
        oprot.writeFieldEnd();
      }
      if (struct.valueBoolean != null) {
        oprot.writeFieldBegin("valueBoolean", 6, (byte) 2);
        oprot.writeBool(struct.valueBoolean);
        oprot.writeFieldEnd();
      }
      // The stop marker must follow the last present field so a reader's loop sees type id 0 and
      // ends.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "MobileBundleValueEntryTO{"
      + "datatype=" + datatype + ", "
      + "mandatory=" + mandatory + ", "
      + "valueInt=" + valueInt + ", "
      + "valueFloat=" + valueFloat + ", "
      + "valueString=" + valueString + ", "
      + "valueBoolean=" + valueBoolean
      + "}";
  }

  public static final class Builder implements StructBuilder<MobileBundleValueEntryTO> {
    private MobileDataTypeTO datatype;
    private Boolean mandatory;
    private Long valueInt;
    private Double valueFloat;
    private String valueString;
    private Boolean valueBoolean;

    public Builder() {
    }

    /**
     * Each setter returns the builder for chaining and accepts null, which clears that field.
     */
    public Builder datatype(MobileDataTypeTO datatype) { this.datatype = datatype; return this; }
    public Builder mandatory(Boolean mandatory) { this.mandatory = mandatory; return this; }
    public Builder valueInt(Long valueInt) { this.valueInt = valueInt; return this; }
    public Builder valueFloat(Double valueFloat) { this.valueFloat = valueFloat; return this; }
    public Builder valueString(String valueString) { this.valueString = valueString; return this; }
    public Builder valueBoolean(Boolean valueBoolean) { this.valueBoolean = valueBoolean; return this; }

    @Override
    public void reset() {
      // After reset the builder yields a struct with every field null, the same as a fresh
      // Builder.
      this.datatype = null;
      this.mandatory = null;
      this.valueInt = null;
      this.valueFloat = null;
      this.valueString = null;
      this.valueBoolean = null;
    }

    @Override
    public MobileBundleValueEntryTO build() {
      // Each call makes a new struct from the builder's current values. The builder is not
      // cleared, and later setter calls do not change structs already built.
      return new MobileBundleValueEntryTO(this);
    }
  }
}
