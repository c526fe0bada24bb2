package com.ixlalix.operations.sync.thrift;

import d.e.a.a;
import d.e.a.d.b_2;
import d.e.a.d.c_2;
import d.e.a.d.e_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable message with two required fields. Both are non-null in every built instance, so equals
 * and hashCode use them without null checks.
 */
public final class SyncResponseBusinessObjectIndexCommandTO {
  public final String indexName;

  public final List<SyncResponseBusinessObjectIndexFieldCommandTO> fields;

  private SyncResponseBusinessObjectIndexCommandTO(Builder builder) {
    this.indexName = builder.indexName;
    // The list is wrapped as a view, not copied: changes to the list passed to the builder show
    // through, and the elements are shared.
    this.fields = Collections.<SyncResponseBusinessObjectIndexFieldCommandTO>unmodifiableList(builder.fields);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof SyncResponseBusinessObjectIndexCommandTO)) {
      return false;
    }
    SyncResponseBusinessObjectIndexCommandTO that = (SyncResponseBusinessObjectIndexCommandTO) other;
    return (this.indexName == that.indexName || this.indexName.equals(that.indexName)) && (this.fields == that.fields || this.fields.equals(that.fields));
  }

  @Override
  public int hashCode() {
    int code = 16777619;
    code ^= this.indexName.hashCode();
    code *= 0x811C9DC5;
    code ^= this.fields.hashCode();
    code *= 0x811C9DC5;
    return code;
  }

  @Override
  public String toString() {
    return "SyncResponseBusinessObjectIndexCommandTO{" +
    "indexName=" + indexName +
    ", " + "fields=" + fields +
    "}";
  }

  public void write(e_2 protocol) throws IOException {
    ADAPTER.write(protocol, this);
  }

  private static final class SyncResponseBusinessObjectIndexCommandTOAdapter implements a<SyncResponseBusinessObjectIndexCommandTO, Builder> {
    public SyncResponseBusinessObjectIndexCommandTO read(e_2 protocol) throws IOException {
      return read(protocol, new Builder());
    }

    /**
     * Reuses the given builder without clearing it. build() throws IllegalStateException if the
     * stream carried no indexName or no fields list.
     */
    public SyncResponseBusinessObjectIndexCommandTO read(e_2 protocol, Builder builder) throws IOException {
      protocol.q0();
      while (true) {
        b_2 schemeField = protocol.i();
        if (schemeField.b == 0) {
          break;
        }
        switch (schemeField.c) {
          case 1:
          if (schemeField.b == 11) {
            builder.indexName(protocol.p0());
          } else {
            d.e.a.f.a.a(protocol, schemeField.b);
          }
          break;

          case 2:
          if (schemeField.b == 15) {
            c_2 _list = protocol.G();
            // Capacity comes from the count in the list header. Each element is read as a nested
            // struct through its own adapter, so one bad element fails the whole read.
            List<SyncResponseBusinessObjectIndexFieldCommandTO> fields = new ArrayList<SyncResponseBusinessObjectIndexFieldCommandTO>(_list.b);
            for (int _i = 0; _i < _list.b; _i++) {
              SyncResponseBusinessObjectIndexFieldCommandTO _listelem = SyncResponseBusinessObjectIndexFieldCommandTO.ADAPTER.read(protocol);
              fields.add(_listelem);
            }
            protocol.S();

            builder.fields(fields);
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
        SyncResponseBusinessObjectIndexCommandTO struct) throws IOException {
      protocol.I0("SyncResponseBusinessObjectIndexCommandTO");
      protocol.v0("indexName", 1, (byte) 11);
      protocol.H0(struct.indexName);
      protocol.w0();
      protocol.v0("fields", 2, (byte) 15);
      // The header carries the element type code and count. An empty list is written with count 0
      // and reads back as an empty, non-null list.
      protocol.B0((byte) 12, struct.fields.size());
      for (SyncResponseBusinessObjectIndexFieldCommandTO _iter0 : struct.fields) {
        SyncResponseBusinessObjectIndexFieldCommandTO.ADAPTER.write(protocol, _iter0);
      }
      protocol.C0();
      protocol.w0();
      protocol.x0();
      protocol.J0();
    }
  }

  /**
   * Builder for SyncResponseBusinessObjectIndexCommandTO.
   */
  public static final class Builder  implements d.e.a.b_2<SyncResponseBusinessObjectIndexCommandTO> {
    private String indexName;

    private List<SyncResponseBusinessObjectIndexFieldCommandTO> fields;

    public Builder() {
    }

    public Builder(SyncResponseBusinessObjectIndexCommandTO struct) {
      this.indexName = struct.indexName;
      this.fields = struct.fields;
    }

    /**
     * This field is required.
     */
    public Builder indexName(String indexName) {
      if (indexName == null) {
        throw new NullPointerException("Required field 'indexName' cannot be null");
      }
      this.indexName = indexName;
      return this;
    }

    /**
     * This field is required.
     */
    public Builder fields(List<SyncResponseBusinessObjectIndexFieldCommandTO> fields) {
      if (fields == null) {
        throw new NullPointerException("Required field 'fields' cannot be null");
      }
      this.fields = fields;
      return this;
    }

    public void reset() {
      this.indexName = null;
      this.fields = null;
    }

    /**
     * An empty fields list passes; only null is rejected.
     */
    public SyncResponseBusinessObjectIndexCommandTO build() {
      if (indexName == null) {
        throw new IllegalStateException("Required field 'indexName' is missing");
      }
      if (fields == null) {
        throw new IllegalStateException("Required field 'fields' is missing");
      }
      return new SyncResponseBusinessObjectIndexCommandTO(this);
    }

    public Object build_2() {
      return build();
    }
  }

  public static final a<SyncResponseBusinessObjectIndexCommandTO, Builder> ADAPTER = new SyncResponseBusinessObjectIndexCommandTOAdapter();
}
