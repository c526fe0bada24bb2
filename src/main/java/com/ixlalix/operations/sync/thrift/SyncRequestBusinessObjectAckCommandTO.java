/*
 * Holds a three-level map of integer keys ending in long timestamps, plus a set of integers and an
 * optional flag, and converts them to and from the Thrift wire format through ADAPTER. Reading
 * descends the nested maps one level at a time, reading each key before the map that belongs to
 * it. build() then wraps the outer map and the set as read-only views. Writing mirrors that
 * nesting with one map header per level, emits only non-null fields, and ends with a stop marker.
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
 * Thrift struct: the client's business object sync timestamps (pool, group, thing). All fields optional.
 */
public final class SyncRequestBusinessObjectAckCommandTO {
  /**
   * The levels run outer i32 key, then middle i32 key, then inner i32 key, then i64 value. Only
   * the outermost map is wrapped read-only by the constructor; the inner maps stay as read or as
   * passed in.
   */
  public final Map<Integer, Map<Integer, Map<Integer, Long>>> businessObjectSyncTimestamps;
  public final Set<Integer> syncApplications;
  public final Boolean doBusinessObjectSync;

  private SyncRequestBusinessObjectAckCommandTO(Builder builder) {
    // unmodifiableMap wraps only the top level and does not copy, so a map given to the builder
    // and changed later shows those changes here.
    this.businessObjectSyncTimestamps = builder.businessObjectSyncTimestamps == null ? null : Collections.unmodifiableMap(builder.businessObjectSyncTimestamps);
    this.syncApplications = builder.syncApplications == null ? null : Collections.unmodifiableSet(builder.syncApplications);
    this.doBusinessObjectSync = builder.doBusinessObjectSync;
  }

  public static final Adapter<SyncRequestBusinessObjectAckCommandTO, Builder> ADAPTER = new SyncRequestBusinessObjectAckCommandTOAdapter();

  private static final class SyncRequestBusinessObjectAckCommandTOAdapter implements Adapter<SyncRequestBusinessObjectAckCommandTO, Builder> {
    @Override
    public SyncRequestBusinessObjectAckCommandTO read(Protocol iprot) throws IOException {
      // Starts from an empty Builder; a builder passed to the other overload keeps its values for
      // fields the input lacks.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestBusinessObjectAckCommandTO read(Protocol iprot, Builder builder) throws IOException {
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
              Map<Integer, Map<Integer, Map<Integer, Long>>> container2 = new HashMap<Integer, Map<Integer, Map<Integer, Long>>>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                // The key is read into a variable first because its value is a whole nested map
                // that takes several reads. The wire order is the key, then that map.
                Integer key11 = iprot.readI32();
                // Each nested map has its own header and count, so inner sizes may differ from key
                // to key.
                MapMetadata meta6 = iprot.readMapBegin();
                Map<Integer, Map<Integer, Long>> container5 = new HashMap<Integer, Map<Integer, Long>>(meta6.size);
                for (int i4 = 0; i4 < meta6.size; i4++) {
                  Integer key10 = iprot.readI32();
                  MapMetadata meta9 = iprot.readMapBegin();
                  Map<Integer, Long> container8 = new HashMap<Integer, Long>(meta9.size);
                  for (int i7 = 0; i7 < meta9.size; i7++) {
                    // Innermost pairs are an i32 key and then an i64 value, read in left-to-right
                    // argument order.
                    container8.put(iprot.readI32(), iprot.readI64());
                  }
                  iprot.readMapEnd();
                  // The inner map is attached only after its readMapEnd, so each key gets a
                  // complete map. A repeated middle key replaces the earlier map.
                  container5.put(key10, container8);
                }
                iprot.readMapEnd();
                // A repeated outer key likewise replaces its whole earlier middle map rather than
                // merging into it.
                container2.put(key11, container5);
              }
              iprot.readMapEnd();
              builder.businessObjectSyncTimestamps(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == 14) {
              SetMetadata meta14 = iprot.readSetBegin();
              Set<Integer> container13 = new HashSet<Integer>(meta14.size);
              for (int i12 = 0; i12 < meta14.size; i12++) {
                // A repeated element in the input collapses into one set entry.
                container13.add(iprot.readI32());
              }
              iprot.readSetEnd();
              builder.syncApplications(container13);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 3:
            // Type 2 is bool. A field 3 of any other type is skipped, and the flag stays null.
            if (field.typeId == 2) builder.doBusinessObjectSync(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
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
    public void write(Protocol oprot, SyncRequestBusinessObjectAckCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncRequestBusinessObjectAckCommandTO");
      if (struct.businessObjectSyncTimestamps != null) {
        oprot.writeFieldBegin("businessObjectSyncTimestamps", 1, (byte) 13);
        // Outer header: key type 8 (i32), value type 13 (map). The map {1: {2: {3: 99}}} writes
        // header (8, 13, 1), i32 1, header (8, 13, 1), i32 2, header (8, 10, 1), i32 3, i64 99,
        // then three map ends.
        oprot.writeMapBegin((byte) 8, (byte) 13, struct.businessObjectSyncTimestamps.size());
        for (Map.Entry<Integer, Map<Integer, Map<Integer, Long>>> item15 : struct.businessObjectSyncTimestamps.entrySet()) {
          oprot.writeI32(item15.getKey());
          // The middle level also declares map values; its count is the size of this outer key's
          // map.
          oprot.writeMapBegin((byte) 8, (byte) 13, item15.getValue().size());
          for (Map.Entry<Integer, Map<Integer, Long>> item16 : item15.getValue().entrySet()) {
            oprot.writeI32(item16.getKey());
            // The innermost level declares i64 values (type 10) and this middle key's entry count.
            oprot.writeMapBegin((byte) 8, (byte) 10, item16.getValue().size());
            for (Map.Entry<Integer, Long> item17 : item16.getValue().entrySet()) {
              oprot.writeI32(item17.getKey());
              oprot.writeI64(item17.getValue());
            }
            // Each level's map end is written before the next key of the enclosing level, matching
            // the reader's readMapEnd calls.
            oprot.writeMapEnd();
          }
          oprot.writeMapEnd();
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.syncApplications != null) {
        oprot.writeFieldBegin("syncApplications", 2, (byte) 14);
        // The set header declares element type 8 and the count; elements follow in the set's
        // iteration order.
        oprot.writeSetBegin((byte) 8, struct.syncApplications.size());
        for (Integer item18 : struct.syncApplications) {
          oprot.writeI32(item18);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.doBusinessObjectSync != null) {
        oprot.writeFieldBegin("doBusinessObjectSync", 3, (byte) 2);
        oprot.writeBool(struct.doBusinessObjectSync);
        oprot.writeFieldEnd();
      }
      // The stop marker ends the reader's field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // Nested maps print through their own toString, so all three levels appear.
    return "SyncRequestBusinessObjectAckCommandTO{"
      + "businessObjectSyncTimestamps=" + businessObjectSyncTimestamps + ", "
      + "syncApplications=" + syncApplications + ", "
      + "doBusinessObjectSync=" + doBusinessObjectSync
      + "}";
  }

  public static final class Builder implements StructBuilder<SyncRequestBusinessObjectAckCommandTO> {
    private Map<Integer, Map<Integer, Map<Integer, Long>>> businessObjectSyncTimestamps;
    private Set<Integer> syncApplications;
    private Boolean doBusinessObjectSync;

    public Builder() {
    }

    /**
     * Setters store the given collection as is, without copying any level; null clears the field.
     */
    public Builder businessObjectSyncTimestamps(Map<Integer, Map<Integer, Map<Integer, Long>>> businessObjectSyncTimestamps) { this.businessObjectSyncTimestamps = businessObjectSyncTimestamps; return this; }
    public Builder syncApplications(Set<Integer> syncApplications) { this.syncApplications = syncApplications; return this; }
    public Builder doBusinessObjectSync(Boolean doBusinessObjectSync) { this.doBusinessObjectSync = doBusinessObjectSync; return this; }

    @Override
    public void reset() {
      // Clears every field to null, leaving the builder in the same state as a new one.
      this.businessObjectSyncTimestamps = null;
      this.syncApplications = null;
      this.doBusinessObjectSync = null;
    }

    @Override
    public SyncRequestBusinessObjectAckCommandTO build() {
      // Each call makes a new struct from the builder's current values without clearing the
      // builder.
      return new SyncRequestBusinessObjectAckCommandTO(this);
    }
  }
}
