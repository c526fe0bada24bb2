/*
 * Receives one call's outcome: a result, or a JSON error string.
 */
package com.ixlalix.operations.api2;

public interface ApiCallback {

    void onSuccess(Object data);

    void onError(String error);
}
