/*
 * Receives sync outcomes: object statuses by id, downloaded blobs, server messages and a
 * completion signal; SyncResult implements it.
 */
package com.ixlalix.operations.sync3;

import com.ixlalix.operations.component2.Blob;
import com.ixlalix.operations.component2.NamedValue;

public interface SyncCallback {
    void onObjectStatus(int id, NamedValue status);
    void onComplete();
    void onBlob(Blob data);
    void onMessage(SyncResponseMessage message);
}
