package com.ixlalix.operations.sync.thrift;

import d.e.a.a;
import d.e.a.d.b_2;
import d.e.a.d.e_2;

import java.io.IOException;

/**
 * One index column: a required field id and a sort direction. Neither is ever null in a built
 * instance, so equals and hashCode dereference both directly.
 */
public final class SyncResponseBusinessObjectIndexFieldCommandTO {
  public final Short namedFieldId;

  public final Boolean orderAsc;

  private SyncResponseBusinessObjectIndexFieldCommandTO(Builder builder) {
    this.namedFieldId = builder.namedFieldId;
    this.orderAsc = builder.orderAsc;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseBusinessObjectIndexFieldCommandTO)) {
      return false;
    }
    SyncResponseBusinessObjectIndexFieldCommandTO that = (SyncResponseBusinessObjectIndexFieldCommandTO) other;
    // Both fields are boxed; == only shortcuts identical or cached instances, and equals decides
    // the rest.
    return (this.namedFieldId == that.namedFieldId || this.namedFieldId.equals(that.namedFieldId)) && (this.orderAsc == that.orderAsc || this.orderAsc.equals(that.orderAsc));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= this.namedFieldId.hashCode();
    code *= 0x811C9DC5;
    code ^= this.orderAsc.hashCode();
    code *= 0x811C9DC5;
    return code;
  }

  @Override
  public String toString() {
    return "SyncResponseBusinessObjectIndexFieldCommandTO{" +
    "namedFieldId=" + namedFieldId +
    ", " + "orderAsc=" + orderAsc +
    "}";
  }

  public void write(e_2 protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class SyncResponseBusinessObjectIndexFieldCommandTOAdapter implements a<SyncResponseBusinessObjectIndexFieldCommandTO, Builder> {
    public SyncResponseBusinessObjectIndexFieldCommandTO read(e_2 protocol) throws IOException {
      return read(protocol, new Builder());
    }

    /**
     * A field that arrives with an unexpected type code is handed to d.e.a.f.a.a and stays unset,
     * and build() then throws IllegalStateException because both fields are required.
     */
    public SyncResponseBusinessObjectIndexFieldCommandTO read(e_2 protocol, Builder builder) throws IOException {
      protocol.q0();
      while (true) {
        b_2 schemeField = protocol.i();
        if (schemeField.b == 0) {
          break;
        }
        switch (schemeField.c) {
          case 1:
          if (schemeField.b == 6) {
            builder.namedFieldId(protocol.p());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 2:
          if (schemeField.b == 2) {
            builder.orderAsc(protocol.g());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          default:
          d.e.a.f.a.a(protocol, schemeField.b);
        }
        protocol.m();
      }
      protocol.r0();
      return builder.build();
    }

    public Object read(e_2 protocol, d.e.a.b_2 builder) throws IOException {
      return read(protocol, (Builder) builder);
    }

    public void write(e_2 protocol,
        SyncResponseBusinessObjectIndexFieldCommandTO struct) throws IOException {
      // Both fields are always written, id 1 then id 2, with the same type codes read() expects.
      protocol.I0("SyncResponseBusinessObjectIndexFieldCommandTO");
      protocol.v0("namedFieldId", 1, (byte) 6);
      protocol.y0(struct.namedFieldId);
      protocol.w0();
      protocol.v0("orderAsc", 2, (byte) 2);
      protocol.t0(struct.orderAsc);
      protocol.w0();
      protocol.x0();
      protocol.J0();
    }
  }

  /**
   * Builder for SyncResponseBusinessObjectIndexFieldCommandTO.
   */
  public static final class Builder  implements d.e.a.b_2<SyncResponseBusinessObjectIndexFieldCommandTO> {
    private Short namedFieldId;

    private Boolean orderAsc;

    public Builder() {
    }

    public Builder(SyncResponseBusinessObjectIndexFieldCommandTO struct) {
      this.namedFieldId = struct.namedFieldId;
      this.orderAsc = struct.orderAsc;
    }

    /**
     * This field is required.
     */
    public Builder namedFieldId(Short namedFieldId) {
      if (namedFieldId == null) {
        throw new NullPointerException("Required field 'namedFieldId' cannot be null");
      }
      this.namedFieldId = namedFieldId;
      return this;
    }

    /**
     * This field is required.
     */
    public Builder orderAsc(Boolean orderAsc) {
      if (orderAsc == null) {
        throw new NullPointerException("Required field 'orderAsc' cannot be null");
      }
      this.orderAsc = orderAsc;
      return this;
    }

    public void reset() {
      this.namedFieldId = null;
      this.orderAsc = null;
    }

    /**
     * These checks still matter although the setters refuse null, because a new or reset builder
     * starts with both fields null.
     */
    public SyncResponseBusinessObjectIndexFieldCommandTO build() {
      if (namedFieldId == null) {
        throw new IllegalStateException("Required field 'namedFieldId' is missing");
      }
      if (orderAsc == null) {
        throw new IllegalStateException("Required field 'orderAsc' is missing");
      }
      return new SyncResponseBusinessObjectIndexFieldCommandTO(this);
    }

    public Object build_2() {
      return build();
    }
  }

  public static final a<SyncResponseBusinessObjectIndexFieldCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectIndexFieldCommandTOAdapter();
}
