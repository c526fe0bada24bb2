package com.ixlalix.operations.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers: dp to pixel conversion and the host window's setup.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    public static float toPixels(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The React root view resizes with the soft keyboard. */
    public static void configureWindow(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
