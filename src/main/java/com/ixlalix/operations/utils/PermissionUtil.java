/*
 * Reports whether the given permission is granted in the given context, by comparing
 * ContextCompat's check with PERMISSION_GRANTED.
 */
package com.ixlalix.operations.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
