/*
 * Represents one entry of a sync response and moves it to and from a Thrift protocol. It holds two
 * flags, an application number, a byte count and up to nine nested command structs, each encoded
 * with the ADAPTER of its own type. Reading loops over field ids 1 to 13, hands struct-typed
 * fields to the matching nested adapter and skips unknown ids or mismatched types. Writing emits
 * each non-null field in id order and then the stop marker. The Builder starts with false, false
 * and 0 for the flags and byte count, so those three fields appear in every write unless set to
 * null.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: one command of the sync response; exactly one command field is set, or endOfSync.
 * endOfSync, triggerSync and numDataBytes default to false/false/0; other fields are optional (null = absent).
 * numDataBytes raw payload bytes follow the struct on the stream.
 */
public final class SyncResponseCommandTO {
  /**
   * A builder starts this flag and triggerSync at false rather than null, so an instance from a
   * fresh builder reports false, not absent.
   */
  public final Boolean endOfSync;
  public final Boolean triggerSync;
  /**
   * Stays null unless field 3 is read or set; unlike the flags it has no default.
   */
  public final Integer application;
  /**
   * Starts at 0 in a new builder, so a read without field 4 yields 0 rather than null.
   */
  public final Integer numDataBytes;
  /**
   * Nested command structs, each null unless its field id was present with type id 12 (struct).
   */
  public final SyncResponseMetadataCommandTO metadataCommand;
  public final SyncResponseBundleCommandTO bundleCommand;
  public final SyncResponseBusinessObjectPoolMetaCommandTO businessObjectMetaCommand;
  public final SyncResponseBusinessObjectEntryCommandTO businessObjectEntryCommand;
  public final SyncResponseQueueUploadCommandTO queueUploadCommand;
  public final SyncResponseMessageCommandTO messageCommand;
  public final SyncResponseCallIntegrationInCommandTO callIntegrationInCommand;
  public final SyncResponseBlobUploadCommandTO blobUploadCommand;
  public final SyncResponseBlobDownloadCommandTO blobDownloadCommand;

  /**
   * Takes each builder value by reference; this struct has no collections to wrap.
   */
  private SyncResponseCommandTO(Builder builder) {
    this.endOfSync = builder.endOfSync;
    this.triggerSync = builder.triggerSync;
    this.application = builder.application;
    this.numDataBytes = builder.numDataBytes;
    this.metadataCommand = builder.metadataCommand;
    this.bundleCommand = builder.bundleCommand;
    this.businessObjectMetaCommand = builder.businessObjectMetaCommand;
    this.businessObjectEntryCommand = builder.businessObjectEntryCommand;
    this.queueUploadCommand = builder.queueUploadCommand;
    this.messageCommand = builder.messageCommand;
    this.callIntegrationInCommand = builder.callIntegrationInCommand;
    this.blobUploadCommand = builder.blobUploadCommand;
    this.blobDownloadCommand = builder.blobDownloadCommand;
  }

  /**
   * read(Protocol) always starts from a new builder, so the defaults of false, false and 0 apply
   * to every fresh read.
   */
  public static final Adapter<SyncResponseCommandTO, Builder> ADAPTER = new SyncResponseCommandTOAdapter();

  private static final class SyncResponseCommandTOAdapter implements Adapter<SyncResponseCommandTO, Builder> {
    @Override
    public SyncResponseCommandTO read(Protocol iprot) throws IOException {
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncResponseCommandTO read(Protocol iprot, Builder builder) throws IOException {
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 ends the loop; a stream with only the stop marker yields endOfSync false,
        // triggerSync false, numDataBytes 0 and every other field null.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Both flags need type id 2 (bool); a wrong type skips the value and leaves the
            // builder's current value, false for a fresh builder.
            if (field.typeId == 2) builder.endOfSync(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 2) builder.triggerSync(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 8) builder.application(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            // Type id 8 (i32); with any other type the builder keeps 0, or whatever value a
            // supplied builder held.
            if (field.typeId == 8) builder.numDataBytes(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            // Each command case calls the nested type's ADAPTER, which reads the nested struct up
            // to its own stop marker and returns with the stream at this struct's next field
            // header.
            if (field.typeId == 12) builder.metadataCommand(SyncResponseMetadataCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 6:
            // If a field id appears twice in the stream, the later struct replaces the earlier one
            // in the builder.
            if (field.typeId == 12) builder.bundleCommand(SyncResponseBundleCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 7:
            // The pool-metadata adapter in turn decodes its named fields and indexes through their
            // adapters, so this one call may walk several levels of nesting.
            if (field.typeId == 12) builder.businessObjectMetaCommand(SyncResponseBusinessObjectPoolMetaCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 8:
            if (field.typeId == 12) builder.businessObjectEntryCommand(SyncResponseBusinessObjectEntryCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 9:
            if (field.typeId == 12) builder.queueUploadCommand(SyncResponseQueueUploadCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 10:
            if (field.typeId == 12) builder.messageCommand(SyncResponseMessageCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 11:
            if (field.typeId == 12) builder.callIntegrationInCommand(SyncResponseCallIntegrationInCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 12:
            if (field.typeId == 12) builder.blobUploadCommand(SyncResponseBlobUploadCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 13:
            if (field.typeId == 12) builder.blobDownloadCommand(SyncResponseBlobDownloadCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            // Ids outside 1 to 13 are skipped by their type, so a peer may send extra field ids
            // without breaking this reader.
            ProtocolUtil.skip(iprot, field.typeId);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // When a builder is passed in, fields not found on the stream keep the values it already
      // held; read(Protocol) avoids this by supplying a new one.
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncResponseCommandTO struct) throws IOException {
      oprot.writeStructBegin("SyncResponseCommandTO");
      // Because the builder defaults make them non-null, fields 1, 2 and 4 are written for every
      // struct unless a caller set them to null; a fresh builder with only bundleCommand set
      // writes fields 1, 2, 4 and 6.
      if (struct.endOfSync != null) {
        oprot.writeFieldBegin("endOfSync", 1, (byte) 2);
        oprot.writeBool(struct.endOfSync);
        oprot.writeFieldEnd();
      }
      if (struct.triggerSync != null) {
        oprot.writeFieldBegin("triggerSync", 2, (byte) 2);
        oprot.writeBool(struct.triggerSync);
        oprot.writeFieldEnd();
      }
      if (struct.application != null) {
        oprot.writeFieldBegin("application", 3, (byte) 8);
        oprot.writeI32(struct.application);
        oprot.writeFieldEnd();
      }
      if (struct.numDataBytes != null) {
        oprot.writeFieldBegin("numDataBytes", 4, (byte) 8);
        oprot.writeI32(struct.numDataBytes);
        oprot.writeFieldEnd();
      }
      // Each nested command is written as type 12 and handed to its own adapter, which writes its
      // fields and its own stop marker inside this field.
      if (struct.metadataCommand != null) {
        oprot.writeFieldBegin("metadataCommand", 5, (byte) 12);
        SyncResponseMetadataCommandTO.ADAPTER.write(oprot, struct.metadataCommand);
        oprot.writeFieldEnd();
      }
      if (struct.bundleCommand != null) {
        oprot.writeFieldBegin("bundleCommand", 6, (byte) 12);
        SyncResponseBundleCommandTO.ADAPTER.write(oprot, struct.bundleCommand);
        oprot.writeFieldEnd();
      }
      if (struct.businessObjectMetaCommand != null) {
        oprot.writeFieldBegin("businessObjectMetaCommand", 7, (byte) 12);
        SyncResponseBusinessObjectPoolMetaCommandTO.ADAPTER.write(oprot, struct.businessObjectMetaCommand);
        oprot.writeFieldEnd();
      }
      if (struct.businessObjectEntryCommand != null) {
        oprot.writeFieldBegin("businessObjectEntryCommand", 8, (byte) 12);
        SyncResponseBusinessObjectEntryCommandTO.ADAPTER.write(oprot, struct.businessObjectEntryCommand);
        oprot.writeFieldEnd();
      }
      if (struct.queueUploadCommand != null) {
        oprot.writeFieldBegin("queueUploadCommand", 9, (byte) 12);
        SyncResponseQueueUploadCommandTO.ADAPTER.write(oprot, struct.queueUploadCommand);
        oprot.writeFieldEnd();
      }
      if (struct.messageCommand != null) {
        oprot.writeFieldBegin("messageCommand", 10, (byte) 12);
        SyncResponseMessageCommandTO.ADAPTER.write(oprot, struct.messageCommand);
        oprot.writeFieldEnd();
      }
      if (struct.callIntegrationInCommand != null) {
        oprot.writeFieldBegin("callIntegrationInCommand", 11, (byte) 12);
        SyncResponseCallIntegrationInCommandTO.ADAPTER.write(oprot, struct.callIntegrationInCommand);
        oprot.writeFieldEnd();
      }
      if (struct.blobUploadCommand != null) {
        oprot.writeFieldBegin("blobUploadCommand", 12, (byte) 12);
        SyncResponseBlobUploadCommandTO.ADAPTER.write(oprot, struct.blobUploadCommand);
        oprot.writeFieldEnd();
      }
      if (struct.blobDownloadCommand != null) {
        oprot.writeFieldBegin("blobDownloadCommand", 13, (byte) 12);
        SyncResponseBlobDownloadCommandTO.ADAPTER.write(oprot, struct.blobDownloadCommand);
        oprot.writeFieldEnd();
      }
      // Stop marker after the last field; read() on the other side relies on it to leave its loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // Prints null for absent fields and shows nested structs through their own toString methods.
    return "SyncResponseCommandTO{"
      + "endOfSync=" + endOfSync + ", "
      + "triggerSync=" + triggerSync + ", "
      + "application=" + application + ", "
      + "numDataBytes=" + numDataBytes + ", "
      + "metadataCommand=" + metadataCommand + ", "
      + "bundleCommand=" + bundleCommand + ", "
      + "businessObjectMetaCommand=" + businessObjectMetaCommand + ", "
      + "businessObjectEntryCommand=" + businessObjectEntryCommand + ", "
      + "queueUploadCommand=" + queueUploadCommand + ", "
      + "messageCommand=" + messageCommand + ", "
      + "callIntegrationInCommand=" + callIntegrationInCommand + ", "
      + "blobUploadCommand=" + blobUploadCommand + ", "
      + "blobDownloadCommand=" + blobDownloadCommand
      + "}";
  }

  /**
   * Holds pending values; setters return the builder for chaining, and build() neither validates
   * nor clears them.
   */
  public static final class Builder implements StructBuilder<SyncResponseCommandTO> {
    private Boolean endOfSync;
    private Boolean triggerSync;
    private Integer application;
    private Integer numDataBytes;
    private SyncResponseMetadataCommandTO metadataCommand;
    private SyncResponseBundleCommandTO bundleCommand;
    private SyncResponseBusinessObjectPoolMetaCommandTO businessObjectMetaCommand;
    private SyncResponseBusinessObjectEntryCommandTO businessObjectEntryCommand;
    private SyncResponseQueueUploadCommandTO queueUploadCommand;
    private SyncResponseMessageCommandTO messageCommand;
    private SyncResponseCallIntegrationInCommandTO callIntegrationInCommand;
    private SyncResponseBlobUploadCommandTO blobUploadCommand;
    private SyncResponseBlobDownloadCommandTO blobDownloadCommand;

    /**
     * Unlike the other builders shown, this one starts three fields non-null, and reset() restores
     * the same three values.
     */
    public Builder() {
      this.endOfSync = false;
      this.triggerSync = false;
      this.numDataBytes = 0;
    }

    /**
     * Passing null here removes the default, and write() then leaves field 1 out entirely.
     */
    public Builder endOfSync(Boolean endOfSync) { this.endOfSync = endOfSync; return this; }
    public Builder triggerSync(Boolean triggerSync) { this.triggerSync = triggerSync; return this; }
    public Builder application(Integer application) { this.application = application; return this; }
    public Builder numDataBytes(Integer numDataBytes) { this.numDataBytes = numDataBytes; return this; }
    public Builder metadataCommand(SyncResponseMetadataCommandTO metadataCommand) { this.metadataCommand = metadataCommand; return this; }
    public Builder bundleCommand(SyncResponseBundleCommandTO bundleCommand) { this.bundleCommand = bundleCommand; return this; }
    public Builder businessObjectMetaCommand(SyncResponseBusinessObjectPoolMetaCommandTO businessObjectMetaCommand) { this.businessObjectMetaCommand = businessObjectMetaCommand; return this; }
    public Builder businessObjectEntryCommand(SyncResponseBusinessObjectEntryCommandTO businessObjectEntryCommand) { this.businessObjectEntryCommand = businessObjectEntryCommand; return this; }
    public Builder queueUploadCommand(SyncResponseQueueUploadCommandTO queueUploadCommand) { this.queueUploadCommand = queueUploadCommand; return this; }
    public Builder messageCommand(SyncResponseMessageCommandTO messageCommand) { this.messageCommand = messageCommand; return this; }
    public Builder callIntegrationInCommand(SyncResponseCallIntegrationInCommandTO callIntegrationInCommand) { this.callIntegrationInCommand = callIntegrationInCommand; return this; }
    public Builder blobUploadCommand(SyncResponseBlobUploadCommandTO blobUploadCommand) { this.blobUploadCommand = blobUploadCommand; return this; }
    public Builder blobDownloadCommand(SyncResponseBlobDownloadCommandTO blobDownloadCommand) { this.blobDownloadCommand = blobDownloadCommand; return this; }

    /**
     * Must set the same defaults as the constructor, or a reused builder would produce nulls where
     * a fresh one produces false or 0.
     */
    @Override
    public void reset() {
      this.endOfSync = false;
      this.triggerSync = false;
      this.application = null;
      this.numDataBytes = 0;
      this.metadataCommand = null;
      this.bundleCommand = null;
      this.businessObjectMetaCommand = null;
      this.businessObjectEntryCommand = null;
      this.queueUploadCommand = null;
      this.messageCommand = null;
      this.callIntegrationInCommand = null;
      this.blobUploadCommand = null;
      this.blobDownloadCommand = null;
    }

    /**
     * Any combination of set command fields is accepted; which ones are set is left to the caller.
     */
    @Override
    public SyncResponseCommandTO build() {
      return new SyncResponseCommandTO(this);
    }
  }
}
