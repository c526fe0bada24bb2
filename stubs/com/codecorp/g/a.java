// Stand-in for the barcode scanner SDK's per-symbology property classes (shrunk names under g.a), which can't run here:
// each setter keeps its value in the decoder settings under the class and setter name; value() reads it back.
package com.codecorp.g;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every value set through these nested classes in one static map, keyed by simple class name
 * plus setter name, so all instances of a class share their values, and value() or k.b() read them
 * back. The Context argument is ignored and nothing reaches a decoder. Because the map is a
 * ConcurrentHashMap, a null value such as a null enum makes put throw NullPointerException. For
 * example, new f_2().i(ctx, 3) stores 3 under "f_2.i", which value("i") on any f_2 then returns; a
 * setter never called gives null.
 */
public final class a {
    private static final Map<String, Object> settings = new ConcurrentHashMap<>();

    public static class Props {
        void put(String setter, Object value) {
            settings.put(getClass().getSimpleName() + "." + setter, value);
        }

        public Object value(String setter) {
            return settings.get(getClass().getSimpleName() + "." + setter);
        }
    }

    /** The classes whose only setter is d(enabled). */
    public static class EnabledOnly extends Props {
        public void d(Context c, boolean v) { put("d", v); }
    }
    public static class a_2 extends EnabledOnly {}
    public static class b_2 extends Props {
        public void g(Context c, boolean v) { put("g", v); }
        public void h(Context c, boolean v) { put("h", v); }
        public void i(Context c, c_2 v) { put("i", v); }
    }
    public static class e_2 extends EnabledOnly {}
    public static class f_2 extends Props {
        public void h(Context c, boolean v) { put("h", v); }
        public void i(Context c, int v) { put("i", v); }
        public void f(Context c, g_2 v) { put("f", v); }
    }
    public static class h_2 extends EnabledOnly {}
    public static class i extends Props {
        public void g(Context c, boolean v) { put("g", v); }
        public void h(Context c, boolean v) { put("h", v); }
        public void e(Context c, j v) { put("e", v); }
    }
    public static class k extends Props {
        /**
         * Gives true only after e(c, true) on some k. Before any call the stored value is null,
         * and after e(c, false) it is false, so both cases give false.
         */
        public boolean b(Context c) { return Boolean.TRUE.equals(value("e")); }
        public void e(Context c, boolean v) { put("e", v); }
        public void f(Context c, int v) { put("f", v); }
    }
    public static class l extends EnabledOnly {}
    public static class m extends Props {
        public void j(Context c, boolean v) { put("j", v); }
        public void g(Context c, boolean v) { put("g", v); }
        public void k(Context c, int v) { put("k", v); }
        public void h(Context c, n v) { put("h", v); }
    }
    public static class o extends EnabledOnly {}
    public static class p extends Props {
        public void e(Context c, boolean v) { put("e", v); }
        public void f(Context c, int v) { put("f", v); }
    }
    public static class q extends Props {
        public void g(Context c, boolean v) { put("g", v); }
        public void d(Context c, boolean v) { put("d", v); }
        public void e(Context c, boolean v) { put("e", v); }
        public void f(Context c, boolean v) { put("f", v); }
    }
    public static class r extends Props {
        public void h(Context c, boolean v) { put("h", v); }
        public void i(Context c, boolean v) { put("i", v); }
        public void j(Context c, boolean v) { put("j", v); }
        public void k(Context c, s v) { put("k", v); }
    }
    public static class t extends Props {
        public void g(Context c, boolean v) { put("g", v); }
        public void h(Context c, boolean v) { put("h", v); }
        public void i(Context c, u v) { put("i", v); }
    }
    public static class v extends EnabledOnly {}
    public static class w extends Props {
        public void j(Context c, boolean v) { put("j", v); }
        public void m(Context c, boolean v) { put("m", v); }
        public void n(Context c, boolean v) { put("n", v); }
        public void h(Context c, boolean v) { put("h", v); }
        public void k(Context c, boolean v) { put("k", v); }
    }
    public static class x extends Props {
        public void l(Context c, boolean v) { put("l", v); }
        public void o(Context c, boolean v) { put("o", v); }
        public void p(Context c, boolean v) { put("p", v); }
        public void i(Context c, boolean v) { put("i", v); }
        public void m(Context c, boolean v) { put("m", v); }
    }
    public static class y extends Props {
        public void f(Context c, boolean v) { put("f", v); }
        public void j(Context c, boolean v) { put("j", v); }
        public void k(Context c, boolean v) { put("k", v); }
        public void i(Context c, boolean v) { put("i", v); }
        public void g(Context c, boolean v) { put("g", v); }
        public void h(Context c, boolean v) { put("h", v); }
    }
    public static class b0 extends Props {
        public void g(Context c, boolean v) { put("g", v); }
        public void h(Context c, boolean v) { put("h", v); }
        public void i(Context c, c0 v) { put("i", v); }
    }
    public static class d0 extends EnabledOnly {}
    public static class e0 extends Props {
        public void f(Context c, boolean v) { put("f", v); }
        public void d(Context c, y0 v) { put("d", v); }
    }
    public static class f0 extends Props {
        public void g(Context c, boolean v) { put("g", v); }
        public void h(Context c, int v) { put("h", v); }
        public void e(Context c, y0 v) { put("e", v); }
    }
    public static class g0 extends Props {
        public void j(Context c, boolean v) { put("j", v); }
        public void l(Context c, boolean v) { put("l", v); }
        public void g(Context c, boolean v) { put("g", v); }
        public void k(Context c, int v) { put("k", v); }
        public void h(Context c, h0 v) { put("h", v); }
    }
    public static class i0 extends EnabledOnly {}
    public static class j0 extends EnabledOnly {}
    public static class k0 extends Props {
        public void h(Context c, boolean v) { put("h", v); }
        public void i(Context c, int v) { put("i", v); }
        public void f(Context c, l0 v) { put("f", v); }
    }
    public static class m0 extends Props {
        public void f(Context c, boolean v) { put("f", v); }
        public void d(Context c, y0 v) { put("d", v); }
    }
    public static class n0 extends EnabledOnly {}
    public static class o0 extends EnabledOnly {}
    public static class p0 extends EnabledOnly {}
    public static class q0 extends Props {
        public void f(Context c, boolean v) { put("f", v); }
        public void d(Context c, y0 v) { put("d", v); }
    }
    public static class r0 extends EnabledOnly {}
    public static class t0 extends EnabledOnly {}
    public static class u0 extends Props {
        public void h(Context c, boolean v) { put("h", v); }
        public void j(Context c, boolean v) { put("j", v); }
        public void i(Context c, boolean v) { put("i", v); }
        public void k(Context c, v0 v) { put("k", v); }
    }
    public static class w0 extends EnabledOnly {}
    public static class x0 extends Props {
        public void f(Context c, boolean v) { put("f", v); }
        public void d(Context c, y0 v) { put("d", v); }
    }
    public static class z0 extends EnabledOnly {}
    public static class a1 extends Props {
        public void e(Context c, boolean v) { put("e", v); }
    }
    public static class b1 extends Props {
        public void m(Context c, boolean v) { put("m", v); }
        public void q(Context c, boolean v) { put("q", v); }
        public void r(Context c, boolean v) { put("r", v); }
        public void j(Context c, boolean v) { put("j", v); }
        public void n(Context c, boolean v) { put("n", v); }
    }
    public static class c1 extends Props {
        public void l(Context c, boolean v) { put("l", v); }
        public void q(Context c, boolean v) { put("q", v); }
        public void r(Context c, boolean v) { put("r", v); }
        public void j(Context c, boolean v) { put("j", v); }
        public void n(Context c, boolean v) { put("n", v); }
        public void m(Context c, boolean v) { put("m", v); }
    }
    public static class d1 extends EnabledOnly {}
    public static class e1 extends EnabledOnly {}
    public static class f1 extends EnabledOnly {}
    public static class g1 extends EnabledOnly {}

    public enum c_2 { AztecPropertiesPolarity_Either }
    public enum g_2 { CodabarPropertiesChecksum_Disabled }
    public enum j { Code11PropertiesChecksum_Disabled }
    public enum n { Code39PropertiesChecksum_Disabled }
    public enum s { DataMatrixPropertiesPolarity_Either }
    public enum u { DotCodePropertiesPolarity_Either }
    public enum c0 { GridMatrixPropertiesPolarity_Either }
    public enum h0 { Interleaved2of5PropertiesChecksum_Disabled }
    public enum l0 { MSIPlesseyPropertiesChecksum_Disabled }
    public enum v0 { QRPropertiesPolarity_Either }
    public enum y0 { Checksum_Disabled }
}
