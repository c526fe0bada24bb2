/*
 * Carries an integer-keyed map of application names plus a barcode-scanning licence customer id
 * and key, and converts them to and from Thrift. ADAPTER.read fills a Builder from the protocol,
 * including a map of i32 keys to string values, and build then wraps that map read-only.
 * ADAPTER.write emits the three fields in id order. Every field may be null.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Thrift struct: application names and barcode licence sent by the server. All fields optional.
 */
public final class SyncResponseMetadataCommandTO {
  /**
   * Field id 1, a Thrift map (type 13) of i32 keys to string values; null when the field was
   * absent, which differs from an empty map.
   */
  public final Map<Integer, String> applications;
  public final String barcodeScanningLicenseCustomerId;
  public final String barcodeScanningLicenseKey;

  private SyncResponseMetadataCommandTO(Builder builder) {
    // A read-only view, not a copy: later changes to the map handed to the builder show through
    // here, and a null map stays null instead of becoming empty.
    this.applications = builder.applications == null ? null : Collections.unmodifiableMap(builder.applications);
    this.barcodeScanningLicenseCustomerId = builder.barcodeScanningLicenseCustomerId;
    this.barcodeScanningLicenseKey = builder.barcodeScanningLicenseKey;
  }

  public static final Adapter<SyncResponseMetadataCommandTO, Builder> ADAPTER = new SyncResponseMetadataCommandTOAdapter();

  private static final class SyncResponseMetadataCommandTOAdapter implements Adapter<SyncResponseMetadataCommandTO, Builder> {
    @Override
    public SyncResponseMetadataCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseMetadataCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 13) {
              // Type 13 is map. The header's entry count both sizes the HashMap and bounds the
              // loop; with a count of 0 the field still yields an empty, non-null map.
              MapMetadata meta3 = iprot.readMapBegin();
              Map<Integer, String> container2 = new HashMap<Integer, String>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                // Java evaluates arguments left to right, so the key is read before its value,
                // matching write's order. A repeated key overwrites: two entries for key 1 leave
                // only the second name.
                container2.put(iprot.readI32(), iprot.readString());
              }
              iprot.readMapEnd();
              builder.applications(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            // Type 11 is string; both licence fields use this read-or-skip pattern.
            if (field.typeId == 11) builder.barcodeScanningLicenseCustomerId(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 11) builder.barcodeScanningLicenseKey(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            // Unknown ids are consumed so the next field header is read from the right position.
            ProtocolUtil.skip(iprot, field.typeId);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncResponseMetadataCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseMetadataCommandTO");
      // The map header declares key type 8 (i32), value type 11 (string) and the entry count,
      // telling a reader how many pairs follow; entries go out in the map's iteration order, which
      // a HashMap does not fix.
      if (struct.applications != null) {
        oprot.writeFieldBegin("applications", 1, (byte) 13);
        oprot.writeMapBegin((byte) 8, (byte) 11, struct.applications.size());
        for (Map.Entry<Integer, String> item4 : struct.applications.entrySet()) {
          oprot.writeI32(item4.getKey());
          oprot.writeString(item4.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.barcodeScanningLicenseCustomerId != null) {
        oprot.writeFieldBegin("barcodeScanningLicenseCustomerId", 2, (byte) 11);
        oprot.writeString(struct.barcodeScanningLicenseCustomerId);
        oprot.writeFieldEnd();
      }
      if (struct.barcodeScanningLicenseKey != null) {
        oprot.writeFieldBegin("barcodeScanningLicenseKey", 3, (byte) 11);
        oprot.writeString(struct.barcodeScanningLicenseKey);
        oprot.writeFieldEnd();
      }
      // STOP ends read's loop; without it a reader would run on into the next bytes.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncResponseMetadataCommandTO{"
      + "applications=" + applications + ", "
      + "barcodeScanningLicenseCustomerId=" + barcodeScanningLicenseCustomerId + ", "
      + "barcodeScanningLicenseKey=" + barcodeScanningLicenseKey
      + "}";
  }

  /**
   * Holds the map passed in by reference; build wraps that same instance.
   */
  public static final class Builder implements StructBuilder<SyncResponseMetadataCommandTO> {
    private Map<Integer, String> applications;
    private String barcodeScanningLicenseCustomerId;
    private String barcodeScanningLicenseKey;

    public Builder() {
    }

    public Builder applications(Map<Integer, String> applications) { this.applications = applications; return this; }
    public Builder barcodeScanningLicenseCustomerId(String barcodeScanningLicenseCustomerId) { this.barcodeScanningLicenseCustomerId = barcodeScanningLicenseCustomerId; return this; }
    public Builder barcodeScanningLicenseKey(String barcodeScanningLicenseKey) { this.barcodeScanningLicenseKey = barcodeScanningLicenseKey; return this; }

    @Override
    public void reset() {
      this.applications = null;
      this.barcodeScanningLicenseCustomerId = null;
      this.barcodeScanningLicenseKey = null;
    }

    @Override
    public SyncResponseMetadataCommandTO build() {
      return new SyncResponseMetadataCommandTO(this);
    }
  }
}
