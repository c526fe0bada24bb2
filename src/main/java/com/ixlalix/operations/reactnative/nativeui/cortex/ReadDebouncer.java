/*
 * Remembers when each barcode string was last accepted and reports a read as recent when the same
 * string arrives within the config's duplicate window.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import java.util.HashMap;

/**
 * Tracks recently read barcodes to detect duplicates within the configured time window.
 */
public class ReadDebouncer {

    private ScannerConfig config;
    private final HashMap<String, Long> recentReads;

    public ReadDebouncer(ScannerConfig config) {
        this.config = config;
        this.recentReads = new HashMap<>();
    }

    public void clearHistory() {
        this.recentReads.clear();
    }

    public boolean isRecentRead(String barData) {
        boolean isRecentRead = false;
        long currentTime = System.currentTimeMillis();

        if (recentReads.containsKey(barData)) {
            // A repeat keeps the stored time: with a 60000 ms window, first read at 10000 and
            // again at 50000 gives 40000 < 60000, so recent, and the window still counts from
            // 10000.
            isRecentRead = (currentTime - recentReads.get(barData)) < config.getDuplicateWindowMs();
        }

        if (!isRecentRead) {
            recentReads.put(barData, currentTime);
        }

        return isRecentRead;
    }
}
