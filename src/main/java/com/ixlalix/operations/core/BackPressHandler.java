/*
 * Receives back presses and key-up events, answering each with a boolean.
 */
package com.ixlalix.operations.core;

import android.view.KeyEvent;

public interface BackPressHandler {

    public boolean handleBackPress();

    boolean onKeyUp(int keyCode, KeyEvent event);

}
