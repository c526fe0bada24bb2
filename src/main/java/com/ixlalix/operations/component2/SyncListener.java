package com.ixlalix.operations.component2;

/**
 * Interface for sync processes.
 */

public interface SyncListener {
    /**
     * Invoked once the sync process it was given to has finished.
     */
    void onDone();
}
