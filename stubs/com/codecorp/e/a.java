// Stand-in for the barcode scanner SDK's debug log (shrunk name e.a), which can't run here.
package com.codecorp.e;

import android.util.Log;

public final class a {
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
