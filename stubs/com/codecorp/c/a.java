// Stand-in for the barcode scanner SDK's decoder library (shrunk name c.a), a camera decoder device that can't run
// here. It keeps the options it is given and the camera/decoder state, shows a plain view where the camera preview
// would be, and decodes nothing. Its licence activation always answers "invalid". Decoded results reach the app only
// through the callback it registered with I1, which getCallback() hands out.
package com.codecorp.c;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static a shared;
    private final Context context;
    private final Map<String, Object> options = new HashMap<>();
    private b_2 callback;
    private com.codecorp.f.a licenseCallback;
    private View preview;
    private boolean previewing;
    private boolean decoding;

    private a(Context context) {
        this.context = context;
    }

    /** The shared decoder; the camera API name "" picks the default one. */
    public static synchronized a Q1(Context context, String cameraApi) {
        if (shared == null) shared = new a(context);
        return shared;
    }

    /** Releases the shared decoder; the next Q1 makes a new one. */
    public void w0() {
        v0();
        synchronized (a.class) {
            if (shared == this) shared = null;
        }
    }

    public void I1(b_2 callback) {
        this.callback = callback;
    }

    public b_2 getCallback() {
        return callback;
    }

    /** Decoder version level: "E" is the build that needs licence activation. */
    public String G0() {
        return "E";
    }

    public void P1(com.codecorp.f.a licenseCallback) {
        this.licenseCallback = licenseCallback;
    }

    public void N1(String customerId) {
        options.put("customerId", customerId);
    }

    /** Activates the licence with a key; no key is valid here. */
    public void f0(String key) {
        if (licenseCallback != null) licenseCallback.a(com.codecorp.f.b_2.LicenseStatus_LicenseInvalid);
    }

    public void O1(com.codecorp.a.c_2 focus) { options.put("O1", focus); }
    public void p1(boolean v) { options.put("p1", v); }
    public void L0(boolean v) { options.put("L0", v); }
    public void K0(boolean v) { options.put("K0", v); }
    public void O0(boolean v) { options.put("O0", v); }
    public void N0(boolean v) { options.put("N0", v); }
    public void M0(boolean v) { options.put("M0", v); }
    /** The SDK's own beep on a read. */
    public void J0(boolean v) { options.put("J0", v); }
    /** Region of interest in decoder-image pixels, and whether decoding is cropped to it. */
    public void D1(int v) { options.put("D1", v); }
    public void E1(int v) { options.put("E1", v); }
    public void F1(int v) { options.put("F1", v); }
    public void C1(int v) { options.put("C1", v); }
    public void P0(boolean v) { options.put("P0", v); }
    public void M1(int v) { options.put("M1", v); }

    /** The value last given to the option setter of that name (or "customerId"). */
    public Object option(String name) {
        return options.get(name);
    }

    /** Size of the decoder image: 1920 x 1080, landscape. */
    public com.codecorp.util.d_2 x0() {
        return new com.codecorp.util.d_2(1920, 1080);
    }

    public View Z0() {
        if (preview == null) {
            preview = new View(context);
            preview.setBackgroundColor(Color.BLACK);
        }
        return preview;
    }

    /** Start and stop the camera preview. */
    public void R1() { previewing = true; }
    public void T1() { previewing = false; }

    /** Start and stop decoding. */
    public void S1() { decoding = true; }
    public void U1() { decoding = false; }

    /** Closes the camera. */
    public void v0() {
        decoding = false;
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isDecoding() {
        return decoding;
    }
}
