/*
 * Carries the client and device description as immutable public fields and converts it to and from
 * a Thrift protocol through ADAPTER. Six fields are strings, and platformType is an enum sent as
 * its integer value. Reading fills a Builder until the stop marker and then builds; writing emits
 * non-null fields in id order, then the stop marker. Unknown or mistyped fields are skipped, but
 * an unknown platform number fails the read.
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
 * Thrift struct: client and device description. All fields optional.
 */
public final class SyncRequestDeviceInfoCommandTO {
  public final String clientVersion;
  public final String deviceId;
  public final String deviceInfo;
  public final String firebaseToken;
  /**
   * Sent on the wire as a Thrift i32 holding the enum's value, and mapped back through
   * MobilePlatformTypeTO.findByValue when read.
   */
  public final MobilePlatformTypeTO platformType;
  public final String containerVersion;
  public final String containerPackagename;

  /**
   * Copies each value from the builder; all are strings or an enum constant, so nothing shared can
   * change afterwards.
   */
  private SyncRequestDeviceInfoCommandTO(Builder builder) {
    this.clientVersion = builder.clientVersion;
    this.deviceId = builder.deviceId;
    this.deviceInfo = builder.deviceInfo;
    this.firebaseToken = builder.firebaseToken;
    this.platformType = builder.platformType;
    this.containerVersion = builder.containerVersion;
    this.containerPackagename = builder.containerPackagename;
  }

  public static final Adapter<SyncRequestDeviceInfoCommandTO, Builder> ADAPTER = new SyncRequestDeviceInfoCommandTOAdapter();

  private static final class SyncRequestDeviceInfoCommandTOAdapter implements Adapter<SyncRequestDeviceInfoCommandTO, Builder> {
    @Override
    public SyncRequestDeviceInfoCommandTO read(Protocol iprot) throws IOException {
      // A fresh Builder leaves every absent field null.
      return read(iprot, new Builder());
    }

    /** Unknown field ids and fields of an unexpected type are skipped. */
    @Override
    public SyncRequestDeviceInfoCommandTO read(Protocol iprot, Builder builder) throws IOException {
      // Fields already set in the supplied builder are kept unless the stream repeats their id, in
      // which case the later value overwrites them.
      iprot.readStructBegin();
      while (true) {
        FieldMetadata field = iprot.readFieldBegin();
        if (field.typeId == 0) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // Type 11 is a Thrift string; ids 1 to 4, 6 and 7 all use it.
            if (field.typeId == 11) builder.clientVersion(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 2:
            if (field.typeId == 11) builder.deviceId(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 3:
            if (field.typeId == 11) builder.deviceInfo(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 4:
            if (field.typeId == 11) builder.firebaseToken(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 5:
            // Type 8 is a Thrift i32, the form in which write sends platformType.value.
            if (field.typeId == 8) {
              int value1 = iprot.readI32();
              MobilePlatformTypeTO enumValue2 = MobilePlatformTypeTO.findByValue(value1);
              // A number that findByValue cannot map throws a ThriftException of kind
              // PROTOCOL_ERROR naming the value, which ends the whole read rather than leaving
              // platformType null.
              if (enumValue2 == null) {
                throw new ThriftException(ThriftException.Kind.PROTOCOL_ERROR, "Unexpected value for enum-type MobilePlatformTypeTO: " + value1);
              }
              builder.platformType(enumValue2);
            } else {
              ProtocolUtil.skip(iprot, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == 11) builder.containerVersion(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          case 7:
            if (field.typeId == 11) builder.containerPackagename(iprot.readString()); else ProtocolUtil.skip(iprot, field.typeId);
            break;
          default:
            ProtocolUtil.skip(iprot, field.typeId);
        }
        // readFieldEnd closes each field, read or skipped, before the next header is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      return builder.build();
    }

    /** Null fields are left out. */
    @Override
    public void write(Protocol oprot, SyncRequestDeviceInfoCommandTO struct) throws IOException {
      // The name passed to writeStructBegin is only metadata; read matches on field ids and type
      // ids.
      oprot.writeStructBegin("SyncRequestDeviceInfoCommandTO");
      if (struct.clientVersion != null) {
        oprot.writeFieldBegin("clientVersion", 1, (byte) 11);
        oprot.writeString(struct.clientVersion);
        oprot.writeFieldEnd();
      }
      if (struct.deviceId != null) {
        oprot.writeFieldBegin("deviceId", 2, (byte) 11);
        oprot.writeString(struct.deviceId);
        oprot.writeFieldEnd();
      }
      if (struct.deviceInfo != null) {
        oprot.writeFieldBegin("deviceInfo", 3, (byte) 11);
        oprot.writeString(struct.deviceInfo);
        oprot.writeFieldEnd();
      }
      if (struct.firebaseToken != null) {
        oprot.writeFieldBegin("firebaseToken", 4, (byte) 11);
        oprot.writeString(struct.firebaseToken);
        oprot.writeFieldEnd();
      }
      if (struct.platformType != null) {
        oprot.writeFieldBegin("platformType", 5, (byte) 8);
        // Only the enum's integer value goes on the wire, so reading it back depends on
        // findByValue accepting every value write can produce.
        oprot.writeI32(struct.platformType.value);
        oprot.writeFieldEnd();
      }
      if (struct.containerVersion != null) {
        oprot.writeFieldBegin("containerVersion", 6, (byte) 11);
        oprot.writeString(struct.containerVersion);
        oprot.writeFieldEnd();
      }
      if (struct.containerPackagename != null) {
        oprot.writeFieldBegin("containerPackagename", 7, (byte) 11);
        oprot.writeString(struct.containerPackagename);
        oprot.writeFieldEnd();
      }
      // The stop marker (type 0) is what ends read's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  @Override
  public String toString() {
    // platformType prints through the enum constant's toString, not as its wire number.
    return "SyncRequestDeviceInfoCommandTO{"
      + "clientVersion=" + clientVersion + ", "
      + "deviceId=" + deviceId + ", "
      + "deviceInfo=" + deviceInfo + ", "
      + "firebaseToken=" + firebaseToken + ", "
      + "platformType=" + platformType + ", "
      + "containerVersion=" + containerVersion + ", "
      + "containerPackagename=" + containerPackagename
      + "}";
  }

  /**
   * Setters keep the given value and return this for chaining; null clears a field so write leaves
   * it out.
   */
  public static final class Builder implements StructBuilder<SyncRequestDeviceInfoCommandTO> {
    private String clientVersion;
    private String deviceId;
    private String deviceInfo;
    private String firebaseToken;
    private MobilePlatformTypeTO platformType;
    private String containerVersion;
    private String containerPackagename;

    public Builder() {
    }

    public Builder clientVersion(String clientVersion) { this.clientVersion = clientVersion; return this; }
    public Builder deviceId(String deviceId) { this.deviceId = deviceId; return this; }
    public Builder deviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; return this; }
    public Builder firebaseToken(String firebaseToken) { this.firebaseToken = firebaseToken; return this; }
    public Builder platformType(MobilePlatformTypeTO platformType) { this.platformType = platformType; return this; }
    public Builder containerVersion(String containerVersion) { this.containerVersion = containerVersion; return this; }
    public Builder containerPackagename(String containerPackagename) { this.containerPackagename = containerPackagename; return this; }

    @Override
    public void reset() {
      this.clientVersion = null;
      this.deviceId = null;
      this.deviceInfo = null;
      this.firebaseToken = null;
      this.platformType = null;
      this.containerVersion = null;
      this.containerPackagename = null;
    }

    @Override
    public SyncRequestDeviceInfoCommandTO build() {
      return new SyncRequestDeviceInfoCommandTO(this);
    }
  }
}
