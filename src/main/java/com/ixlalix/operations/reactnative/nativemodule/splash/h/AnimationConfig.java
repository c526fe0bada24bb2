/*
 * Carries the animation duration in milliseconds, read by the animation factories in this package.
 */
package com.ixlalix.operations.reactnative.nativemodule.splash.h;

@SuppressWarnings("unused")
public class AnimationConfig {

    int duration;

    public AnimationConfig(int duration) {
        this.duration = duration;
    }
}
