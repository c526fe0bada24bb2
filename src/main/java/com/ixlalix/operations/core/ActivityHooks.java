/*
 * Lifecycle callbacks taking the activity; onResume also receives React Native's default
 * back-button handler.
 */
package com.ixlalix.operations.core;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public interface ActivityHooks {

    public void onPause(Activity activity);

    public void onResume(Activity activity, DefaultHardwareBackBtnHandler handler);

    public void onDestroy(Activity activity);
}
