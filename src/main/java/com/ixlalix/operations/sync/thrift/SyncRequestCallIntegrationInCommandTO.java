/*
 * Holds an integration call request as immutable public fields and converts it to and from a
 * Thrift protocol stream through the shared ADAPTER. Reading walks the incoming fields one at a
 * time, stores each recognised value in a Builder and then calls build. Writing emits each
 * non-null field in id order and then a stop marker. The Builder is the only way to create an
 * instance, and it can be reset and reused.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import okio.ByteString;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Thrift struct: calls a server integration; its Serializer payload follows. All fields optional.
 */
public final class SyncRequestCallIntegrationInCommandTO {
  /**
   * The adapter pairs each field with a fixed id from 1 to 6 and a Thrift type, and read and write
   * must agree on both; a mismatch makes read skip the value and leave the field null.
   */
  public final Integer cmdid;
  public final Integer applicationid;
  public final Integer thingid;
  public final String integrationInName;
  public final Map<String, ByteString> parameters;
  public final Map<String, ByteString> headers;

  private SyncRequestCallIntegrationInCommandTO(Builder builder) {
    this.cmdid = builder.cmdid;
    this.applicationid = builder.applicationid;
    this.thingid = builder.thingid;
    this.integrationInName = builder.integrationInName;
    // Collections.unmodifiableMap returns a read-only view, not a copy, so later changes made
    // through the map handed to the builder still show through this field.
    this.parameters = builder.parameters == null ? null : Collections.unmodifiableMap(builder.parameters);
    this.headers = builder.headers == null ? null : Collections.unmodifiableMap(builder.headers);
  }

  public static final Adapter<SyncRequestCallIntegrationInCommandTO, Builder> ADAPTER = new SyncRequestCallIntegrationInCommandTOAdapter();

  private static final class SyncRequestCallIntegrationInCommandTOAdapter implements Adapter<SyncRequestCallIntegrationInCommandTO, Builder> {
    @Override
    public SyncRequestCallIntegrationInCommandTO read(Protocol iprot) throws IOException {
      // Starting from a fresh Builder means every field not present in the stream ends up null.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestCallIntegrationInCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The supplied builder is not cleared first, so values already set in it survive unless the
      // stream carries the same field id; a repeated field id overwrites the earlier value.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is the Thrift stop marker that write emits through writeFieldStop, and it is
        // the only way out of this loop.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 8 is a Thrift i32; for example cmdid 7 arrives as field 1 with type 8 and
            // becomes builder.cmdid(7).
            if (field.typeId == 8) builder.cmdid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 8) builder.applicationid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 8) builder.thingid(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 11) builder.integrationInName(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            if (field.typeId == 13) {
              // Type 13 is a Thrift map; its header gives the entry count, and each entry is read
              // as a string key followed by a binary value.
              MapMetadata meta3 = iprot.readMapBegin();
              // The HashMap is presized to the announced count, and a key repeated in the stream
              // keeps only its last value, so the map can end up smaller than meta3.size.
              Map<String, ByteString> container2 = new HashMap<String, ByteString>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                container2.put(iprot.readString(), iprot.readBinary());
              }
              iprot.readMapEnd();
              builder.parameters(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == 13) {
              MapMetadata meta6 = iprot.readMapBegin();
              Map<String, ByteString> container5 = new HashMap<String, ByteString>(meta6.size);
              for (int i4 = 0; i4 < meta6.size; i4++) {
                container5.put(iprot.readString(), iprot.readBinary());
              }
              iprot.readMapEnd();
              builder.headers(container5);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // readFieldEnd runs after every field, read or skipped, so the protocol stays in step for
        // the next readFieldBegin.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncRequestCallIntegrationInCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestCallIntegrationInCommandTO");
      // Fields are written in ascending id order, each between writeFieldBegin and writeFieldEnd
      // with the same type id that read checks for.
      if (struct.cmdid != null) {
        oprot.writeFieldBegin("cmdid", 1, (byte) 8);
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
      if (struct.integrationInName != null) {
        oprot.writeFieldBegin("integrationInName", 4, (byte) 11);
        oprot.writeString(struct.integrationInName);
        oprot.writeFieldEnd();
      }
      if (struct.parameters != null) {
        oprot.writeFieldBegin("parameters", 5, (byte) 13);
        // Key and value are both declared as type 11 because Thrift strings and binaries share
        // that type id; with two parameters the header carries a count of 2, followed by two key
        // and value pairs.
        oprot.writeMapBegin((byte) 11, (byte) 11, struct.parameters.size());
        for (Map.Entry<String, ByteString> item7 : struct.parameters.entrySet()) {
          oprot.writeString(item7.getKey());
          oprot.writeBinary(item7.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.headers != null) {
        oprot.writeFieldBegin("headers", 6, (byte) 13);
        oprot.writeMapBegin((byte) 11, (byte) 11, struct.headers.size());
        for (Map.Entry<String, ByteString> item8 : struct.headers.entrySet()) {
          oprot.writeString(item8.getKey());
          oprot.writeBinary(item8.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      // Without this stop marker read would keep treating the following bytes as field headers.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncRequestCallIntegrationInCommandTO{"
      + "cmdid=" + cmdid + ", "
      + "applicationid=" + applicationid + ", "
      + "thingid=" + thingid + ", "
      + "integrationInName=" + integrationInName + ", "
      + "parameters=" + parameters + ", "
      + "headers=" + headers
      + "}";
  }

  /**
   * Mutable holder filled by the adapter or by callers; setters store the given reference as is,
   * return this for chaining, and a null clears the field so write leaves it out.
   */
  public static final class Builder implements StructBuilder<SyncRequestCallIntegrationInCommandTO> {
    private Integer cmdid;
    private Integer applicationid;
    private Integer thingid;
    private String integrationInName;
    private Map<String, ByteString> parameters;
    private Map<String, ByteString> headers;

    public Builder() {
    }

    public Builder cmdid(Integer cmdid) { this.cmdid = cmdid; return this; }
    public Builder applicationid(Integer applicationid) { this.applicationid = applicationid; return this; }
    public Builder thingid(Integer thingid) { this.thingid = thingid; return this; }
    public Builder integrationInName(String integrationInName) { this.integrationInName = integrationInName; return this; }
    public Builder parameters(Map<String, ByteString> parameters) { this.parameters = parameters; return this; }
    public Builder headers(Map<String, ByteString> headers) { this.headers = headers; return this; }

    @Override
    public void reset() {
      this.cmdid = null;
      this.applicationid = null;
      this.thingid = null;
      this.integrationInName = null;
      this.parameters = null;
      this.headers = null;
    }

    @Override
    public SyncRequestCallIntegrationInCommandTO build() {
      return new SyncRequestCallIntegrationInCommandTO(this);
    }
  }
}
