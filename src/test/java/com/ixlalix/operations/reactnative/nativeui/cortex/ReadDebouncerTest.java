package com.ixlalix.operations.reactnative.nativeui.cortex;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The repeat filter behind the scanner's onBarcodeRead events. */
public class ReadDebouncerTest {

    @Test
    public void aRepeatWithinTheWindowIsDroppedAndDoesNotExtendIt() throws Exception {
        ScannerConfig config = new ScannerConfig(null);
        config.setDuplicateWindowMs(1000);
        ReadDebouncer reads = new ReadDebouncer(config);
        assertFalse(reads.isRecentRead("A"));
        assertFalse(reads.isRecentRead("B"));
        Thread.sleep(300);
        assertTrue(reads.isRecentRead("A"));
        Thread.sleep(750);
        assertFalse(reads.isRecentRead("A")); // over 1000 ms after the accepted read; the repeat did not count
        assertTrue(reads.isRecentRead("A"));
        reads.clearHistory();
        assertFalse(reads.isRecentRead("A"));
    }
}
