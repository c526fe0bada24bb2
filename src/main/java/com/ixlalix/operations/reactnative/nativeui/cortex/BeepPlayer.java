/*
 * Holds one ToneGenerator for the view's lifetime; each tone stops any tone still sounding before
 * it starts, and release frees the generator.
 */
package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.media.ToneGenerator;

/**
 * Utility class to beep when asked to
 */
public class BeepPlayer {

    private final ToneGenerator toneGenerator;

    public BeepPlayer() {
        this.toneGenerator = new ToneGenerator(5, 100);
    }

    public void playTone(int toneId) {
        toneGenerator.stopTone();
        toneGenerator.startTone(toneId);
    }

    public void release() {
        toneGenerator.release();
    }
}
