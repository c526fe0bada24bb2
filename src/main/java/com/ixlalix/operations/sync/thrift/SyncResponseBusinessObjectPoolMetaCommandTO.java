/*
 * Carries one pool's metadata and converts it to and from a Thrift protocol stream. The fields are
 * an id, a name, a storage flag, groups to add keyed by integer id, group ids to remove, named
 * fields keyed by a short, and a list of indexes, all optional. The Builder collects values, and
 * build() puts each collection behind a read-only view. ADAPTER decodes field ids 1 to 7 into a
 * builder and encodes every non-null field in id order. Named fields and indexes are decoded and
 * encoded by the ADAPTER of their own types, which share the stream position with this one.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Thrift struct: metadata of a business object pool (groups, named fields, indexes). All fields optional.
 */
public final class SyncResponseBusinessObjectPoolMetaCommandTO {
  public final Integer poolId;
  public final String poolName;
  public final Boolean storeInMasterdataDatabase;
  /**
   * Group id to group name; null when field 4 was absent, and when the stream repeats a key the
   * last value read wins.
   */
  public final Map<Integer, String> newgroups;
  /**
   * Held as a set, so duplicate ids on the stream collapse into one entry.
   */
  public final Set<Integer> delgroups;
  /**
   * Keyed by a 16-bit number; each value is a complete nested struct decoded by its own adapter.
   */
  public final Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFields;
  /**
   * Keeps the order the indexes had on the stream; the maps and set filled by read are hash-based,
   * so a later write need not emit their entries in the order they were read.
   */
  public final List<SyncResponseBusinessObjectIndexCommandTO> indexes;

  private SyncResponseBusinessObjectPoolMetaCommandTO(Builder builder) {
    this.poolId = builder.poolId;
    this.poolName = builder.poolName;
    this.storeInMasterdataDatabase = builder.storeInMasterdataDatabase;
    // Each collection is wrapped as a read-only view of the builder's instance rather than copied,
    // and a null stays null so an absent field is kept apart from an empty one.
    this.newgroups = builder.newgroups == null ? null : Collections.unmodifiableMap(builder.newgroups);
    this.delgroups = builder.delgroups == null ? null : Collections.unmodifiableSet(builder.delgroups);
    this.namedFields = builder.namedFields == null ? null : Collections.unmodifiableMap(builder.namedFields);
    this.indexes = builder.indexes == null ? null : Collections.unmodifiableList(builder.indexes);
  }

  /**
   * Shared instance that SyncResponseCommandTO uses to read and write its field 7.
   */
  public static final Adapter<SyncResponseBusinessObjectPoolMetaCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectPoolMetaCommandTOAdapter();

  private static final class SyncResponseBusinessObjectPoolMetaCommandTOAdapter implements Adapter<SyncResponseBusinessObjectPoolMetaCommandTO, Builder> {
    @Override
    public SyncResponseBusinessObjectPoolMetaCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseBusinessObjectPoolMetaCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // The three scalar fields are kept only when the type id matches, 8 for a 32-bit
            // integer, 11 for a string and 2 for a bool; otherwise the value is skipped and the
            // field stays as the builder had it.
            if (field.typeId == 8) builder.poolId(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 11) builder.poolName(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 2) builder.storeInMasterdataDatabase(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 13) {
              MapMetadata meta3 = iprot.readMapBegin();
              Map<Integer, String> container2 = new HashMap<Integer, String>(meta3.size);
              for (int i1 = 0; i1 < meta3.size; i1++) {
                // Java evaluates the put arguments left to right, so each entry's 32-bit key is
                // read before its string value, matching the key-then-value layout write()
                // produces.
                container2.put(iprot.readI32(), iprot.readString());
              }
              iprot.readMapEnd();
              builder.newgroups(container2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == 14) {
              SetMetadata meta6 = iprot.readSetBegin();
              // The set header size is used as capacity and as count; for a header of 4 with ids
              // 7, 7, 8, 9, four integers are consumed but the set ends with three.
              Set<Integer> container5 = new HashSet<Integer>(meta6.size);
              for (int i4 = 0; i4 < meta6.size; i4++) {
                container5.add(iprot.readI32());
              }
              iprot.readSetEnd();
              builder.delgroups(container5);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == 13) {
              MapMetadata meta9 = iprot.readMapBegin();
              Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> container8 = new HashMap<Short, SyncResponseBusinessObjectNamedFieldCommandTO>(meta9.size);
              for (int i7 = 0; i7 < meta9.size; i7++) {
                // The I16 key is read first, then the nested struct through its adapter, which
                // consumes everything up to and including that struct's stop marker before the
                // next key is read.
                container8.put(iprot.readI16(), SyncResponseBusinessObjectNamedFieldCommandTO.ADAPTER.read(iprot));
              }
              iprot.readMapEnd();
              builder.namedFields(container8);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == 15) {
              ListMetadata meta12 = iprot.readListBegin();
              List<SyncResponseBusinessObjectIndexCommandTO> container11 = new ArrayList<SyncResponseBusinessObjectIndexCommandTO>(meta12.size);
              for (int i10 = 0; i10 < meta12.size; i10++) {
                // Each element is a whole nested index struct; its adapter returns after that
                // struct's own stop marker, leaving the stream at the next element.
                container11.add(SyncResponseBusinessObjectIndexCommandTO.ADAPTER.read(iprot));
              }
              iprot.readListEnd();
              builder.indexes(container11);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Fields absent from the stream keep whatever the supplied builder already held, which is
      // null for a fresh builder.
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncResponseBusinessObjectPoolMetaCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseBusinessObjectPoolMetaCommandTO");
      if (struct.poolId != null) {
        oprot.writeFieldBegin("poolId", 1, (byte) 8);
        // The Integer is unboxed here, and the null check above is what keeps that unboxing from
        // throwing.
        oprot.writeI32(struct.poolId);
        oprot.writeFieldEnd();
      }
      if (struct.poolName != null) {
        oprot.writeFieldBegin("poolName", 2, (byte) 11);
        oprot.writeString(struct.poolName);
        oprot.writeFieldEnd();
      }
      if (struct.storeInMasterdataDatabase != null) {
        oprot.writeFieldBegin("storeInMasterdataDatabase", 3, (byte) 2);
        oprot.writeBool(struct.storeInMasterdataDatabase);
        oprot.writeFieldEnd();
      }
      if (struct.newgroups != null) {
        oprot.writeFieldBegin("newgroups", 4, (byte) 13);
        // The map header declares key type 8 (i32), value type 11 (string) and the entry count;
        // the loop must then write exactly that many key and value pairs.
        oprot.writeMapBegin((byte) 8, (byte) 11, struct.newgroups.size());
        for (Map.Entry<Integer, String> item13 : struct.newgroups.entrySet()) {
          oprot.writeI32(item13.getKey());
          oprot.writeString(item13.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.delgroups != null) {
        oprot.writeFieldBegin("delgroups", 5, (byte) 14);
        // Set header with element type 8; entries come out in the set's own iteration order.
        oprot.writeSetBegin((byte) 8, struct.delgroups.size());
        for (Integer item14 : struct.delgroups) {
          oprot.writeI32(item14);
        }
        oprot.writeSetEnd();
        oprot.writeFieldEnd();
      }
      if (struct.namedFields != null) {
        oprot.writeFieldBegin("namedFields", 6, (byte) 13);
        // Key type 6 is i16 and value type 12 is struct, mirroring what read() expects for field
        // 6.
        oprot.writeMapBegin((byte) 6, (byte) 12, struct.namedFields.size());
        for (Map.Entry<Short, SyncResponseBusinessObjectNamedFieldCommandTO> item15 : struct.namedFields.entrySet()) {
          oprot.writeI16(item15.getKey());
          SyncResponseBusinessObjectNamedFieldCommandTO.ADAPTER.write(oprot, item15.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      if (struct.indexes != null) {
        oprot.writeFieldBegin("indexes", 7, (byte) 15);
        // Element type 12 marks each list entry as a nested struct written by the index adapter.
        oprot.writeListBegin((byte) 12, struct.indexes.size());
        for (SyncResponseBusinessObjectIndexCommandTO item16 : struct.indexes) {
          SyncResponseBusinessObjectIndexCommandTO.ADAPTER.write(oprot, item16);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      // Closes this struct's field list so a reader's loop stops here; each nested struct written
      // above already carries its own stop marker.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    return "SyncResponseBusinessObjectPoolMetaCommandTO{"
      + "poolId=" + poolId + ", "
      + "poolName=" + poolName + ", "
      + "storeInMasterdataDatabase=" + storeInMasterdataDatabase + ", "
      + "newgroups=" + newgroups + ", "
      + "delgroups=" + delgroups + ", "
      + "namedFields=" + namedFields + ", "
      + "indexes=" + indexes
      + "}";
  }

  /**
   * Builder for the pool metadata; setters keep the collection references they are given, and
   * build() may be called again, each time wrapping the same collections.
   */
  public static final class Builder implements StructBuilder<SyncResponseBusinessObjectPoolMetaCommandTO> {
    private Integer poolId;
    private String poolName;
    private Boolean storeInMasterdataDatabase;
    private Map<Integer, String> newgroups;
    private Set<Integer> delgroups;
    private Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFields;
    private List<SyncResponseBusinessObjectIndexCommandTO> indexes;

    public Builder() {
    }

    public Builder poolId(Integer poolId) { this.poolId = poolId; return this; }
    public Builder poolName(String poolName) { this.poolName = poolName; return this; }
    public Builder storeInMasterdataDatabase(Boolean storeInMasterdataDatabase) { this.storeInMasterdataDatabase = storeInMasterdataDatabase; return this; }
    public Builder newgroups(Map<Integer, String> newgroups) { this.newgroups = newgroups; return this; }
    public Builder delgroups(Set<Integer> delgroups) { this.delgroups = delgroups; return this; }
    public Builder namedFields(Map<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFields) { this.namedFields = namedFields; return this; }
    public Builder indexes(List<SyncResponseBusinessObjectIndexCommandTO> indexes) { this.indexes = indexes; return this; }

    /**
     * Returns every field to null, the state of a new builder, so it can be reused for another
     * read.
     */
    @Override
    public void reset() {
      this.poolId = null;
      this.poolName = null;
      this.storeInMasterdataDatabase = null;
      this.newgroups = null;
      this.delgroups = null;
      this.namedFields = null;
      this.indexes = null;
    }

    @Override
    public SyncResponseBusinessObjectPoolMetaCommandTO build() {
      return new SyncResponseBusinessObjectPoolMetaCommandTO(this);
    }
  }
}
