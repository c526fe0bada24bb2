/*
 * Holds a map from integer keys to long timestamps, a set of integers and an optional flag, and
 * converts them to and from the Thrift wire format through ADAPTER. Reading fills a Builder until
 * the stop marker, and build() wraps the map and set as read-only views. Writing emits each
 * non-null field with its fixed id and type code and ends with a stop marker. Every value is a
 * primitive on the wire, so no nested adapters are involved.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Thrift struct: the client's bundle sync timestamps per application. All fields optional.
 */
public final class SyncRequestBundleAckCommandTO {
  /**
   * Keys are i32 and values i64 on the wire. Null means the field was absent; an empty map means
   * it was sent with no entries.
   */
  public final Map<Integer, Long> bundleSyncTimestamps;
  public final Set<Integer> syncApplications;
  public final Boolean doBundleSync;

  private SyncRequestBundleAckCommandTO(Builder builder) {
    // unmodifiableMap and unmodifiableSet wrap without copying, so later changes to the collection
    // given to the builder show through these fields.
    this.bundleSyncTimestamps = builder.bundleSyncTimestamps == null ? null : Collections.unmodifiableMap(builder.bundleSyncTimestamps);
    this.syncApplications = builder.syncApplications == null ? null : Collections.unmodifiableSet(builder.syncApplications);
    this.doBundleSync = builder.doBundleSync;
  }

  public static final Adapter<SyncRequestBundleAckCommandTO, Builder> ADAPTER = new SyncRequestBundleAckCommandTOAdapter();

  private static final class SyncRequestBundleAckCommandTOAdapter implements Adapter<SyncRequestBundleAckCommandTO, Builder> {
    @Override
    public SyncRequestBundleAckCommandTO read(Protocol iprot) throws IOException {
      // Starts from an empty Builder; a builder passed to the other overload keeps its values for
      // fields the input lacks.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestBundleAckCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 is the stop marker that ends the field loop.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            if (field.typeId == 13) {
              MapMetadata meta3 = iprot.readMapBegin();
              Map<Integer, Long> container2 = new HashMap<Integer, Long>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                // Arguments evaluate left to right, so the i32 key is read before its i64 value,
                // as they appear on the wire. A repeated key keeps the last value read.
                container2.put(iprot.readI32(), iprot.readI64());
              }
              iprot.readMapEnd();
              builder.bundleSyncTimestamps(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            // Type 14 is set. A repeated element in the input collapses into one entry of the
            // HashSet, so the set can end up smaller than the header count.
            if (field.typeId == 14) {
              SetMetadata meta6 = iprot.readSetBegin();
              Set<Integer> container5 = new HashSet<Integer>(meta6.size);
              for (int i4 = 0; i4 < meta6.size; i4++) {
                container5.add(iprot.readI32());
              }
              iprot.readSetEnd();
              builder.syncApplications(container5);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 3:
            // Type 2 is bool. A field 3 of any other type is skipped, and doBundleSync stays null.
            if (field.typeId == 2) builder.doBundleSync(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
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
    public void write(Protocol oprot, SyncRequestBundleAckCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestBundleAckCommandTO");
      if (struct.bundleSyncTimestamps != null) {
        oprot.writeFieldBegin("bundleSyncTimestamps", 1, (byte) 13);
        // The header gives key type 8 (i32), value type 10 (i64) and the count. The map {7: 1500}
        // writes header (8, 10, 1), then i32 7 and i64 1500.
        oprot.writeMapBegin((byte) 8, (byte) 10, struct.bundleSyncTimestamps.size());
        for (Map.Entry<Integer, Long> item7 : struct.bundleSyncTimestamps.entrySet()) {
          oprot.writeI32(item7.getKey());
          oprot.writeI64(item7.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.syncApplications != null) {
        oprot.writeFieldBegin("syncApplications", 2, (byte) 14);
        // The set header declares element type 8 and the count; each element follows in the set's
        // iteration order.
        oprot.writeSetBegin((byte) 8, struct.syncApplications.size());
        for (Integer item8 : struct.syncApplications) {
          oprot.writeI32(item8);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.doBundleSync != null) {
        oprot.writeFieldBegin("doBundleSync", 3, (byte) 2);
        oprot.writeBool(struct.doBundleSync);
        oprot.writeFieldEnd();
      }
      // The stop marker ends the reader's field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncRequestBundleAckCommandTO{"
      + "bundleSyncTimestamps=" + bundleSyncTimestamps + ", "
      + "syncApplications=" + syncApplications + ", "
      + "doBundleSync=" + doBundleSync
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncRequestBundleAckCommandTO> {
    private Map<Integer, Long> bundleSyncTimestamps;
    private Set<Integer> syncApplications;
    private Boolean doBundleSync;

    public Builder() {
    }

    /**
     * Setters keep the given collection as is and return the builder for chaining; null clears the
     * field.
     */
    public Builder bundleSyncTimestamps(Map<Integer, Long> bundleSyncTimestamps) { this.bundleSyncTimestamps = bundleSyncTimestamps; return this; }
    public Builder syncApplications(Set<Integer> syncApplications) { this.syncApplications = syncApplications; return this; }
    public Builder doBundleSync(Boolean doBundleSync) { this.doBundleSync = doBundleSync; return this; }

    @Override
    public void reset() {
      // Clears every field to null, leaving the builder in the same state as a new one.
      this.bundleSyncTimestamps = null;
      this.syncApplications = null;
      this.doBundleSync = null;
    }

    @Override
    public SyncRequestBundleAckCommandTO build() {
      // Each call makes a new struct from the builder's current values without clearing the
      // builder.
      return new SyncRequestBundleAckCommandTO(this);
    }
  }
}
