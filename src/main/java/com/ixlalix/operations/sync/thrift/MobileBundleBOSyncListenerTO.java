/*
 * Immutable Thrift transfer object describing a sync listener. It holds a pool id and pool name,
 * delete, update and emit-events flags, and a script string. It is serialized through the thrifty
 * Protocol API. Builder gathers values and build() freezes them into final fields. ADAPTER.read
 * streams fields into a builder until the stop marker, and ADAPTER.write emits only the non-null
 * fields in field-id order.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

public final class MobileBundleBOSyncListenerTO {

  /**
   * Every field is boxed and may be null. Null means the field was absent on the wire, which
   * differs from false or 0, so callers must null-check before unboxing.
   */
  public final Integer poolid;
  public final Boolean isDelete;
  public final Boolean isUpdate;
  public final String script;
  public final Boolean emitEvents;
  public final String poolname;

  private MobileBundleBOSyncListenerTO(Builder builder) {
    this.poolid = builder.poolid;
    this.isDelete = builder.isDelete;
    this.isUpdate = builder.isUpdate;
    this.script = builder.script;
    this.emitEvents = builder.emitEvents;
    this.poolname = builder.poolname;
  }

  /**
   * Stateless shared adapter. read(Protocol) makes a new Builder per call, and write reads only
   * the struct passed in.
   */
  public static final Adapter<MobileBundleBOSyncListenerTO, Builder> ADAPTER = new MobileBundleBOSyncListenerTOAdapter();

  private static final class MobileBundleBOSyncListenerTOAdapter implements Adapter<MobileBundleBOSyncListenerTO, Builder> {
    @Override
    public MobileBundleBOSyncListenerTO read(Protocol iprot) throws IOException {
      Builder builder = new Builder();
      return read(iprot, builder);
    }

    /**
     * Fields absent from the input keep the builder's previous values. Call reset() before reusing
     * a builder, or earlier values can appear in the new struct.
     */
    public MobileBundleBOSyncListenerTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata schemeField = iprot.readFieldBegin();
        // type 0 marks the end of the struct
        if (schemeField.typeId == 0) {
          break;
        }
        // Dispatch is by field id. A mismatched type on a known id is skipped, leaving that field
        // null, and unknown ids go to the default skip.
        switch (schemeField.fieldId) {
          case 1: {
            // Thrift type 8 is I32.
            if (schemeField.typeId == 8) {
              builder.poolid(iprot.readI32());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          case 2: {
            // Type 2 is BOOL. Fields 2, 3 and 5 are all booleans, so only the field id tells
            // isDelete, isUpdate and emitEvents apart.
            if (schemeField.typeId == 2) {
              builder.isDelete(iprot.readBool());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          case 3: {
            if (schemeField.typeId == 2) {
              builder.isUpdate(iprot.readBool());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          case 4: {
            // Type 11 is STRING, used for both script and poolname.
            if (schemeField.typeId == 11) {
              builder.script(iprot.readString());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          case 5: {
            if (schemeField.typeId == 2) {
              builder.emitEvents(iprot.readBool());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          case 6: {
            if (schemeField.typeId == 11) {
              builder.poolname(iprot.readString());
            } else {
              ProtocolUtil.skip(iprot, schemeField.typeId);
            }
            break;
          }
          default:
            ProtocolUtil.skip(iprot, schemeField.typeId);
            break;
        }
        // readFieldEnd runs after every field, including skipped ones, so the protocol stays
        // aligned for the next readFieldBegin.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    @Override
    public void write(Protocol oprot, MobileBundleBOSyncListenerTO struct) throws IOException {
      // Ids and type bytes here must stay in step with the read cases: 1 as i32, 2, 3 and 5 as
      // bool, 4 and 6 as string.
      oprot.writeStructBegin("MobileBundleBOSyncListenerTO");
      if (struct.poolid != null) {
        oprot.writeFieldBegin("poolid", 1, (byte) 8);
        oprot.writeI32(struct.poolid);
        oprot.writeFieldEnd();
      }
      if (struct.isDelete != null) {
        oprot.writeFieldBegin("isDelete", 2, (byte) 2);
        oprot.writeBool(struct.isDelete);
        oprot.writeFieldEnd();
      }
      if (struct.isUpdate != null) {
        oprot.writeFieldBegin("isUpdate", 3, (byte) 2);
        oprot.writeBool(struct.isUpdate);
        oprot.writeFieldEnd();
      }
      if (struct.script != null) {
        oprot.writeFieldBegin("script", 4, (byte) 11);
        oprot.writeString(struct.script);
        oprot.writeFieldEnd();
      }
      if (struct.emitEvents != null) {
        oprot.writeFieldBegin("emitEvents", 5, (byte) 2);
        oprot.writeBool(struct.emitEvents);
        oprot.writeFieldEnd();
      }
      if (struct.poolname != null) {
        oprot.writeFieldBegin("poolname", 6, (byte) 11);
        oprot.writeString(struct.poolname);
        oprot.writeFieldEnd();
      }
      // Emits the type-0 marker that ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (!(o instanceof MobileBundleBOSyncListenerTO)) {
      return false;
    }
    MobileBundleBOSyncListenerTO that = (MobileBundleBOSyncListenerTO)o;
    // Each comparison is null-safe. == catches both-null and same-box cases, and equals compares
    // values, so Integer 1000 boxed twice still matches.
    return 
      ((this.poolid == that.poolid) || (this.poolid != null && this.poolid.equals(that.poolid))) &&
      ((this.isDelete == that.isDelete) || (this.isDelete != null && this.isDelete.equals(that.isDelete))) &&
      ((this.isUpdate == that.isUpdate) || (this.isUpdate != null && this.isUpdate.equals(that.isUpdate))) &&
      ((this.script == that.script) || (this.script != null && this.script.equals(that.script))) &&
      ((this.emitEvents == that.emitEvents) || (this.emitEvents != null && this.emitEvents.equals(that.emitEvents))) &&
      ((this.poolname == that.poolname) || (this.poolname != null && this.poolname.equals(that.poolname)));
  }

  @Override
  public int hashCode() {
    // Each field, in declaration order, is XORed in (0 when null) and then multiplied, with int
    // overflow wrapping. Because the flags are mixed at different steps, isDelete=true with
    // isUpdate=false usually hashes differently from the reverse.
    int code = 16777619;
    code ^= (poolid == null) ? 0 : poolid.hashCode();
    code *= 0x811c9dc5;
    code ^= (isDelete == null) ? 0 : isDelete.hashCode();
    code *= 0x811c9dc5;
    code ^= (isUpdate == null) ? 0 : isUpdate.hashCode();
    code *= 0x811c9dc5;
    code ^= (script == null) ? 0 : script.hashCode();
    code *= 0x811c9dc5;
    code ^= (emitEvents == null) ? 0 : emitEvents.hashCode();
    code *= 0x811c9dc5;
    code ^= (poolname == null) ? 0 : poolname.hashCode();
    code *= 0x811c9dc5;
    return code;
  }

  @Override
  public String toString() {
    // Null fields print as "null", and the script text is included in full.
    return "MobileBundleBOSyncListenerTO{"
      + "poolid=" + poolid
      + ", " + "isDelete=" + isDelete
      + ", " + "isUpdate=" + isUpdate
      + ", " + "script=" + script
      + ", " + "emitEvents=" + emitEvents
      + ", " + "poolname=" + poolname
      + "}";
  }

  public static final class Builder implements StructBuilder<MobileBundleBOSyncListenerTO> {
    private Integer poolid;
    private Boolean isDelete;
    private Boolean isUpdate;
    private String script;
    private Boolean emitEvents;
    private String poolname;

    public Builder() {
    }

    /**
     * Copies every field from an existing struct so a variant can be built while the original
     * stays unchanged.
     */
    public Builder(MobileBundleBOSyncListenerTO struct) {
      this.poolid = struct.poolid;
      this.isDelete = struct.isDelete;
      this.isUpdate = struct.isUpdate;
      this.script = struct.script;
      this.emitEvents = struct.emitEvents;
      this.poolname = struct.poolname;
    }

    public Builder poolid(Integer poolid) {
      this.poolid = poolid;
      return this;
    }

    public Builder isDelete(Boolean isDelete) {
      this.isDelete = isDelete;
      return this;
    }

    public Builder isUpdate(Boolean isUpdate) {
      this.isUpdate = isUpdate;
      return this;
    }

    public Builder script(String script) {
      this.script = script;
      return this;
    }

    public Builder emitEvents(Boolean emitEvents) {
      this.emitEvents = emitEvents;
      return this;
    }

    public Builder poolname(String poolname) {
      this.poolname = poolname;
      return this;
    }

    @Override
    public void reset() {
      // Clears every field back to null, the same state as a new Builder, so the builder can be
      // passed to read again.
      this.poolid = null;
      this.isDelete = null;
      this.isUpdate = null;
      this.script = null;
      this.emitEvents = null;
      this.poolname = null;
    }

    @Override
    public MobileBundleBOSyncListenerTO build() {
      // build() performs no validation, so any combination of null fields produces a struct.
      MobileBundleBOSyncListenerTO result = new MobileBundleBOSyncListenerTO(this);
      return result;
    }
  }

  public void write(Protocol _oprot) throws IOException {
    ADAPTER.write(_oprot, this);
  }

}
