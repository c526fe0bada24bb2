package com.ixlalix.operations.reactnative.nativeui.cortex;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The repeat filter behind the scanner's onBarcodeRead events, on the real clock it reads. Each round's answers are
 * checked only when the measured times put each read where it is meant to be in the 1000 ms window; a round that a
 * stalled machine pushed out of place is run again.
 */
public class ReadDebouncerTest {

    @Test
    public void aRepeatWithinTheWindowIsDroppedAndDoesNotExtendIt() throws Exception {
        ScannerConfig config = new ScannerConfig(null);
        config.setDuplicateWindowMs(1000);
        for (int round = 0; round < 5; round++) {
            ReadDebouncer reads = new ReadDebouncer(config);
            long start = System.currentTimeMillis();
            assertFalse(reads.isRecentRead("A"));
            assertFalse(reads.isRecentRead("B"));
            long accepted = System.currentTimeMillis(); // A was accepted in [start, accepted]
            Thread.sleep(500);
            long beforeRepeat = System.currentTimeMillis();
            boolean repeat = reads.isRecentRead("A");
            long repeated = System.currentTimeMillis();
            for (long wait; (wait = accepted + 1000 - System.currentTimeMillis()) > 0; ) Thread.sleep(wait);
            boolean expired = reads.isRecentRead("A");
            boolean again = reads.isRecentRead("A");
            // the repeat came within 1000 ms of the accepted read, the last two reads within 1000 ms of the repeat
            if (repeated - start >= 1000 || System.currentTimeMillis() - beforeRepeat >= 1000) continue;
            assertTrue(repeat);
            assertFalse(expired); // 1000 ms after the accepted read; the repeat did not count
            assertTrue(again);
            reads.clearHistory();
            assertFalse(reads.isRecentRead("A"));
            return;
        }
        fail("no round kept its reads in place");
    }
}
