package com.ixlalix.operations.service2;

/** A service listener for service connect, disconnect and null binding events.*/
public interface ServiceListener {
    /**
     * ServiceHandle.start() also calls this right after the start request, before any binding
     * exists.
     */
    void onServiceConnected(String serviceName);
    void onServiceDisconnected(String serviceName);
    void onNullBinding(String serviceName);
}
