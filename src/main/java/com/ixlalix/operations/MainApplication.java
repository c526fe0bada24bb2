/*
 * Application subclass that adds nothing beyond the base onCreate.
 */
package com.ixlalix.operations;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
