/*
 * Represents one command of a sync request as immutable public fields, each either a nested
 * command struct or a plain flag or count, and converts it to and from a Thrift protocol through
 * ADAPTER. Nested structs are read and written by handing the same protocol to that struct's own
 * ADAPTER, so the whole command travels as one nested Thrift struct. Reading fills a Builder field
 * by field and then builds; writing emits the non-null fields in id order and a stop marker. The
 * instance method write is a shortcut to ADAPTER.write.
 */
package com.ixlalix.operations.sync.thrift;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;

/**
 * Thrift struct: one command of the sync request; one command field is set, or endOfRequest.
 * numDataBytes raw payload bytes follow the struct on the stream. All fields optional.
 */
public final class SyncRequestCommandTO {
  /**
   * Fields 1 to 11 hold nested command structs of Thrift type 12; read and write do not check that
   * only one is set, so any combination is kept and written.
   */
  public final SyncRequestStartUploadCommandTO start;
  public final SyncRequestDeviceInfoCommandTO deviceInfo;
  public final SyncRequestErrorUploadCommandTO clientError;
  public final SyncRequestBundleAckCommandTO bundleAck;
  public final SyncRequestBusinessObjectAckCommandTO businessObjectAck;
  public final SyncRequestMetadataUploadCommandTO metadata;
  public final SyncRequestCallIntegrationInCommandTO callIntegrationIn;
  public final SyncRequestUploadBlobCommandTO blobUpload;
  public final SyncRequestDownloadBlobCommandTO blobDownload;
  public final SyncRequestDownloadBlobsCommandTO blobsDownload;
  public final SyncRequestQueueUploadCommandTO queueUpload;
  /**
   * endOfRequest is a Thrift bool (type 2); null means it was not sent, which is distinct from
   * false.
   */
  public final Boolean endOfRequest;
  /**
   * numDataBytes is a Thrift i32 (type 8); read and write handle only the struct itself and never
   * consume or produce the raw bytes it counts.
   */
  public final Integer numDataBytes;

  /**
   * Copies each reference from the builder, so nested command structs are shared with it, not
   * cloned.
   */
  private SyncRequestCommandTO(Builder builder) {
    this.start = builder.start;
    this.deviceInfo = builder.deviceInfo;
    this.clientError = builder.clientError;
    this.bundleAck = builder.bundleAck;
    this.businessObjectAck = builder.businessObjectAck;
    this.metadata = builder.metadata;
    this.callIntegrationIn = builder.callIntegrationIn;
    this.blobUpload = builder.blobUpload;
    this.blobDownload = builder.blobDownload;
    this.blobsDownload = builder.blobsDownload;
    this.queueUpload = builder.queueUpload;
    this.endOfRequest = builder.endOfRequest;
    this.numDataBytes = builder.numDataBytes;
  }

  public static final Adapter<SyncRequestCommandTO, Builder> ADAPTER = new SyncRequestCommandTOAdapter();

  private static final class SyncRequestCommandTOAdapter implements Adapter<SyncRequestCommandTO, Builder> {
    @Override
    public SyncRequestCommandTO read(Protocol iprot) throws IOException {
      // A fresh Builder means every command not present in the stream stays null.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // The given builder is not cleared first, so values it already holds stay unless the stream
      // sends the same field id, in which case the later value wins.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        // Type id 0 marks the end of the fields and matches the writeFieldStop that write emits.
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 12 is a Thrift struct; the nested ADAPTER.read consumes the whole inner struct,
            // including its own stop marker, before control returns here, and any exception it
            // throws aborts this read too.
            if (field.typeId == 12) builder.start(SyncRequestStartUploadCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            // If the device info carries a platform number its enum cannot map, that adapter
            // throws ThriftException, and this whole command read fails instead of skipping the
            // field.
            if (field.typeId == 12) builder.deviceInfo(SyncRequestDeviceInfoCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 12) builder.clientError(SyncRequestErrorUploadCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 12) builder.bundleAck(SyncRequestBundleAckCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            if (field.typeId == 12) builder.businessObjectAck(SyncRequestBusinessObjectAckCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 6:
            if (field.typeId == 12) builder.metadata(SyncRequestMetadataUploadCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 7:
            // The integration call arrives with its parameter and header maps already wrapped
            // read-only by its own build.
            if (field.typeId == 12) builder.callIntegrationIn(SyncRequestCallIntegrationInCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 8:
            if (field.typeId == 12) builder.blobUpload(SyncRequestUploadBlobCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 9:
            if (field.typeId == 12) builder.blobDownload(SyncRequestDownloadBlobCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 10:
            if (field.typeId == 12) builder.blobsDownload(SyncRequestDownloadBlobsCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 11:
            if (field.typeId == 12) builder.queueUpload(SyncRequestQueueUploadCommandTO.ADAPTER.read(iprot)); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 12:
            // A boolean sent with any type id other than 2 is skipped, and endOfRequest stays
            // unset.
            if (field.typeId == 2) builder.endOfRequest(iprot.readBool()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 13:
            // For example, a command carrying only numDataBytes 512 yields a struct whose eleven
            // command fields and endOfRequest are all null.
            if (field.typeId == 8) builder.numDataBytes(iprot.readI32()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            // Any id outside 1 to 13 is skipped whole by ProtocolUtil.skip using its type id, so
            // extra fields in the stream do not break the read.
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // readFieldEnd follows every field, read or skipped, to keep the protocol in step.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncRequestCommandTO struct) throws IOException {
      // The struct name given here is only metadata; read dispatches on field ids and type ids
      // alone.
      oprot.writeStructBegin("SyncRequestCommandTO");
      if (struct.start != null) {
        oprot.writeFieldBegin("start", 1, (byte) 12);
        // The nested adapter writes the inner struct's own fields and stop marker between this
        // field's begin and end.
        SyncRequestStartUploadCommandTO.ADAPTER.write(oprot, struct.start);
        oprot.writeFieldEnd();
      }
      if (struct.deviceInfo != null) {
        oprot.writeFieldBegin("deviceInfo", 2, (byte) 12);
        SyncRequestDeviceInfoCommandTO.ADAPTER.write(oprot, struct.deviceInfo);
        oprot.writeFieldEnd();
      }
      if (struct.clientError != null) {
        oprot.writeFieldBegin("clientError", 3, (byte) 12);
        SyncRequestErrorUploadCommandTO.ADAPTER.write(oprot, struct.clientError);
        oprot.writeFieldEnd();
      }
      if (struct.bundleAck != null) {
        oprot.writeFieldBegin("bundleAck", 4, (byte) 12);
        SyncRequestBundleAckCommandTO.ADAPTER.write(oprot, struct.bundleAck);
        oprot.writeFieldEnd();
      }
      if (struct.businessObjectAck != null) {
        oprot.writeFieldBegin("businessObjectAck", 5, (byte) 12);
        SyncRequestBusinessObjectAckCommandTO.ADAPTER.write(oprot, struct.businessObjectAck);
        oprot.writeFieldEnd();
      }
      if (struct.metadata != null) {
        oprot.writeFieldBegin("metadata", 6, (byte) 12);
        SyncRequestMetadataUploadCommandTO.ADAPTER.write(oprot, struct.metadata);
        oprot.writeFieldEnd();
      }
      if (struct.callIntegrationIn != null) {
        oprot.writeFieldBegin("callIntegrationIn", 7, (byte) 12);
        SyncRequestCallIntegrationInCommandTO.ADAPTER.write(oprot, struct.callIntegrationIn);
        oprot.writeFieldEnd();
      }
      if (struct.blobUpload != null) {
        oprot.writeFieldBegin("blobUpload", 8, (byte) 12);
        SyncRequestUploadBlobCommandTO.ADAPTER.write(oprot, struct.blobUpload);
        oprot.writeFieldEnd();
      }
      if (struct.blobDownload != null) {
        oprot.writeFieldBegin("blobDownload", 9, (byte) 12);
        SyncRequestDownloadBlobCommandTO.ADAPTER.write(oprot, struct.blobDownload);
        oprot.writeFieldEnd();
      }
      if (struct.blobsDownload != null) {
        oprot.writeFieldBegin("blobsDownload", 10, (byte) 12);
        SyncRequestDownloadBlobsCommandTO.ADAPTER.write(oprot, struct.blobsDownload);
        oprot.writeFieldEnd();
      }
      if (struct.queueUpload != null) {
        oprot.writeFieldBegin("queueUpload", 11, (byte) 12);
        SyncRequestQueueUploadCommandTO.ADAPTER.write(oprot, struct.queueUpload);
        oprot.writeFieldEnd();
      }
      // Boolean.FALSE is written as a present field just like true, so only null leaves
      // endOfRequest out.
      if (struct.endOfRequest != null) {
        oprot.writeFieldBegin("endOfRequest", 12, (byte) 2);
        oprot.writeBool(struct.endOfRequest);
        oprot.writeFieldEnd();
      }
      // numDataBytes is written last among the fields, but position does not matter to read, which
      // dispatches on field id.
      if (struct.numDataBytes != null) {
        oprot.writeFieldBegin("numDataBytes", 13, (byte) 8);
        oprot.writeI32(struct.numDataBytes);
        oprot.writeFieldEnd();
      }
      // The stop marker ends read's field loop; without it the reader would go on treating the
      // following bytes as field headers.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // Nested commands print through their own toString, so the output shows the full command tree,
    // and unset fields print as null.
    return "SyncRequestCommandTO{"
      + "start=" + start + ", "
      + "deviceInfo=" + deviceInfo + ", "
      + "clientError=" + clientError + ", "
      + "bundleAck=" + bundleAck + ", "
      + "businessObjectAck=" + businessObjectAck + ", "
      + "metadata=" + metadata + ", "
      + "callIntegrationIn=" + callIntegrationIn + ", "
      + "blobUpload=" + blobUpload + ", "
      + "blobDownload=" + blobDownload + ", "
      + "blobsDownload=" + blobsDownload + ", "
      + "queueUpload=" + queueUpload + ", "
      + "endOfRequest=" + endOfRequest + ", "
      + "numDataBytes=" + numDataBytes
      + "}";
  }

  /**
   * Setters store the given reference and return this so calls chain; passing null clears a field,
   * and the adapter's read fills the builder one field at a time.
   */
  public static final class Builder implements StructBuilder<SyncRequestCommandTO> {
    private SyncRequestStartUploadCommandTO start;
    private SyncRequestDeviceInfoCommandTO deviceInfo;
    private SyncRequestErrorUploadCommandTO clientError;
    private SyncRequestBundleAckCommandTO bundleAck;
    private SyncRequestBusinessObjectAckCommandTO businessObjectAck;
    private SyncRequestMetadataUploadCommandTO metadata;
    private SyncRequestCallIntegrationInCommandTO callIntegrationIn;
    private SyncRequestUploadBlobCommandTO blobUpload;
    private SyncRequestDownloadBlobCommandTO blobDownload;
    private SyncRequestDownloadBlobsCommandTO blobsDownload;
    private SyncRequestQueueUploadCommandTO queueUpload;
    private Boolean endOfRequest;
    private Integer numDataBytes;

    public Builder() {
    }

    public Builder start(SyncRequestStartUploadCommandTO start) { this.start = start; return this; }
    public Builder deviceInfo(SyncRequestDeviceInfoCommandTO deviceInfo) { this.deviceInfo = deviceInfo; return this; }
    public Builder clientError(SyncRequestErrorUploadCommandTO clientError) { this.clientError = clientError; return this; }
    public Builder bundleAck(SyncRequestBundleAckCommandTO bundleAck) { this.bundleAck = bundleAck; return this; }
    public Builder businessObjectAck(SyncRequestBusinessObjectAckCommandTO businessObjectAck) { this.businessObjectAck = businessObjectAck; return this; }
    public Builder metadata(SyncRequestMetadataUploadCommandTO metadata) { this.metadata = metadata; return this; }
    public Builder callIntegrationIn(SyncRequestCallIntegrationInCommandTO callIntegrationIn) { this.callIntegrationIn = callIntegrationIn; return this; }
    public Builder blobUpload(SyncRequestUploadBlobCommandTO blobUpload) { this.blobUpload = blobUpload; return this; }
    public Builder blobDownload(SyncRequestDownloadBlobCommandTO blobDownload) { this.blobDownload = blobDownload; return this; }
    public Builder blobsDownload(SyncRequestDownloadBlobsCommandTO blobsDownload) { this.blobsDownload = blobsDownload; return this; }
    public Builder queueUpload(SyncRequestQueueUploadCommandTO queueUpload) { this.queueUpload = queueUpload; return this; }
    public Builder endOfRequest(Boolean endOfRequest) { this.endOfRequest = endOfRequest; return this; }
    public Builder numDataBytes(Integer numDataBytes) { this.numDataBytes = numDataBytes; return this; }

    @Override
    public void reset() {
      this.start = null;
      this.deviceInfo = null;
      this.clientError = null;
      this.bundleAck = null;
      this.businessObjectAck = null;
      this.metadata = null;
      this.callIntegrationIn = null;
      this.blobUpload = null;
      this.blobDownload = null;
      this.blobsDownload = null;
      this.queueUpload = null;
      this.endOfRequest = null;
      this.numDataBytes = null;
    }

    @Override
    public SyncRequestCommandTO build() {
      return new SyncRequestCommandTO(this);
    }
  }

  /**
   * Shorthand for ADAPTER.write(oprot, this); it writes only the struct, so any raw data counted
   * by numDataBytes has to be written to the stream separately after this call.
   */
  public void write(Protocol oprot) throws IOException {
    ADAPTER.write(oprot, this);
  }
}
